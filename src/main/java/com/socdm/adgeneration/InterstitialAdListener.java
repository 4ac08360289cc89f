/*
 * Callback for interstitial ads: subclasses must handle receipt and failure, while the close and
 * ID-taking receipt callbacks default to doing nothing.
 */
package com.socdm.adgeneration;

public abstract class InterstitialAdListener {

    public void onInterstitialClose(boolean isPositive) {
    }

    public abstract void onFailedToReceiveInterstitialAd(String resule, ADGConsts.ADGInterstitialADNWID id);

    public abstract void onReceiveInterstitialAd();



    protected void onReceiveInterstitialAd(ADGConsts.ADGInterstitialADNWID id) {
    }
}
