/*
 * Static helpers for three jobs: checking that a tag or alias uses only the characters the pattern
 * allows, checking for an active network that is connected, and showing a short toast when asked
 * from any thread.
 */
package com.pelrolio.newsreader;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.util.regex.Pattern;

/**
 * Helpers of the JPush alias setting in MainTabHost.
 */
public class ExampleUtil {

	/* 别名只能由字母、数字、汉字和 _ @ ! # $ & * + = . | 组成 */
	private static final Pattern ALIAS = Pattern.compile("^[\u4E00-\u9FA5\\w@!#$&*+=.|]+$");

	/**
	 * Matches the whole string against ALIAS. The + quantifier means an empty string fails.
	 */
	public static boolean isValidTagAndAlias(String s) {
		return ALIAS.matcher(s).matches();
	}

	public static boolean isConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager and no active network both count as not connected.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** 在主线程显示toast，回调可能来自其他线程 */
	public static void showToast(final String toast, final Context context) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, toast, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
