/*
 * Wraps Android's TelephonyManager so callers can read call, data, network, SIM and voicemail
 * state through one object. A static getUA returns the device model without needing a context. The
 * manager is kept in a static field set by the constructor, so every instance shares whichever
 * manager was fetched most recently, and each instance getter simply forwards to it.
 */
package com.sellelix.Common;

import android.content.Context;
import android.os.Build;
import android.telephony.CellLocation;
import android.telephony.NeighboringCellInfo;
import android.telephony.TelephonyManager;

import java.util.List;

public class PhoneUtil
{
	/**
	 * Static even though each construction assigns it, so the last constructor call replaces it
	 * for all instances.
	 */
	private static TelephonyManager mPhoneM;
	
	public PhoneUtil(Context context)
	{
		mPhoneM = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
	}
	
	public static String getUA()
	{
    	return Build.MODEL;
	}
	
	/**
	 * Returns the same value as getDeviceId.
	 */
	public String getIMEI()
	{
	    return getDeviceId();
	}
	
	public int getCallState()
	{
		return mPhoneM.getCallState();
	}	
	
	public CellLocation getCellLocation()
	{
		return mPhoneM.getCellLocation();
	}
	
	/**
	 * The argument is not used, and the call asks the platform for a cell location update.
	 */
	public void requestLocationUpdate(CellLocation mCellLocation)
	{
		CellLocation.requestLocationUpdate();
	}
	
	
	public int getDataActivity()
	{
		return mPhoneM.getDataActivity();
	}
	
	public int getDataState()
	{
		return mPhoneM.getDataState();
	}
	
	public String getDeviceId()
	{
		return mPhoneM.getDeviceId();
	}
	
	public String getDeviceSoftwareVersion()
	{
		return mPhoneM.getDeviceSoftwareVersion();
	}
	
	public String getLine1Number()
	{
		return mPhoneM.getLine1Number();
	}
	
	public List<NeighboringCellInfo> getNeighboringCellInfo()
	{
		// The list is returned as the manager gave it, and a null result makes the loop throw a
		// NullPointerException.
		List<NeighboringCellInfo> list = mPhoneM.getNeighboringCellInfo();
		for (NeighboringCellInfo info : list)
		{
			info.getCid();
			info.getLac();
			info.getNetworkType();
			info.getPsc();
			info.getRssi();
		}
		return list;
	}
	
	
	public String getNetworkCountryIso()
	{
		return mPhoneM.getNetworkCountryIso();
	}
	
	public String getNetworkOperator()
	{
		return mPhoneM.getNetworkOperator();
	}
	
	public String getNetworkOperatorName()
	{
		return mPhoneM.getNetworkOperatorName();
	}
	
	public int getNetworkType()
	{
		return mPhoneM.getNetworkType();
	}
	
	public int getPhoneType()
	{
		return mPhoneM.getPhoneType();
	}
	
	public String getSimCountryIso()
	{
		return mPhoneM.getSimCountryIso();
	}
	
	public String getSimOperator()
	{
		return mPhoneM.getSimOperator();
	}
	
	public String getSimOperatorName()
	{
		return mPhoneM.getSimOperatorName();
	}

	public String getSimSerialNumber()
	{
		return mPhoneM.getSimSerialNumber();
	}
	
	public int getSimState()
	{
		return mPhoneM.getSimState();
	}
	
	public String getSubscriberId()
	{
		return mPhoneM.getSubscriberId();
	}
	
	public String getVoiceMailAlphaTag()
	{
		return mPhoneM.getVoiceMailAlphaTag();
	}
	
	public String getVoiceMailNumber()
	{
		return mPhoneM.getVoiceMailNumber();
	}
	
	public boolean hasIccCard()
	{
		return mPhoneM.hasIccCard();
	}
	
	public boolean isNetworkRoaming()
	{
		return mPhoneM.isNetworkRoaming();
	}
	
	
	
}
