/*
 * Holds one message entry: name, content, id, type, URL, an int icon and a string icon.
 */
package com.sellelix.Data;

public class MsaData {
	public String strName;
	public int iIcon;
	public String strContent;
	public String strId;
	public String strType;
	public String strIcon;
	public String strUrl;

}
