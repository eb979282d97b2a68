/*
 * Holds a user's profile as static strings shared across the process: phone, names, gender, id,
 * birthday, area, icon and current and total scores. Each field is null until set.
 */
package com.sellelix.Data;

public class UserData {
	public static String userphone;
	public static String username;
	public static String gender;
	public static String userid;
	public static String nickname;
	public static String birthday;
	public static String currentscore;
	public static String totalscore;
	
	public static String livearea;
	public static String usericon;
}
