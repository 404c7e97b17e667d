/*
 * Robolectric tests for TestLayout, a view whose first two children are EditTexts for an ad page
 * and position and whose third child is a button. Each test types into the fields, clicks the
 * button and checks for a showing Dialog and for the listener calls recorded in heard. The last
 * test checks text sizes at xhdpi density.
 */
package com.melledex.ads.test;

import android.app.Dialog;
import android.widget.Button;
import android.widget.EditText;

import com.melledex.ads.InterstitialAdsListener;
import com.melledex.ads.R;

import mimelio.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TestLayoutTest {
    /**
     * Listener calls in the order they came, as "start", "end" or "error".
     */
    private final List<String> heard = new ArrayList<>();
    private TestLayout bar;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume so that it can host a
        // dialog.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        bar = new TestLayout(activity);
        bar.initializationView(new InterstitialAdsListener() {
            @Override
            public void onAdsStart() {
                heard.add("start");
            }

            @Override
            public void onAdsEnd() {
                heard.add("end");
            }

            @Override
            public void onAdsError(String tag, String message) {
                heard.add("error");
            }
        }, activity);
    }

    @Test
    public void pageAndPositionAskForThatTestAd() {
        type("2", "5");
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad != null && ad.isShowing());
        assertEquals(List.of("start"), heard);
    }

    @Test
    public void anEmptyOrZeroFieldGivesAnErrorAndNoAd() {
        // An empty position and a zero page each count as one error.
        type("2", "");
        type("0", "5");
        // Null means that no dialog was shown at any point during this test.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(List.of("error", "error"), heard);
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void textTakesTheDimensionsSizeOnADenseScreen() {
        // getDimension returns pixels for the xhdpi qualifier, and getTextSize is in pixels too;
        // 0.5 allows for rounding.
        float size = bar.getResources().getDimension(R.dimen.textSize);
        assertEquals(size, ((EditText) bar.getChildAt(0)).getTextSize(), 0.5f);
        assertEquals(size, ((EditText) bar.getChildAt(1)).getTextSize(), 0.5f);
        assertEquals(size, ((Button) bar.getChildAt(2)).getTextSize(), 0.5f);
    }

    private void type(String page, String position) {
        ((EditText) bar.getChildAt(0)).setText(page);
        ((EditText) bar.getChildAt(1)).setText(position);
        bar.getChildAt(2).performClick();
    }
}
