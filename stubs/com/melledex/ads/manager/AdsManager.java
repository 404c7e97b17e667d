// Stand-in for the ad network, which is not rebuilt here: it shows a plain placeholder
// interstitial on the caller's activity and tells the listener when it shows and when it closes.
package com.melledex.ads.manager;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.melledex.ads.InterstitialAdsListener;

public class AdsManager {
    public static void showAdsAfter10Clicks(InterstitialAdsListener listener, Activity activity) {
        show("Ad", listener, activity);
    }

    public static void testAds(int page, int position, InterstitialAdsListener listener, Activity activity) {
        show("Test ad\npage " + page + ", position " + position, listener, activity);
    }

    private static void show(String text, final InterstitialAdsListener listener, Activity activity) {
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        TextView view = new TextView(activity);
        view.setText(text + "\n\n(tap to close)");
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(Color.DKGRAY);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                listener.onAdsEnd();
            }
        });
        dialog.show();
        listener.onAdsStart();
    }
}
