/*
 * Converts between JSON and objects with one Gson instance, held by the nested holder class so it
 * is built on first use.
 */
package com.bridenix.pipe.NetworkService;

import com.google.gson.Gson;

public class ZSLNetworkUtils {

    private static class GsonHolder {
        private static Gson gson = new Gson();
    }

    private static Gson create() {
        return GsonHolder.gson;
    }

    public static <T> T fromJson(String json, Class<T> classOfT) {
        return create().fromJson(json, classOfT);
    }

    public static String toJson(Object src) {
        return create().toJson(src);
    }

}
