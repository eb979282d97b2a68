/*
 * Records products in static lists. addProductData copies the id, name, package name and version
 * name into a new ProductData marked with type uninstall, then appends it to proList.
 */
package com.sellelix.Data;

import java.util.ArrayList;

public class StatisticData 
{
	static ArrayList<ProductData> proList = new ArrayList<ProductData>();
	static ArrayList<ProductData> advlist = new ArrayList<ProductData>();
	static ArrayList<ProductData> widgetlist = new ArrayList<ProductData>();
	public static void addProductData(ProductData proData)
	{
		// A new object is stored, so later changes to the caller's fields don't alter the recorded
		// entry.
		ProductData cData = new ProductData();
		cData.strId = proData.strId;
		cData.strName = proData.strName;
		cData.strPackageName = proData.strPackageName;
		cData.strVersionName = proData.strVersionName;
		cData.strType = "uninstall";
		proList.add(cData);
	}
}
