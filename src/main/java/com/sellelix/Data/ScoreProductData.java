/*
 * Describes one product offered for score exchange: id, description, name, icon, exchange score
 * and reserve, with an image list that starts null.
 */
package com.sellelix.Data;

import java.util.ArrayList;

public class ScoreProductData {
	public String productId;
	public String productdesc;
	public String productName;
	public String producticon;
	public String exchangescore;
	public String reserve;
	public ArrayList<AdvData> imgList;

}
