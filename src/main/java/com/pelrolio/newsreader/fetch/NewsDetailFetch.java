/*
 * Describes a request for one article's detail. The caller sets id, getUrl passes the fixed
 * address through SessionUtil.authorizUrl, and getParameters sends the id as a decimal string.
 * Unlike the other fetches shown, it does not override getMethod, so Fetch decides the method.
 */
package com.pelrolio.newsreader.fetch;

import android.content.Context;

import com.aretha.net.loader.util.Fetch;
import com.pelrolio.newsreader.util.SessionUtil;

import java.util.HashMap;
import java.util.Map;

public class NewsDetailFetch extends Fetch {

    private static final String URL = "http://api.newsreader.example/app/news/detail";

    private Context mContext;

    public long id;

    public NewsDetailFetch(Context context) {
        mContext = context;
    }

    @Override
    public String getUrl() {
        return SessionUtil.authorizUrl(mContext, URL);
    }

    @Override
    public Map<String, String> getParameters() {
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("id", String.valueOf(id));
        return parameters;
    }
}
