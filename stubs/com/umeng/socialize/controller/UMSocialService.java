// Stand-in for the Umeng share SDK's UMSocialService (com.umeng.socialize.controller): share and sign-in service that is not there; listeners hear that it failed.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

public class UMSocialService {

    /** Status handed to listeners: the service is unavailable. */
    private static final int STATUS_UNAVAILABLE = 503;

    private final SocializeConfig mConfig = new SocializeConfig();

    public SocializeConfig getConfig() {
        return mConfig;
    }

    public void setShareContent(String content) {
    }

    public void setShareImage(UMImage image) {
    }

    public void setShareMedia(WeiXinShareContent media) {
    }

    /** There is no share panel to open. */
    public void openShare(Activity activity, boolean forceSso) {
    }

    /** No account can be read: the listener gets no info. */
    public void getPlatformInfo(Context context, SHARE_MEDIA platform, SocializeListeners.UMDataListener listener) {
        listener.onStart();
        listener.onComplete(STATUS_UNAVAILABLE, null);
    }

    /** No sign-in can be made: the listener gets an error. */
    public void doOauthVerify(Context context, SHARE_MEDIA platform, SocializeListeners.UMAuthListener listener) {
        listener.onStart(platform);
        listener.onError(new SocializeException("share service unavailable"), platform);
    }

    /** No sign-in can be removed: the listener gets a failed status. */
    public void deleteOauth(Context context, SHARE_MEDIA platform, SocializeListeners.SocializeClientListener listener) {
        listener.onStart();
        listener.onComplete(STATUS_UNAVAILABLE, null);
    }
}
