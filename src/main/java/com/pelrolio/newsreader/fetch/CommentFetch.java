/*
 * Describes a comment POST. Callers fill id, nickname and comment before the request. getUrl
 * passes the address through SessionUtil.authorizUrl, and getParameters turns the fields into
 * string form values.
 */
package com.pelrolio.newsreader.fetch;

import android.content.Context;

import com.aretha.net.loader.util.Fetch;
import com.pelrolio.newsreader.util.SessionUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Posts a comment; the reply body is a bare integer, 1 when it was stored.
 */
public class CommentFetch extends Fetch {

    private static final String URL = "http://api.newsreader.example/app/news/comment";

    private Context mContext;

    public long id;
    public String nickname;
    public String comment;

    public CommentFetch(Context context) {
        mContext = context;
    }

    @Override
    public String getMethod() {
        return POST;
    }

    @Override
    public String getUrl() {
        return SessionUtil.authorizUrl(mContext, URL);
    }

    @Override
    public Map<String, String> getParameters() {
        Map<String, String> parameters = new HashMap<String, String>();
        // id is sent as its decimal string. An id never set is sent as 0.
        parameters.put("id", String.valueOf(id));
        parameters.put("nickname", nickname);
        parameters.put("comment", comment);
        return parameters;
    }
}
