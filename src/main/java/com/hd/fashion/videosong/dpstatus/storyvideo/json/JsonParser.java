/*
 * Wraps one Gson instance. parse and fromJson read JSON into a class or into a generic Type such
 * as a typed list, and the toJson pair writes objects back to JSON.
 */
package com.hd.fashion.videosong.dpstatus.storyvideo.json;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public class JsonParser {

    private final Gson gson = new Gson();

    public <T> T fromJson(String json, Type type) {
        return gson.fromJson(json, type);
    }

    public <T> T parse(String json, Class<T> type) {
        return gson.fromJson(json, type);
    }

    public String toJson(Object object) {
        return gson.toJson(object);
    }

    public String toJson(Object object, Type type) {
        return gson.toJson(object, type);
    }
}
