package com.pelrolio.newsreader.utl;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONObject;

/**
 * The app's key-value cache: one UTF-8 file per key in the folder "ACache" of the app's cache
 * dir. Every instance of a context reads and writes the same files; a key never written gives null.
 */
public class ACache {
    private static final Object LOCK = new Object();
    private File cacheDir;

    private ACache(File cacheDir) {
        this.cacheDir = cacheDir;
        cacheDir.mkdirs();
    }

    public static ACache get(Context context) {
        return new ACache(new File(context.getApplicationContext().getCacheDir(), "ACache"));
    }

    private File file(String key) {
        return new File(cacheDir, String.valueOf(key.hashCode()));
    }

    public void put(String key, String value) {
        synchronized (LOCK) {
            try {
                OutputStream out = new FileOutputStream(file(key));
                out.write(value.getBytes("UTF-8"));
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void put(String key, JSONObject value) {
        put(key, value.toString());
    }

    public String getAsString(String key) {
        synchronized (LOCK) {
            File f = file(key);
            if (!f.exists()) {
                return null;
            }
            try {
                InputStream in = new FileInputStream(f);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
                in.close();
                return out.toString("UTF-8");
            } catch (IOException e) {
                return null;
            }
        }
    }

    /**
     * Null when the key was never written or its value is not a JSON object.
     */
    public JSONObject getAsJSONObject(String key) {
        try {
            return new JSONObject(getAsString(key));
        } catch (Exception e) {
            return null;
        }
    }

    public boolean remove(String key) {
        synchronized (LOCK) {
            return file(key).delete();
        }
    }
}
