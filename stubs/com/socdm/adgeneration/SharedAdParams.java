/*
 * Stand-in for the ADG ad SDK, which cannot be had. It never delivers an ad; it only lets
 * AdParamsPrimary and AdParamsSecondary be built.
 */
package com.socdm.adgeneration;

import android.content.Context;

/**
 * Request parameters of an ad spot.
 */
class SharedAdParams {

    SharedAdParams(Context context, String spot, String sdkVer) {
    }
}
