/*
 * Null-tolerant helpers around org.json. Conversion to text falls back to "{}", parsing returns
 * null instead of throwing, and puts skip empty keys and log failures. cookieStringToJson chains
 * CookieUtils.getCookie2 and parseCookies to turn a URL's cookies into a flat JSON object of
 * strings.
 */
package com.socdm.d.adgeneration.utils;

import android.util.Log;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

    public static String toJsonString(final JSONObject json) {
        return ((json != null) ? json.toString() : "{}");
    }

    public static JSONObject parseJson(final String str) {
        JSONObject json = null;
        try {
            if (str == null) {
                // Null goes into the same catch, so null and malformed input both return null.
                throw (new JSONException("String is null"));
            }
            json = new JSONObject(str);
        } catch (JSONException e) {
            Log.i("ADGJsonUtils", "str2Json:JsonParseError");
        }
        return (json);
    }

    public static JSONObject putJsonValue(final JSONObject json, final String key, final String value) {
        try {
            if ((key != null) && (key.length() > 0))
                json.putOpt(key, value);
        } catch (JSONException e) {
            Log.i("ADGJsonUtils", "put:JsonPutError");
        }
        return json;
    }

    public static String jsonToText(final JSONObject json) {
        return (toJsonString(json));
    }

    /*
     * URL の Cookie を Json に変換します。
     */
    public static JSONObject cookieStringToJson(final String url) {
        String cookie2 = CookieUtils.getCookie2(url);
        // With no cookies the map is empty, so the result is an empty object, {}.
        Map map = CookieUtils.parseCookies(cookie2);
        JSONObject json = null;
        try {
            json = new JSONObject(map);
        } catch (NullPointerException e) {
            Log.i("ADGJsonUtils", "cookie2Json:JsonParseError");
        }
        return json;
    }
}
