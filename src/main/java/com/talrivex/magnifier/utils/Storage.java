package com.talrivex.magnifier.utils;

import com.google.gson.JsonParseException;
import com.talrivex.magnifier.App;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;

/**
 * A cache of objects kept as JSON files in the app's files directory, one file per key, so that a
 * screen can show the last data it had before a fresh request answers.
 */
public class Storage {

    private static final String CACHE_DIR = "cache_json";
    private static final String UTF_8 = "UTF-8";

    private static Storage sInstance;

    public static synchronized Storage getInstance() {
        if (sInstance == null) {
            sInstance = new Storage();
        }
        return sInstance;
    }

    /**
     * @param type the type the object was written as, e.g. from a TypeToken
     * @return the cached object, or null when nothing (readable) is cached under the key
     */
    public synchronized Object readFromCache(String key, Type type) {
        File file = getCacheFile(key);
        if (!file.exists()) {
            return null;
        }
        Reader reader = null;
        try {
            reader = new InputStreamReader(new FileInputStream(file), UTF_8);
            return GsonUtil.getInstance().getGson().fromJson(reader, type);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JsonParseException e) {
            e.printStackTrace();
        } finally {
            close(reader);
        }
        return null;
    }

    /**
     * Replaces what is cached under the key; a null object removes it.
     */
    public synchronized void writeToCache(String key, Object object) {
        File file = getCacheFile(key);
        if (object == null) {
            // Deleting a file that does not exist just returns false.
            file.delete();
            return;
        }
        Writer writer = null;
        try {
            // FileOutputStream truncates, so each write replaces the whole file.
            writer = new OutputStreamWriter(new FileOutputStream(file), UTF_8);
            GsonUtil.getInstance().getGson().toJson(object, writer);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            close(writer);
        }
    }

    private File getCacheFile(String key) {
        // The directory is created on first use and again if it has been removed.
        File dir = new File(App.getAppContext().getFilesDir(), CACHE_DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The key becomes the file name, so it must be a valid one: "news" gives
        // cache_json/news.json.
        return new File(dir, key + ".json");
    }

    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
