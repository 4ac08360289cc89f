/*
 * Stand-in for the ADG ad SDK, which cannot be had. It never delivers an ad; it keeps the cookie
 * values in memory only and sends them nowhere.
 */
package com.socdm.adgeneration;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Named set of cookie values; subclasses set the name and seed the defaults.
 */
class CookieStorage {

    String cookieName;
    Map<String, Integer> values = new HashMap<String, Integer>();

    CookieStorage(Context context) {
        setDefaults();
    }

    void setDefaults() {
    }
}
