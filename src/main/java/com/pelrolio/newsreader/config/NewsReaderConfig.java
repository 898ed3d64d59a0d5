/*
 * getInstance keeps one instance per application Context. The constructor loads the three values
 * from the default SharedPreferences, using null for any key never saved. Callers change the
 * public fields directly, and nothing is persisted until save() is called.
 */
package com.pelrolio.newsreader.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's settings, one instance per application. Fields are changed in memory and written to
 * the app's preferences by {@link #save()}.
 */
public class NewsReaderConfig {

    private static final String KEY_SPLASH_URL = "SplashUrl";
    private static final String KEY_SESSION = "Session";
    private static final String KEY_NICKNAME = "Nickname";

    private static NewsReaderConfig sInstance;

    private Context mContext;
    private SharedPreferences mPreferences;

    public String splashUrl;
    public String session;
    public String nickname;

    private NewsReaderConfig(Context context) {
        mContext = context;
        mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        splashUrl = mPreferences.getString(KEY_SPLASH_URL, null);
        session = mPreferences.getString(KEY_SESSION, null);
        nickname = mPreferences.getString(KEY_NICKNAME, null);
    }

    public static synchronized NewsReaderConfig getInstance(Context context) {
        Context application = context.getApplicationContext();
        // If a different application Context arrives, a fresh instance is built and rereads the
        // preferences.
        if (sInstance == null || sInstance.mContext != application) {
            sInstance = new NewsReaderConfig(application);
        }
        return sInstance;
    }

    public void save() {
        // apply() writes in the background. A null field passed to putString removes that key
        // instead of storing a value.
        mPreferences.edit().putString(KEY_SPLASH_URL, splashUrl).putString(KEY_SESSION, session)
                .putString(KEY_NICKNAME, nickname).apply();
    }
}
