// Stand-in for the Umeng share SDK's UMImage (com.umeng.socialize.media): the picture attached to a share.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

    public UMImage(Context context, String url) {
    }
}
