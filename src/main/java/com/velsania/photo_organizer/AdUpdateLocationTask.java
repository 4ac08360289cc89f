/*
 * Runnable, posted on the activity handler, that re-shows the ad view when neither the Media nor
 * the Crop fragment is present, saves the current location id in lastText and then switches the
 * location id at random.
 */
package com.velsania.photo_organizer;

import android.view.View;

class AdUpdateLocationTask implements Runnable {
    final AdUpdateListener listener;

    AdUpdateLocationTask(AdUpdateListener updateListener) {
        listener = updateListener;
    }

    @Override
    public void run() {
        try {

            if (listener.updater.activity.getSupportFragmentManager().findFragmentByTag("Media") == null && listener.updater.activity.getSupportFragmentManager().findFragmentByTag("Crop") == null) listener.updater.activity.adView.setVisibility(View.VISIBLE);
            // AdWebViewClient later reads lastText to choose the frame size that matches this id.
            listener.updater.activity.lastText = listener.updater.activity.adView.getLocationId();
            // nextInt(5) yields 0 to 4, so 2, 3 and 4 choose SP (3 in 5) and 0 or 1 choose LARGE
            // (2 in 5); setLocationId is skipped when the id would not change.
            if (listener.updater.activity.random.nextInt(5) >= 2) {

                if (listener.updater.activity.lastText == null || !listener.updater.activity.lastText.equals("ADG_LOCATION_ID_SP")) listener.updater.activity.adView.setLocationId("ADG_LOCATION_ID_SP");
            } else {

                if (listener.updater.activity.lastText == null || !listener.updater.activity.lastText.equals("ADG_LOCATION_ID_LARGE")) listener.updater.activity.adView.setLocationId("ADG_LOCATION_ID_LARGE");
            }
        } catch (Exception exception) {}
    }
}
