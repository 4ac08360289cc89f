/*
 * Runnable that checks network connectivity, stores the result in activity.enabled and then shows
 * or hides the ad areas. When connected and no Media or Crop fragment is shown, the first pass,
 * while the location id is still null, attaches AdWebViewClient to the ad view's first two child
 * WebViews, picks SP or LARGE at random, registers an AdUpdateListener and starts loading.
 * Otherwise the adsense view and every view in adViews are hidden.
 */
package com.velsania.photo_organizer;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;

import com.socdm.adgeneration.ADG;

class AdVisibilityUpdater implements Runnable {
    final BaseActivity activity;

    AdVisibilityUpdater(BaseActivity main_activity) {
        activity = main_activity;
    }

    @Override
    public void run() {
        // The previous state decides below whether the existing adViews are shown again (it was
        // connected) or emptied (it was offline).
        boolean lastState = activity.enabled;
        try {
            // getActiveNetworkInfo returns null when no network is active; the
            // NullPointerException that follows is caught and treated as offline.
            activity.enabled = ((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo().isConnected();
        } catch (NullPointerException exception) {

            activity.enabled = false;
        }
        try {
            if (activity.enabled && activity.getSupportFragmentManager().findFragmentByTag("Media") == null && activity.getSupportFragmentManager().findFragmentByTag("Crop") == null) {

                final WebView webview = (WebView) activity.adView.getChildAt(0);
                WebView webview2 = (WebView) activity.adView.getChildAt(1);
                if (activity.adView.getLocationId() == null) {

                    webview2.setWebViewClient(new AdWebViewClient(activity));
                    webview.setWebViewClient(new AdWebViewClient(activity));
                    // Uses the same 3-in-5 SP and 2-in-5 LARGE split as the location tasks, and
                    // sets the frame size to match the chosen id.
                    if (activity.random.nextInt(5) >= 2) {

                        activity.adView.setLocationId("ADG_LOCATION_ID_SP");
                        activity.adView.setAdFrameSize(ADG.AdFrameSize.SP);
                    } else {

                        activity.adView.setLocationId("ADG_LOCATION_ID_LARGE");
                        activity.adView.setAdFrameSize(ADG.AdFrameSize.LARGE);
                    }
                    activity.adView.setAdListener(new AdUpdateListener(this));
                    activity.adView.start();
                }
                // Runs on every connected pass, not only the first one.
                activity.findViewById(R.id.adsense).setVisibility(View.VISIBLE);
                if (lastState) {

                    for (int i = 0; i <= activity.adViews.size() - 1; i++) {

                        ((View) activity.adViews.get(i)).setVisibility(View.VISIBLE);
                    }
                } else {

                    // After an offline period the list is emptied instead of being shown again.
                    activity.adViews.clear();
                }
            } else {

                activity.findViewById(R.id.adsense).setVisibility(View.GONE);
                for (int i = 0; i <= activity.adViews.size() - 1; i++) {

                    ((View) activity.adViews.get(i)).setVisibility(View.GONE);
                }
            }
        } catch (NullPointerException exception) {}
    }
}
