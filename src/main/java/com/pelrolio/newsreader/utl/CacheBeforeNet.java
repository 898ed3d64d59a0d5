/*
 * Looks up a cached string by name while constructing and, when one is found, passes it to the
 * subclass's dealStr.
 */
package com.pelrolio.newsreader.utl;

import android.content.Context;

public abstract class CacheBeforeNet {
    private ACache mCache;
    private String cacheContent = null;

    public CacheBeforeNet(Context context, String cacheName) {
        mCache = ACache.get(context);
        try {
            cacheContent = mCache.getAsString(cacheName);
        } catch (Exception e) {
            cacheContent = null;
        }
        // A failed lookup or an empty string skips dealStr, so subclasses only receive non-empty
        // text; dealStr runs inside this constructor, before subclass field initializers have run.
        if (cacheContent != null && !cacheContent.isEmpty()) {
            dealStr(cacheContent);
        }
    }

    public abstract void dealStr(String str);
}
