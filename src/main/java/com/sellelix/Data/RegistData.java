/*
 * Three static strings, so this registration data is shared process-wide.
 */
package com.sellelix.Data;

/*
 * 注册需要的数据
 */

public class RegistData {
	public static String destiny;
	public static String sms;
	public static String desc;
}
