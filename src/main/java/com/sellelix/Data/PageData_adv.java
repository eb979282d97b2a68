/*
 * A static CtabData list plus one current entry, shared process-wide.
 */
package com.sellelix.Data;

import java.util.ArrayList;

public class PageData_adv {
	
	public static ArrayList<CtabData> listData;
	public static CtabData currentData;
	

}
