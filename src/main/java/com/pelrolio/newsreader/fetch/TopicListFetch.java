package com.pelrolio.newsreader.fetch;

import android.content.Context;

import com.pelrolio.newsreader.util.SessionUtil;

/**
 * Topics of one category, paged by lastTime like {@link NewsListFetch}.
 */
public class TopicListFetch extends NewsListFetch {

    private static final String URL = "http://api.newsreader.example/app/topic/list";

    public TopicListFetch(Context context, int category) {
        super(context, category);
    }

    @Override
    public String getUrl() {
        return SessionUtil.authorizUrl(mContext, URL);
    }
}
