/*
 * Holds one order's date, score, content and number, together with the ScoreProductData it refers
 * to.
 */
package com.sellelix.Data;

public class OrderdetailData {
	public String orderDate;
	public String orderScore;
	public String orderContent;
	public String orderNum;
	public ScoreProductData product;
}
