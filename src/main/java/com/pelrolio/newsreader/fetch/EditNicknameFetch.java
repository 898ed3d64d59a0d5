/*
 * Describes a POST that pairs a token with a new nickname. Both are public fields read when
 * getParameters runs, and the address is passed through SessionUtil.authorizUrl.
 */
package com.pelrolio.newsreader.fetch;

import android.content.Context;

import com.aretha.net.loader.util.Fetch;
import com.pelrolio.newsreader.util.SessionUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Changes the nickname of the account the token belongs to.
 */
public class EditNicknameFetch extends Fetch {

    private static final String URL = "http://api.newsreader.example/app/user/nickname";

    private Context mContext;

    public String token;
    public String nickname;

    public EditNicknameFetch(Context context) {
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
        // The token is sent as a form field alongside the nickname. Either one left unset goes
        // into the map as null.
        parameters.put("token", token);
        parameters.put("nickname", nickname);
        return parameters;
    }
}
