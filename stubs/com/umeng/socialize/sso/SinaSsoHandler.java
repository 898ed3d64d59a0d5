// Stand-in for the Umeng share SDK's SinaSsoHandler (com.umeng.socialize.sso): Sina Weibo sign-on, not there.
package com.umeng.socialize.sso;

public class SinaSsoHandler extends UMSsoHandler {
}
