/*
 * Holds one score history entry: order id, an int type, date, title text and size text.
 */
package com.sellelix.Data;

public class MyScoreDetailData {
	public String orderid;
	public int Type;
	public String date;
	public String tital;
	public String size;
}
