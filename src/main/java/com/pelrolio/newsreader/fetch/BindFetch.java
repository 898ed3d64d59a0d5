/*
 * Describes a POST for Fetch to run. Callers set phone and validateCode, then getMethod, getUrl
 * and getParameters supply the method, the address and the two form values.
 */
package com.pelrolio.newsreader.fetch;

import android.content.Context;

import com.aretha.net.loader.util.Fetch;
import com.pelrolio.newsreader.util.SessionUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Binds the phone with the validate code sent to it; the reply carries the session token.
 */
public class BindFetch extends Fetch {

    private static final String URL = "http://api.newsreader.example/app/user/bind";

    private Context mContext;

    public String phone;
    public String validateCode;

    public BindFetch(Context context) {
        mContext = context;
    }

    @Override
    public String getMethod() {
        return POST;
    }

    @Override
    public String getUrl() {
        // The fixed URL is passed through SessionUtil.authorizUrl with the stored Context each
        // time it is asked for, not once when the object is built.
        return SessionUtil.authorizUrl(mContext, URL);
    }

    @Override
    public Map<String, String> getParameters() {
        Map<String, String> parameters = new HashMap<String, String>();
        // The fields are read when this runs, so they must be set before the request is made. An
        // unset field is put into the map as null.
        parameters.put("phone", phone);
        parameters.put("validateCode", validateCode);
        return parameters;
    }
}
