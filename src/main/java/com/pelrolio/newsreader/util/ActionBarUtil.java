package com.pelrolio.newsreader.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;

import com.pelrolio.newsreader.R;

public class ActionBarUtil {

    /**
     * The support library draws its own action bar on every API level, whose views carry the app's
     * ids, so the app's own ids and dimens are used instead of looking up ids by name in the
     * "android" package.
     */
    private static boolean IS_OLD_VERSION = true;

    public static View getTopActionBarView(Activity context){
        Resources res = context.getResources();
        int id = IS_OLD_VERSION ? R.id.top_action_bar : res.getIdentifier("top_action_bar", "id", "android");
        return id<0 ? null : context.getWindow().getDecorView().findViewById(id);
    }

    public static View getActionBarView(Activity context){
        Resources res = context.getResources();
        int id = IS_OLD_VERSION ? R.id.action_bar : res.getIdentifier("action_bar", "id", "android");
        return id<0 ? null : context.getWindow().getDecorView().findViewById(id);
    }

    public static View getActionBarContainer(Activity context){
        Resources res = context.getResources();
        int id = IS_OLD_VERSION ? R.id.action_bar_container : res.getIdentifier("action_bar_container", "id", "android");
        return id<0 ? null : context.getWindow().getDecorView().findViewById(id);
    }

    /**
     * Returns the bar height in pixels, or 0 when the framework dimen is not found, since
     * getIdentifier yields 0 for a missing name.
     */
    public static int getActionBarHeight(Context context){
        Resources res = context.getResources();
        int id = IS_OLD_VERSION ? R.dimen.action_bar_height : res.getIdentifier("action_bar_default_height", "dimen", "android");
        return id>0 ? (int)res.getDimension(id) : 0;
    }

    /**
     * The cast assumes the home view is an ImageView; a missing view gives null.
     */
    public static ImageView getHomeView(Activity context){
        return (ImageView)context.getWindow().findViewById(IS_OLD_VERSION ? R.id.home : android.R.id.home);
    }

}
