/*
 * Holds a product's detail page: fee text defaulting to 免费, description, version, counts, update
 * time, download URL and score. Its picture, comment and recommendation lists start empty rather
 * than null.
 */
package com.sellelix.Data;

import java.util.ArrayList;

public class DetailData {
	public String strCots;
	public String strFee= "免费";
	public String strDesc;
	public String strVersion;
	public String strDownloadCounts;
	public String strUpdatetime;
	public ProductData proData;
	public String strDownloadUrl;
	public String scorenum;
	public ArrayList<AdvData> picList = new ArrayList<AdvData>();
	public ArrayList<Comment> commentList = new ArrayList<Comment>();
	public ArrayList<ProductData> recommendList = new ArrayList<ProductData>();
	public class Comment
	{
		public String strCuser;
		public String strTime; 
		public String strContent;
		public int strCscore;
	}
	/**
	 * Comment is a non-static inner class and needs an enclosing DetailData. This method supplies
	 * the current instance, so outside code can create one without outer.new syntax.
	 */
	public Comment getInstanceComment()
	{
		return new Comment();
	}
}
