/*
 * Logging helpers that send each message to the Android log under the fixed tag "AppStore", with
 * one method per level and an error overload that logs a Throwable with an empty message.
 */
package com.sellelix.Common;

import android.util.Log;

public class Tools
{

	public static final String TAG = "AppStore";

	public static final boolean DEBUG = true;

	/**
	 * 512 * 1024 = 524288 bytes.
	 */
	public static final int GLOBLE_BUFFER_SIZE = 512 * 1024;

	public static void logd(String paramString)
	{
		Log.d(TAG, paramString);
	}

	public static void loge(String paramString)
	{
		Log.e(TAG, paramString);
	}

	public static void logi(String paramString)
	{
		Log.i(TAG, paramString);
	}

	public static void logv(String paramString)
	{
		Log.v(TAG, paramString);
	}

	public static void logw(String paramString)
	{
		Log.w(TAG, paramString);
	}

	public static void loge(Throwable paramThrowable)
	{
		Log.e(TAG, "", paramThrowable);
	}
}
