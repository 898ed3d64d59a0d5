// Stand-in for the Umeng share SDK's UMWXHandler (com.umeng.socialize.weixin.controller): the WeiXin share platform, not there.
package com.umeng.socialize.weixin.controller;

import android.content.Context;

public class UMWXHandler {

    public UMWXHandler(Context context, String appId) {
    }

    public void setToCircle(boolean toCircle) {
    }

    public void addToSocialSDK() {
    }
}
