/*
 * Joins the rpack and version of each DownListData into res elements, in array order, with no
 * separator or root element between them.
 */
package com.sellelix.common;

import com.sellelix.Data.DownListData;

/*
 * 已安装应用串 (the installed apps part of the widloop request)
 */
public class AppsUtil {

	/**
	 * One <res>package|versionCode</res> per app, as ApplicationUtil.getAllAppsString does for the
	 * main version; an empty or missing list gives "".
	 */
	public static String getAllAppsString(DownListData[] list) {
		StringBuffer sb = new StringBuffer();
		if (list == null || list.length == 0)
			return "";
		for (int i = 0; i < list.length; i++) {
			// An entry with rpack "a.b" and version 3 adds "<res>a.b|3</res>"; the elements for
			// several entries simply follow one another.
			sb.append("<res>");
			sb.append(list[i].rpack);
			sb.append("|");
			sb.append(list[i].version);
			sb.append("</res>");
		}
		return sb.toString();
	}
}
