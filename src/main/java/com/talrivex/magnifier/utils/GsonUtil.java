package com.talrivex.magnifier.utils;

import com.google.gson.Gson;

/**
 * One shared Gson for the app.
 */
public class GsonUtil {

    private static GsonUtil sInstance;

    /**
     * Gson is thread-safe, so this one instance serves every caller.
     */
    private final Gson mGson = new Gson();

    /**
     * Synchronized so that two threads never create two instances.
     */
    public static synchronized GsonUtil getInstance() {
        if (sInstance == null) {
            sInstance = new GsonUtil();
        }
        return sInstance;
    }

    public Gson getGson() {
        return mGson;
    }

    /**
     * @return the object the JSON text describes, null for null or empty text
     * @throws com.google.gson.JsonSyntaxException if the text is not JSON of that class
     */
    public <T> T parseJsonFromString(String json, Class<T> clazz) {
        return mGson.fromJson(json, clazz);
    }
}
