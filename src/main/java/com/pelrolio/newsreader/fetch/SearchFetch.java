package com.pelrolio.newsreader.fetch;

import android.content.Context;

import com.pelrolio.newsreader.util.SessionUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * News matching the keywords, paged by lastTime like {@link NewsListFetch}.
 */
public class SearchFetch extends NewsListFetch {

    private static final String URL = "http://api.newsreader.example/app/news/search";

    public String keywords;

    public SearchFetch(Context context, String keywords) {
        super(context, 0);
        this.keywords = keywords;
    }

    @Override
    public String getUrl() {
        return SessionUtil.authorizUrl(mContext, URL);
    }

    @Override
    public Map<String, String> getParameters() {
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("keywords", keywords);
        parameters.put("lastTime", String.valueOf(lastTime));
        return parameters;
    }
}
