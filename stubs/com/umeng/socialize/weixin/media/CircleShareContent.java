// Stand-in for the Umeng share SDK's CircleShareContent (com.umeng.socialize.weixin.media): what a WeiXin circle share would send.
package com.umeng.socialize.weixin.media;

public class CircleShareContent extends WeiXinShareContent {
}
