/*
 * Cookie store named ADG_SO whose defaults set SOC and mns_at_q_ssp to zero.
 */
package com.socdm.adgeneration;

import android.content.Context;

class SoCookieStorage extends CookieStorage {

    public SoCookieStorage(Context context) {
        super(context);
        cookieName = "ADG_SO";
    }

    @Override
    final void setDefaults() {
        values.put("SOC", 0);
        values.put("mns_at_q_ssp", 0);
    }
}
