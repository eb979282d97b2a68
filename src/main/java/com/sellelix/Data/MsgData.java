/*
 * Six String fields with no logic; StarUpData keeps arrays of these.
 */
package com.sellelix.Data;

public class MsgData {
	public String id;
	public String name;
	public String icon;
	public String content;
	public String url;
	public String type;
}
