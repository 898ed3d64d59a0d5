/*
 * Reports whether the device has an active, connected network through ConnectivityManager, logging
 * at each step.
 */
package com.pelrolio.newsreader.utl;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class NetJudge {
    /**
     * Returns true only when a ConnectivityManager exists, an active network is present,
     * isConnected is true and its state is CONNECTED; any missing link gives false.
     */
    public static boolean isNetworkAvailable(Context context) {
        Log.e("------","+++++/////");
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info != null && info.isConnected()) {
                Log.e("------","+++++/////");
                if (info.getState() == NetworkInfo.State.CONNECTED) {
                    Log.e("------","+++++/////");
                    return true;
                }
            }
        }
        Log.e("-+++++--","+++++/////");
        return false;
    }
}
