/*
 * Holds two fixed record tag strings; there are no other members.
 */
package com.sellelix.Data;

public class LogoutData {
	public static final String RECORD_CLOSE_APP ="shutdown";
	public static final String RECORD_UNINSTALL_APP ="uninstall";
}
