package com.pelrolio.newsreader.fetch;

import android.content.Context;

import com.aretha.net.loader.util.Fetch;
import com.pelrolio.newsreader.util.SessionUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * News of one category, newest first; lastTime 0 asks for the newest page, otherwise for the items
 * older than lastTime.
 */
public class NewsListFetch extends Fetch {

    private static final String URL = "http://api.newsreader.example/app/news/list";

    protected Context mContext;

    public int category;
    public long lastTime;

    public NewsListFetch(Context context, int category) {
        mContext = context;
        this.category = category;
    }

    @Override
    public String getUrl() {
        return SessionUtil.authorizUrl(mContext, URL);
    }

    @Override
    public Map<String, String> getParameters() {
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("category", String.valueOf(category));
        parameters.put("lastTime", String.valueOf(lastTime));
        return parameters;
    }
}
