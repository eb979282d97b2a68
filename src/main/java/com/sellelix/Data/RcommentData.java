/*
 * Four String fields for one comment; the page holders keep these in arrays.
 */
package com.sellelix.Data;

public class RcommentData {
	public String rcuser; // 评论人
	public String rctime; // 评论时间
	public String rcontent; // 评论内容
	public String rscore; // 评分
}
