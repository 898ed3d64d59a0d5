package com.pelrolio.newsreader.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * Checks the running-task list, capped at 100 entries, for tasks whose top or base activity
 * belongs to a given package.
 */
public class TaskUtil {

    /**
     * Returns on the first task that matches and needs no minimum number of activities.
     */
    public static boolean isTaskRunning(Context context, String pkg){
        ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> rts = am.getRunningTasks(100);
        for(ActivityManager.RunningTaskInfo rt : rts){
            if(rt.topActivity.getPackageName().equals(pkg)){
                return true;
            }
            if(rt.baseActivity.getPackageName().equals(pkg)){
                return true;
            }
        }
        return false;
    }

    /**
     * Adds the condition that the matching task holds at least two activities. A task with only
     * one activity, such as the caller's own, is therefore not counted.
     */
    public static boolean isTaskRunningExceptCurrentActivity(Context context, String pkg){
        ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> rts = am.getRunningTasks(100);
        for(ActivityManager.RunningTaskInfo rt : rts){
            if((rt.topActivity.getPackageName().equals(pkg) || rt.baseActivity.getPackageName().equals(pkg)) && 1<rt.numActivities){
                return true;
            }
        }
        return false;
    }

}
