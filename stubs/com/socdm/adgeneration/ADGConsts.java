/*
 * Stand-in for the ADG ad SDK, which cannot be had. It never delivers an ad; these are only the
 * constants ADGInterstitial and its listener name.
 */
package com.socdm.adgeneration;

public class ADGConsts {

    public enum ADGInterstitialADNWID {
        ADG,
        MILLENNIAL
    }

    public enum ADGInterstitialMode {
        INTERSTITIAL("interstitial_location_id"),
        MILLENIAL("millennial_location_id");

        private final String idKey;

        ADGInterstitialMode(String idKey) {
            this.idKey = idKey;
        }

        /**
         * Key under which ADGInterstitial keeps this mode's location id in its settings.
         */
        public String getIdKey() {
            return idKey;
        }
    }

    public enum ADGMiddleware {
        NONE
    }
}
