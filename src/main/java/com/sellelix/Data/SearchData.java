/*
 * Two String fields for one search entry; PageData_homeData holds an array of these.
 */
package com.sellelix.Data;

public class SearchData {

	public String stype;
	public String sname;
	/*
	类型(stype)
	搜索名(sname)
	 * */
	
}
