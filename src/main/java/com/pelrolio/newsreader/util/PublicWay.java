/*
 * Process-wide static state: a shared Activity list and an int num that starts at nine.
 */
package com.pelrolio.newsreader.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class PublicWay {
    public static List<Activity> activityList = new ArrayList<Activity>();
    public static int num = 9;

}
