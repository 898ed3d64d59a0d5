// Stand-in for the Umeng share SDK's UMSsoHandler (com.umeng.socialize.sso): a platform's single sign-on, here never started.
package com.umeng.socialize.sso;

import android.content.Intent;

public abstract class UMSsoHandler {

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
