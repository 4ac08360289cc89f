/*
 * Stand-in for the ADG ad SDK, which cannot be had. It never delivers an ad: isShow always
 * answers false, so ADGInterstitial never requests one.
 */
package com.socdm.adgeneration;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

/**
 * Decides per location name whether an interstitial is due.
 */
class ADGShowController {

    private final Set<String> locationNames = new HashSet<String>();

    ADGShowController(Context context, String prefKey) {
    }

    /**
     * Reads nothing; the stand-in keeps no saved state.
     */
    void load() {
    }

    boolean containsKey(String locationName) {
        return locationNames.contains(locationName);
    }

    void cache(String locationName, int showingIntervalMinutes, boolean showingOnce) {
        locationNames.add(locationName);
    }

    /**
     * No ad is ever due.
     */
    boolean isShow(String locationName) {
        return false;
    }

    void next(String locationName) {
    }

    void reset(String locationName) {
    }
}
