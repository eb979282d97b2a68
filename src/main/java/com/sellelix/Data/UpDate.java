/*
 * Three static strings shared process-wide, with no methods.
 */
package com.sellelix.Data;

/*
 * 版本信息实体
 */
public class UpDate {
	public static String url;
	public static String instruction;
	public static String force;
}
