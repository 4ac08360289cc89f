/*
 * Cookie store named ADG_MEDIBA whose defaults seed seven keys with fixed integer starting values.
 */
package com.socdm.adgeneration;

import android.content.Context;

class PartnerCookieStorage extends CookieStorage {

    public PartnerCookieStorage(Context context) {
        super(context);
        cookieName = "ADG_MEDIBA";
    }

    @Override
    final void setDefaults() {
        values.put("MNS_u", 0);
        values.put("MNS_o", 0);
        values.put("kl_segs", 1);
        values.put("mns_at", 30);
        values.put("mns_at_q", 2);
        values.put("mns_at_o", 30);
        values.put("fq", 0);
    }
}
