/*
 * Adds or overwrites the query keys dv, dt, udid and ctoken on a URL, using the stored session
 * token and a device id from IdentifyUtil. Each check reads the original URL, while each
 * replacement rewrites the builder.
 */
package com.pelrolio.newsreader.util;

import android.content.Context;

import com.pelrolio.newsreader.config.NewsReaderConfig;

public class SessionUtil {

    public static String authorizUrl(Context context, String newsReaderUrl){
        if(newsReaderUrl == null) return null;
        String token = NewsReaderConfig.getInstance(context).session;
        String udid = IdentifyUtil.getUDID(context);
        boolean hasParams = newsReaderUrl.contains("?");
        StringBuilder sb = new StringBuilder(newsReaderUrl);
        if(!hasParams){
            sb.append('?');
        }
        // When dv is the only key, it is written without '&' because the '?' appended just before
        // it already separates it.
        if(!newsReaderUrl.contains("dv=")){
            sb.append(hasParams ? "&dv=cdsbapp" : "dv=cdsbapp");
        }else{
            sb = new StringBuilder( sb.toString().replaceAll("(dv=[^&]*)", "dv=cdsbapp") );
        }

        // These keys are appended with '&', since dv or an existing query already follows the '?'.
        // An existing dt may also be the first key.
        if(!newsReaderUrl.matches(".*[?&]dt=.*")){
            sb.append("&dt=android");
        }else{
            sb = new StringBuilder( sb.toString().replaceAll("([?&])dt=[^&]*", "$1dt=android") );
        }
        if(!newsReaderUrl.contains("&udid=")){
            sb.append(String.format("&udid=%s", udid));
        }else{
            sb = new StringBuilder( sb.toString().replaceAll("(&udid=[^&]*)", "&udid=" + udid) );
        }
        // an unbound session is sent as token "0"
        if(!newsReaderUrl.contains("&ctoken=")){
            sb.append(String.format("&ctoken=%s", token==null?"0":token));
        }else{
            sb = new StringBuilder( sb.toString().replaceAll("(&ctoken=[^&]*)", "&ctoken=" + (token==null?"0":token)));
        }
        return sb.toString();
    }

    /**
     * The device counts as bound exactly when a session token is stored, which is the same test
     * that decides whether ctoken is the token or "0".
     */
    public static boolean isBinded(Context context){
        return NewsReaderConfig.getInstance(context).session != null;
    }

}
