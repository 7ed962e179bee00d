/*
 * Small helpers over minimal-json lookups that fall back to a default when a key is absent, plus a
 * string emptiness check.
 */
package cn.norrovia.utils;

import com.eclipsesource.json.JsonObject;

public class ULTool {

    public static String getString(JsonObject jsonObject, String key, String defaultValue) {
        return jsonObject.getString(key, defaultValue);
    }

    public static boolean getBoolean(JsonObject jsonObject, String key, boolean defaultValue) {
        return jsonObject.getBoolean(key, defaultValue);
    }

    public static boolean isNotEmpty(String value) {
        return value != null && !"".equals(value);
    }
}
