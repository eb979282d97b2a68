/*
 * Pairs a type string with an rid string. The no-argument constructor leaves both null.
 */
package com.sellelix.Data;

public class ReportItemData {
	public String type;
	public String rid;
	
	
	public ReportItemData()
	{
		
	}
	public ReportItemData(String type ,String rid)
	{
		this.type = type;
		this.rid = rid;
	}
}
