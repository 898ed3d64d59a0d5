// Stand-in for the JPush client (cn.jpush.android.api.JPushInterface): the intent names its broadcasts use and alias setting, answered locally.
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Set;

public class JPushInterface {

    /** Broadcast sent when the user opens a push notification. */
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";

    /** Extra of a push broadcast: the JSON text the sender attached. */
    public static final String EXTRA_EXTRA = "cn.jpush.android.intent.extra.EXTRA";

    /** No push server to tell: the callback hears code 0 (success) on the main thread. */
    public static void setAliasAndTags(Context context, final String alias, final Set<String> tags,
            final TagAliasCallback callback) {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // This returns the alias and tags unchecked; the real JPush client reports error
                // codes, such as for invalid aliases.
                callback.gotResult(0, alias, tags);
            }
        });
    }
}
