package com.pelrolio.newsreader.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;

/**
 * Looks up the launcher entry of one fixed package and builds an explicit intent that starts it.
 */
public class WeXinUtil {

    public static final String WEIXIN_PACKAGE_NAME = "com.tencent.mm";

    /**
     * Scans every launcher activity and takes the first one whose package equals the constant.
     * Returns null when no such entry exists, so callers must check the result before starting it.
     */
    public static Intent getWeXinIntent(Context context){
        final PackageManager packageManager = context.getPackageManager();
        Intent main_intent = new Intent(Intent.ACTION_MAIN);
        main_intent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> pkgAppList = packageManager.queryIntentActivities(main_intent, 0);
        Intent intent = null;
        for(ResolveInfo res : pkgAppList) {
            String pkgName = res.activityInfo.packageName;
            if(pkgName.equals(WEIXIN_PACKAGE_NAME)){
                intent = new Intent();
                // With NEW_TASK, the intent can be started from any Context, not only from an
                // Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ComponentName componentName = new ComponentName(pkgName, res.activityInfo.name);
                intent.setComponent(componentName);
                break;
            }
        }
        return intent;
    }

}
