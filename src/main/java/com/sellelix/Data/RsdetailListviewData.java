/*
 * Integer tags 1 to 12 for the row types of the detail list, stored per row in iType.
 */
package com.sellelix.Data;

public class RsdetailListviewData 
{
	public static final int DOWNS = 1;
	public static final int CONTEXT = 2;
	public static final int IMAGES = 3;
	public static final int COMMENTS = 4;
	public static final int COMMENTLIST = 5;//更多评论
	public static final int COMMENTMORE = 6;//更多评论
	public static final int TITLE = 7;//标题
	/**
	 * The values do not follow declaration order (TITLE2 is 11 and RECOMMENDNULL 12), so a new tag
	 * must avoid every number from 1 to 12.
	 */
	public static final int TITLE2 = 11;//标题
	public static final int CONTEXTTITLE = 8;//更多描述
	public static final int RECOMMENDTITLE = 9;//更多推荐
	public static final int RECOMMEND = 10;//更多推荐
	public static final int RECOMMENDNULL = 12;//空推荐
	public int iType;
}
