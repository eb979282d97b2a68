/*
 * Static search-result paging, the result list and list-position fields, shared across the
 * process.
 */
package com.sellelix.Data;

public class PageData_search {
	
	public static int spage;
	public static int stpage;
	public static ResData[] resList;
	public static int resListSelected;
	public static String StrTitle;

	public static int ListViewSelect;
	public static int ListViewOffsize;
}
