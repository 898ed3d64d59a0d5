package com.pelrolio.newsreader.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import java.util.UUID;

public class IdentifyUtil {

    /**
     * Builds a name-based (MD5, version 3) UUID from the Wi-Fi MAC, falling back to ANDROID_ID
     * when there is none or only the fixed placeholder newer Android versions report, then to an
     * empty string, so the same input always gives the same id.
     */
    public static final String getUDID(Context context){
        WifiManager wifi = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        String mac = info.getMacAddress();
        if(mac == null || "02:00:00:00:00:00".equals(mac)){
            mac = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        if(mac == null){
            mac = "";
        }
        UUID udid = UUID.nameUUIDFromBytes(mac.getBytes());
        return udid.toString();
    }

}
