/*
 * Seven String fields describing one SMS entry, with no logic. CountData keeps a static array of
 * these alongside a shared smsIndex.
 */
package com.sellelix.Data;

public class SmsData {

	public String sdk;
	public String content;
	public String destination;
	public String name;
	public String stime;
	public String sdesc;
	public String sid;
	/*
	 * sid -- id	短信的id
sdk -- sdk	运行商接入码
content -- content	要发送的内容
destination -- destination	目标号码（指运行商的接入号码，由接入码和content组成）
stime -- time	发送时间（要发送短信的时间）
name -- name	计费点名称
sdesc -- price	计费点说明
	 * */
}
