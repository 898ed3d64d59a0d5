// Stand-in for the Umeng share SDK's TencentWBSsoHandler (com.umeng.socialize.sso): Tencent Weibo sign-on, not there.
package com.umeng.socialize.sso;

public class TencentWBSsoHandler extends UMSsoHandler {
}
