/*
 * Turns images into Bitmaps: raw bytes are decoded here, with null for null or empty input, and a
 * Drawable is handed on to AppManager.
 */
package com.sellelix.Common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

public class BitmapUtil {

	public static Bitmap Bytes2Bimap(byte[] b) {
		if (b == null) {
			return null;
		} else if (b.length != 0) {
			// decodeByteArray returns null when the bytes are not an image it can decode.
			return BitmapFactory.decodeByteArray(b, 0, b.length);
		} else {
			return null;
		}
	}

	/**
	 * 将Drawable转换成Bitmap
	 * @param drawable
	 * @return 转换以后的Bitmap
	 */
	public static Bitmap drawableToBitmap(Drawable drawable){
		// Nothing is done here; the result, null handling included, is whatever
		// AppManager.drawableToBitmap gives.
		return com.sellelix.AppManager.drawableToBitmap(drawable);
	}
}
