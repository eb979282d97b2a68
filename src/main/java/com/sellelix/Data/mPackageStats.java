/*
 * Holds a package's cache, code and data sizes in bytes-sized longs, plus a doneFlag boolean.
 */
package com.sellelix.Data;

public class mPackageStats {
	public long cacheSize;
	public long codeSize;
	public long dataSize;
	public boolean doneFlag;
}
