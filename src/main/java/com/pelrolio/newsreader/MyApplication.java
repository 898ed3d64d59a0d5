/*
 * Application entry point. It keeps the application Context in a static field and sets up the
 * global ImageLoader with default settings before any activity runs.
 */
package com.pelrolio.newsreader;

import android.app.Application;
import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class MyApplication extends Application {

	/* utl.Util 读写 preference 用的全局 context */
	public static Context mContext;

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = getApplicationContext();
		// 第一个tab就用ImageLoader显示图片，而它只在FifthActivity里初始化，这里先初始化
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}
}
