/*
 * Holds the custom permission name string for download manager access.
 */
package com.sellelix;

public final class Manifest {
	public static final class permission {

		public static final java.lang.String ACCESS_DOWNLOAD_MANAGER = "android.permission.ACCESS_DOWNLOAD_MANAGER";

	}
}
