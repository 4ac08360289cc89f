/*
 * Appends a key=value pair to a query-string builder, opening with '?' when the builder is empty
 * and '&' after that.
 */
package com.socdm.d.adgeneration.utils;

import android.util.Log;

public class UrlParamUtils {
    public static void appendUrlParam(StringBuilder urlBuilder, String key, String value) {
        try {
            // A null or empty value adds nothing; starting empty, ("a","1") then ("b","2") give
            // "?a=1&b=2".
            if (value != null && value.length() > 0) {
                urlBuilder.append(urlBuilder.length() == 0 ? '?' : '&');
                urlBuilder.append(key).append('=').append(value);
            }
        } catch (Exception e) {
            Log.e("ADG", "exception caught in ADG extend_request_param." + e.getMessage());
        }
    }
}
