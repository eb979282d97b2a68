/*
 * Holds static fields named after device build properties and version codes, shared by every
 * instance. Constructing an instance stores the context and at once logs each field at debug level
 * under the tag "Test". SaveData needs that stored context and writes the same fields to the
 * "PhoneBuild" shared preferences file, then commits. The fields read as null or 0 until something
 * assigns them.
 */
package com.sellelix.Common;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class PhoneBuild
{
    
	
	private static final String mTag="Test";
	private static final boolean isDebug = true;
	
    /**
     * These are static and not final, so one assignment is seen by every instance and by later
     * logging and saving.
     */
    public static String BOARD,BOOTLOADER,BRAND,CPU_ABI,CPU_ABI2;
    public static String DEVICE,DISPLAY,FINGERPRINT,HARDWARE,HOST,ID;
    public static String MANUFACTURER,MODEL,PRODUCT,RADIO,SERIAL,TAGS;
    public static long TIME;
    public static String TYPE,UNKNOWN,USER,CODENAME,INCREMENTAL,RELEASE;
    public static String SDK;
    
    public static int SDK_INT,BASE,BASE_1_1,CUPCAKE,CUR_DEVELOPMENT,DONUT;
    public static int  ECLAIR,ECLAIR_0_1,ECLAIR_MR1,FROYO,GINGERBREAD,GINGERBREAD_MR1;
    
    /**
     * Set by the constructor, and SaveData dereferences it.
     */
    public Context mContext;
    
    public PhoneBuild(Context context)
    {
    	mContext = context;
        // Logs the static fields as they are at construction time, so values assigned later do not
        // appear in this output.
        PrintLog();
    }
    
    private void PrintLog()
    {
    	Log.d(mTag,"BOARD:  "+BOARD);
    	Log.d(mTag,"BOOTLOADER:  "+BOOTLOADER);
    	Log.d(mTag,"BRAND:  "+BRAND);
    	Log.d(mTag,"CPU_ABI:  "+CPU_ABI);
    	Log.d(mTag,"CPU_ABI2:  "+CPU_ABI2);
    	Log.d(mTag,"DEVICE:  "+DEVICE);
    	Log.d(mTag,"DISPLAY:  "+DISPLAY);
    	Log.d(mTag,"FINGERPRINT:  "+FINGERPRINT);
    	Log.d(mTag,"HARDWARE:  "+HARDWARE);
    	Log.d(mTag,"HOST:  "+HOST);
    	Log.d(mTag,"ID:  "+ID);
    	Log.d(mTag,"MANUFACTURER:  "+MANUFACTURER);
    	Log.d(mTag,"MODEL:  "+MODEL);
    	Log.d(mTag,"PRODUCT:  "+PRODUCT);
    	Log.d(mTag,"RADIO:  "+RADIO);
    	Log.d(mTag,"SERIAL:  "+SERIAL);
    	Log.d(mTag,"TAGS:  "+TAGS);
    	Log.d(mTag,"TIME:  "+TIME);
    	Log.d(mTag,"TYPE:  "+TYPE);
    	Log.d(mTag,"UNKNOWN:  "+UNKNOWN);
    	Log.d(mTag,"USER:  "+USER);
    	Log.d(mTag,"CODENAME:  "+CODENAME);
    	Log.d(mTag,"INCREMENTAL:  "+INCREMENTAL);
    	Log.d(mTag,"RELEASE:  "+RELEASE);
    	Log.d(mTag,"SDK:  "+SDK);
    	Log.d(mTag,"SDK_INT:  "+SDK_INT);
    	Log.d(mTag,"BASE:  "+BASE);
    	Log.d(mTag,"BASE_1_1:  "+BASE_1_1);
    	Log.d(mTag,"BASE:  "+CUPCAKE);
    	Log.d(mTag,"CUR_DEVELOPMENT"+CUR_DEVELOPMENT);
    	Log.d(mTag,"DONUT:  "+DONUT);
    	Log.d(mTag,"ECLAIR:  "+ECLAIR);
    	Log.d(mTag,"ECLAIR_0_1:  "+ECLAIR_0_1);
    	Log.d(mTag,"ECLAIR_MR1:  "+ECLAIR_MR1);
    	Log.d(mTag,"FROYO:  "+FROYO);
    	Log.d(mTag,"GINGERBREAD:  "+GINGERBREAD);
    	Log.d(mTag,"GINGERBREAD_MR1:  "+GINGERBREAD_MR1);
    }
    
    
    private void SaveData()
    {
    	// Mode 0 is Context.MODE_PRIVATE, so only this app can read the file.
    	SharedPreferences.Editor data = mContext.getSharedPreferences("PhoneBuild", 0).edit();

    	// Each entry uses the field's value as both key and value, so if MODEL is "X1" it is
    	// stored under key "X1". Int and long fields are keyed by their decimal string, so SDK_INT
    	// of 10 goes under "10". Two fields holding the same number share one key, and the later
    	// put wins.
    	data.putString(BOARD,BOARD);
    	data.putString(BOOTLOADER,BOOTLOADER);
    	data.putString(BRAND,BRAND);
    	data.putString(CPU_ABI,CPU_ABI);
    	data.putString(CPU_ABI2,CPU_ABI2);
    	data.putString(DEVICE,DEVICE);
    	data.putString(DISPLAY,DISPLAY);
    	data.putString(FINGERPRINT,FINGERPRINT);
    	data.putString(HARDWARE,HARDWARE);
    	data.putString(HOST,HOST);
    	data.putString(ID,ID);
    	data.putString(MANUFACTURER,MANUFACTURER);
    	data.putString(MODEL,MODEL);
    	data.putString(PRODUCT,PRODUCT);
    	data.putString(RADIO,RADIO);
    	data.putString(SERIAL,SERIAL);
    	data.putString(TAGS,TAGS);
    	data.putLong(String.valueOf(TIME), TIME);
    	data.putString(TYPE, TYPE);
    	data.putString(UNKNOWN, UNKNOWN);
    	data.putString(USER, USER);
    	data.putString(CODENAME, CODENAME);
    	data.putString(INCREMENTAL, INCREMENTAL);
    	data.putString(RELEASE, RELEASE);
    	data.putString(SDK, SDK);
    	data.putInt(String.valueOf(SDK_INT), SDK_INT);
    	data.putInt(String.valueOf(BASE), BASE);
    	data.putInt(String.valueOf(BASE_1_1), BASE_1_1);
    	data.putInt(String.valueOf(CUPCAKE), CUPCAKE);
    	data.putInt(String.valueOf(CUR_DEVELOPMENT), CUR_DEVELOPMENT);
    	data.putInt(String.valueOf(DONUT), DONUT);
    	data.putInt(String.valueOf(ECLAIR), ECLAIR);
    	data.putInt(String.valueOf(ECLAIR_0_1), ECLAIR_0_1);
    	data.putInt(String.valueOf(ECLAIR_MR1), ECLAIR_MR1);
    	data.putInt(String.valueOf(FROYO), FROYO);
    	data.putInt(String.valueOf(GINGERBREAD), GINGERBREAD);
    	data.putInt(String.valueOf(GINGERBREAD_MR1), GINGERBREAD_MR1);
    	
    	// commit writes to disk synchronously on the calling thread and returns whether it
    	// succeeded, but the result is not checked here.
    	data.commit();
    }
    
    
}
