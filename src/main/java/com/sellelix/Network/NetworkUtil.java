/*
 * Classifies the active network as a lowercase string and caches it in a static field.
 * HttpUrlConnect reads that field without a Context. Either Context method refreshes the cache,
 * and getNetworkType() only returns it.
 */
package com.sellelix.Network;

import android.content.Context;

public class NetworkUtil
{

	/**
	 * Holds "wifi", the lowercased extra info of a non-WIFI network, or "" when no network is
	 * available or the extra info is null.
	 */
	private static String NetworkType = "";

	public NetworkUtil()
	{
	}

	/**
	 * Returns false only when there is no active, available network. It refreshes NetworkType as a
	 * side effect, so it should run before an HttpUrlConnect is constructed.
	 */
	@SuppressWarnings("deprecation")
	public static boolean isNetWorking(Context context)
	{
		boolean flag = true;
		android.net.ConnectivityManager connectivityManager = (android.net.ConnectivityManager) context.getSystemService("connectivity");
		android.net.NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		if (networkInfo == null || !networkInfo.isAvailable())
		{
			NetworkType = "";
			flag = false;
		}
		else if (networkInfo.getTypeName().equals("WIFI"))
		{
			NetworkType = (networkInfo.getTypeName()).toLowerCase();
		}
		else if (networkInfo.getExtraInfo() == null)
		{
			NetworkType = "";
		}
		else
		{
			NetworkType = (networkInfo.getExtraInfo()).toLowerCase();
		}
		return flag;
	}
	

	/**
	 * Same classification as isNetWorking, but it returns the string instead of a flag.
	 */
	@SuppressWarnings("deprecation")
	public static String getNetworkType(Context context)
	{
		String obj = "";
		android.net.ConnectivityManager connectivityManager = (android.net.ConnectivityManager) context.getSystemService("connectivity");
		android.net.NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		if (networkInfo == null || !networkInfo.isAvailable())
		{
			NetworkType = "";
			obj = NetworkType;
		}
		else if (networkInfo.getTypeName().equals("WIFI"))
		{
			NetworkType = networkInfo.getTypeName().toLowerCase();
			obj = NetworkType;
		}
		else if (networkInfo.getExtraInfo() == null)
		{
			NetworkType = "";
			obj = NetworkType;
		}
		else
		{
			NetworkType =  networkInfo.getExtraInfo().toLowerCase();
			obj = NetworkType;
		}
		return obj;
	}

	/**
	 * Returns the cached value without querying. The value may be stale, or "" if no Context
	 * method has run yet.
	 */
	public static String getNetworkType()
	{
		return NetworkType;
	}
}
