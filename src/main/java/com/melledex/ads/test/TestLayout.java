/*
 * Builds a one-row test bar for ads with two numeric input fields, page and position, and a
 * button. The constructors only forward to LinearLayout, so the row stays empty until
 * initializationView is called. That method first clears any earlier children, so calling it again
 * does not stack duplicate rows. A click parses both fields and passes the numbers, with the
 * listener and activity given to initializationView, to AdsManager.testAds. If either number is
 * zero, the listener gets an error instead.
 */
package com.melledex.ads.test;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.melledex.ads.InterstitialAdsListener;
import com.melledex.ads.R;
import com.melledex.ads.manager.AdsManager;

public class TestLayout extends LinearLayout {
    public TestLayout(Context context) {
        super(context);
    }

    public TestLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TestLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TestLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void initializationView(final InterstitialAdsListener adsListener,final Activity activity){
        removeAllViews();
        setOrientation(HORIZONTAL);
        // Each text field has weight 1 out of this sum of 2. After the button takes its wrapped
        // width, the two fields split the remaining width equally.
        setWeightSum(2);
        setBackgroundColor(Color.BLACK);


        final EditText editTextPage = new EditText(getContext());
        // A width of 0 with weight 1 lets the weight alone decide the field's width.
        LayoutParams paramsP = new LayoutParams(0, LayoutParams.MATCH_PARENT,1);
        editTextPage.setTextColor(Color.WHITE);
        paramsP.gravity = Gravity.CENTER_VERTICAL;
        // setTextAlignment exists only from API 17; older devices rely on the gravity set below
        // for placement.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            editTextPage.setTextAlignment(TEXT_ALIGNMENT_CENTER);
        }
        editTextPage.setGravity(Gravity.CENTER_VERTICAL);
        editTextPage.setMaxLines(1);
        editTextPage.setInputType(InputType.TYPE_CLASS_NUMBER);
        editTextPage.setHint("PAGE");
        // getDimension already returns pixels scaled for the screen density, so the size is passed
        // as raw pixels to avoid scaling it a second time.
        editTextPage.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen.textSize));
        editTextPage.setTextColor(Color.GREEN);
        editTextPage.setHintTextColor(Color.YELLOW);
        editTextPage.setBackgroundColor(Color.BLACK);
        addView(editTextPage,paramsP);
        editTextPage.invalidate();

        // Built the same way as the page field, so both fields look and size alike.
        final EditText editTextPosition = new EditText(getContext());
        LayoutParams paramsPo = new LayoutParams(0, LayoutParams.MATCH_PARENT,1);
        paramsPo.gravity = Gravity.CENTER_VERTICAL;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            editTextPosition.setTextAlignment(TEXT_ALIGNMENT_CENTER);
        }
        editTextPosition.setGravity(Gravity.CENTER_VERTICAL);
        editTextPosition.setMaxLines(1);
        editTextPosition.setInputType(InputType.TYPE_CLASS_NUMBER);
        editTextPosition.setHint("POSITION");
        editTextPosition.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen.textSize));
        editTextPosition.setTextColor(Color.GREEN);
        editTextPosition.setHintTextColor(Color.YELLOW);
        editTextPosition.setBackgroundColor(Color.BLACK);
        addView(editTextPosition,paramsPo);
        editTextPosition.invalidate();

        // The button has no weight, so it keeps its wrapped text width and the fields get what is
        // left.
        Button button = new Button(getContext());
        LayoutParams paramsB = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        button.setText("TestAds");
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.textSize));
        button.setBackgroundColor(Color.BLACK);
        button.setTextColor(Color.GREEN);
        addView(button,paramsB);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Zero stands for "not entered", so an empty field, or a number too long for an
                // int, keeps its value at 0.
                int page = 0;
                int position = 0;
                // Both parses share one try. If the page text throws, the position parse is
                // skipped, so position also stays 0 even when its field holds a valid number.
                try {
                    if(!editTextPage.getText().toString().equals("")) {
                        page = Integer.parseInt(editTextPage.getText().toString());
                    }
                    if(!editTextPosition.getText().toString().equals("")) {
                        position = Integer.parseInt(editTextPosition.getText().toString());
                    }
                } catch (NumberFormatException e) {
                    // The field that failed stays 0.
                }
                // Both values must be non-zero. For example, page 2 with an empty position field
                // gives 2 and 0, which takes the error branch.
                if(page!=0&&position!=0){
                    AdsManager.testAds(page,position,adsListener,activity);
                }else{
                    adsListener.onAdsError("AdsManager-Test","Parameters page and position mast be enter add greater then 0!");
                }
            }
        });
    }
}
