/*
 * Stand-in for the ADG ad SDK, which cannot be had. It never delivers an ad: the window stays
 * empty and never calls its listener.
 */
package com.socdm.adgeneration;

import android.content.Context;
import android.widget.PopupWindow;

import com.socdm.adgeneration.ADGConsts.ADGInterstitialMode;
import com.socdm.adgeneration.ADGConsts.ADGMiddleware;

/**
 * Popup that would hold an interstitial ad.
 */
class ADGInterstitialWindow extends PopupWindow {

    ADGInterstitialWindow(Context context, String locationId, InterstitialAdListener listener, ADGInterstitialMode mode, ADGMiddleware middleware) {
        super(context);
    }
}
