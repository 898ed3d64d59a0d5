/*
 * Static helpers: the MD5 hex digest of a string, reading a stream into text, and storing string
 * values in the app's default shared preferences through MyApplication.mContext.
 */
package com.pelrolio.newsreader.utl;

import android.preference.PreferenceManager;

import com.pelrolio.newsreader.MyApplication;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Util {
	public final static String LINE_SEPARATOR = System.getProperty("line.separator");

	/**
	 * Returns 32 lowercase hex characters, or an empty string if MD5 is unavailable; getBytes uses
	 * the platform default charset.
	 */
	public static String md5(String str) {
		String md5Str;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(str.getBytes());
			byte[] digest = md.digest();
			StringBuffer sb = new StringBuffer();
			// Each byte widens to a signed int, so masking with 0xFF keeps it in 0..255, e.g. -1
			// gives ff rather than ffffffff.
			for (int b : digest) {
				String hex = Integer.toHexString(b & 0xFF);
				// Pads single-digit values, e.g. 10 gives a and then 0a, so every byte takes two
				// characters.
				while (hex.length() < 2) {
					hex = "0" + hex;
				}
				sb.append(hex);
			}
			md5Str = sb.toString();
		} catch (NoSuchAlgorithmException e) {
			md5Str = "";
			e.printStackTrace();
		}
		return md5Str;
	}

	/**
	 * Appends LINE_SEPARATOR after every line, including the last, so abc with no final newline
	 * returns abc plus a separator; a read error stops early and returns the text read so far.
	 */
	public static String convertStreamToString(InputStream is) {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line + LINE_SEPARATOR);
			}
		} catch (IOException e) {
		} finally {
			try {
				// Closes the caller's stream whether or not reading failed.
				is.close();
			} catch (IOException e) {
			}
		}
		return sb.toString();
	}

	public static void savePreference(String key, String value) {
		// commit writes synchronously on the calling thread.
		PreferenceManager.getDefaultSharedPreferences(MyApplication.mContext).edit()
				.putString(key, value).commit();
	}

	/**
	 * Returns an empty string when the key has never been saved.
	 */
	public static String getPreference(String key) {
		return PreferenceManager.getDefaultSharedPreferences(MyApplication.mContext).getString(key,
				"");
	}
}
