/*
 * Holds one rule's title and content text.
 */
package com.sellelix.Data;

public class RuleData {
	public String strTitle;
	public String strContent;
}
