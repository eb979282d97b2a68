/*
 * Mostly static fields, so these values are shared by the whole process; free starts as an empty
 * string and smsIndex at 0.
 */
package com.sellelix.Data;

public class CountData {

	public BoxData boxData;
	public BoxsrshData boxsrshData;
	public static String Message;//系统消息
	public static String free = "";
	public static int smsIndex = 0;

	public static CardData cardData[];
	public static SmsData smsData[];

}
