package com.pelrolio.newsreader.fetch;

import android.content.Context;

import com.aretha.net.loader.util.Fetch;
import com.pelrolio.newsreader.util.SessionUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks the server to send a validate code to the phone.
 */
public class ValidateCodeFetch extends Fetch {

    private static final String URL = "http://api.newsreader.example/app/user/validatecode";

    private Context mContext;

    public String phone;

    public ValidateCodeFetch(Context context) {
        mContext = context;
    }

    @Override
    public String getUrl() {
        return SessionUtil.authorizUrl(mContext, URL);
    }

    @Override
    public Map<String, String> getParameters() {
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("phone", phone);
        return parameters;
    }
}
