/*
 * Subclass of SharedAdParams that adds nothing: context, spot and sdkVer pass straight up.
 */
package com.socdm.adgeneration;

import android.content.Context;

class AdParamsSecondary extends SharedAdParams {
    AdParamsSecondary(Context context, String spot, String sdkVer) {
        super(context, spot, sdkVer);
    }
}
