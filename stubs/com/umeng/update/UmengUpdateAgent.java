// Stand-in for the Umeng update client (com.umeng.update.UmengUpdateAgent): the service is not there, so there is never an update.
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {

    /** Checks for a newer version: none is ever offered, so nothing is shown. */
    public static void update(Context context) {
    }
}
