/*
 * Keeps cookies as a JSON object of name-to-value pairs, loaded from ACache under a key at
 * construction and written back on update. The Context constructor uses the plain key, while the
 * host constructor appends the host name so each host gets its own entry. getAllCookies and
 * getCookie read only the in-memory object. update merges new cookies into that object and stores
 * the whole object, whereas updateCookie stores a raw string under the same key without touching
 * the in-memory object.
 */
package com.pelrolio.newsreader.utl;

import android.content.Context;

import com.pelrolio.newsreader.MyApplication;

import java.util.Iterator;
import java.util.List;

import org.apache.http.cookie.Cookie;
import org.json.JSONException;
import org.json.JSONObject;

public class DealCookie {
    private JSONObject cookieJsonObject;
    private ACache mACache;
    /**
     * Base cache key; the host constructor appends the host name, e.g. host a.b gives cookiea.b.
     */
    private String cookieKey = "cookie";

    public DealCookie(Context context) {
        mACache = ACache.get(context);
        cookieJSON();
    }

    public DealCookie(String hostName) {
        cookieKey = cookieKey + hostName;
        mACache = ACache.get(MyApplication.mContext);
        cookieJSON();
    }

    /**
     * Any exception or null result falls back to an empty object, so later calls always have a
     * non-null cookieJsonObject.
     */
    private void cookieJSON() {
        try {
            cookieJsonObject = mACache.getAsJSONObject(cookieKey);
        } catch (Exception e) {
            cookieJsonObject = new JSONObject();
        }
        if (cookieJsonObject == null) cookieJsonObject = new JSONObject();
    }

    /**
     * Joins every pair as name=value followed by a semicolon in the object's key order, e.g.
     * {a:1,b:2} gives a=1;b=2;, and an empty object gives an empty string.
     */
    public String getAllCookies() {
        Iterator<String> iterator = cookieJsonObject.keys();
        String str = "";
        String cke;
        while (iterator.hasNext()) {
            cke = iterator.next();
            try {
                str = str + cke + "=" + cookieJsonObject.getString(cke) + ";";
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return str;
    }


    /**
     * Returns null when the key is absent, because getString throws and the exception is only
     * logged.
     */
    public String getCookie(String key) {
        String cke = null;
        try {
            cke = cookieJsonObject.getString(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return cke;
    }


    public void updateValue(String key, String value) {

    }

    public void updateCookie(String input) {
        mACache.put(cookieKey, input);
    }

    /**
     * A later cookie with the same name overwrites an earlier one; then the full object replaces
     * the cached entry.
     */
    public void update(List<Cookie> cookies) {
        for (Cookie cke : cookies) {
            try {
                cookieJsonObject.put(cke.getName(), cke.getValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        mACache.put(cookieKey, cookieJsonObject);
    }

    /**
     * The parameter shadows the field, so this removes the cache entry named by the argument; the
     * in-memory cookies stay as loaded.
     */
    public void delete(String cookieKey) {
        mACache.remove(cookieKey);
    }
}
