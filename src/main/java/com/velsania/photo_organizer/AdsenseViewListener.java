/*
 * Callback pair that receives an ad view when it loads and again when it unloads.
 */
package com.velsania.photo_organizer;

import android.view.View;

public interface AdsenseViewListener {

    public void onAdsenseViewLoad(View adsenseView);

    public void onAdsenseViewUnLoad(View adsenseView);
}
