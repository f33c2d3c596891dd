package com.brirovex.mob;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps JSON objects, JSON arrays and plain values as text in named SharedPreferences, one per
 * key. Nothing stored reads back as "", an empty object or an empty array.
 */
public class JSONSharedPreferences {

    private static final String SAVED_ORDER_PREFIX = "savedOrder-";
    private static final String CACHE_DATE_SUFFIX = "_cachedate";

    private static SharedPreferences preferences(Context c, String prefName) {
        return c.getSharedPreferences(prefName, Context.MODE_PRIVATE);
    }

    public static void saveJSONObject(Context c, String prefName, String key, JSONObject object) {
        saveValue(c, prefName, key, object.toString());
    }

    public static void saveJSONArray(Context c, String prefName, String key, JSONArray array) {
        saveValue(c, prefName, key, array.toString());
    }

    public static void saveValue(Context c, String prefName, String key, String value) {
        preferences(c, prefName).edit().putString(key, value).commit();
    }

    public static JSONObject loadJSONObject(Context c, String prefName, String key) throws JSONException {
        return new JSONObject(preferences(c, prefName).getString(key, "{}"));
    }

    public static JSONArray loadJSONArray(Context c, String prefName, String key) throws JSONException {
        return new JSONArray(preferences(c, prefName).getString(key, "[]"));
    }

    public static String loadValue(Context c, String prefName, String key) {
        return preferences(c, prefName).getString(key, "");
    }

    public static void remove(Context c, String prefName, String key) {
        preferences(c, prefName).edit().remove(key).commit();
    }

    public static Map<String, ?> getAll(Context c, String prefName) {
        return preferences(c, prefName).getAll();
    }

    /**
     * Removes one wholesale's cached item list and its "<WholesaleId>_cachedate".
     */
    public static void removeProducts(Context c, String prefName, String WholesaleId) {
        preferences(c, prefName).edit().remove(WholesaleId).remove(WholesaleId + CACHE_DATE_SUFFIX).commit();
    }

    /**
     * Removes every cached item list and cache date whose key starts with keyPrefix ("" for all),
     * and keeps the saved orders kept in the same file.
     */
    public static void removeAllWholesaleProducts(Context c, String prefName, String keyPrefix) {
        SharedPreferences.Editor editor = preferences(c, prefName).edit();
        for (String key : getAll(c, prefName).keySet()) {
            if (key.startsWith(keyPrefix) && !key.startsWith(SAVED_ORDER_PREFIX)) {
                editor.remove(key);
            }
        }
        editor.commit();
    }
}
