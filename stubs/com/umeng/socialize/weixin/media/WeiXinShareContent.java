// Stand-in for the Umeng share SDK's WeiXinShareContent (com.umeng.socialize.weixin.media): what a WeiXin share would send.
package com.umeng.socialize.weixin.media;

import com.umeng.socialize.media.UMImage;

public class WeiXinShareContent {

    public void setTargetUrl(String url) {
    }

    public void setTitle(String title) {
    }

    public void setShareContent(String content) {
    }

    public void setShareImage(UMImage image) {
    }
}
