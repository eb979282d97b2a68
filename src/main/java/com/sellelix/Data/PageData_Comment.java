/*
 * All fields are static, so one comment page's paging and list are shared process-wide.
 */
package com.sellelix.Data;

public class PageData_Comment {

	public static String rid;
	public static int tpage;
	public static int page;

	public static RcommentData[] rcommentList;

}
