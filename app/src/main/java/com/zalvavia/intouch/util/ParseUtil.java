package com.zalvavia.intouch.util;

import com.google.gson.Gson;

/**
 * JSON to model objects; null when the text does not parse.
 */
public class ParseUtil {
    public static Object fromJson(String json, Class<?> type) {
        try {
            return new Gson().fromJson(json, type);
        } catch (Exception e) {
            LogUtil.e(e.toString());
            return null;
        }
    }
}
