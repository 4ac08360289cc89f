/*
 * Runnable that does the same as AdUpdateLocationTask but reaches the activity through
 * BannerAdListener. It shows the ad view unless a Media or Crop fragment is present, saves the
 * current location id for AdWebViewClient, and then switches the location.
 */
package com.velsania.photo_organizer;

import android.view.View;

class BannerAdLocationTask implements Runnable {
    final BannerAdListener listener;

    BannerAdLocationTask(BannerAdListener adListener) {
        listener = adListener;
    }

    @Override
    public void run() {
        try {

            if (listener.activity.getSupportFragmentManager().findFragmentByTag("Media") == null && listener.activity.getSupportFragmentManager().findFragmentByTag("Crop") == null) listener.activity.adView.setVisibility(View.VISIBLE);
            listener.activity.lastText = listener.activity.adView.getLocationId();
            // nextInt(5) >= 2 holds for 2, 3 or 4, so SP is chosen 3 times in 5; the id is set
            // only when it differs from the current one.
            if (listener.activity.random.nextInt(5) >= 2) {

                if (listener.activity.lastText == null || !listener.activity.lastText.equals("ADG_LOCATION_ID_SP")) listener.activity.adView.setLocationId("ADG_LOCATION_ID_SP");
            } else {

                if (listener.activity.lastText == null || !listener.activity.lastText.equals("ADG_LOCATION_ID_LARGE")) listener.activity.adView.setLocationId("ADG_LOCATION_ID_LARGE");
            }
        } catch (Exception exception) {}
    }
}
