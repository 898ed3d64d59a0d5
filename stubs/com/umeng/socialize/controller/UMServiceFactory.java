// Stand-in for the Umeng share SDK's UMServiceFactory (com.umeng.socialize.controller): hands out a share service that is not there.
package com.umeng.socialize.controller;

import com.umeng.socialize.bean.RequestType;

public class UMServiceFactory {

    public static UMSocialService getUMSocialService(String descriptor, RequestType type) {
        return new UMSocialService();
    }
}
