/*
 * Holder for startup response fields: flags, strings, an AtomData value and four MsgData arrays.
 */
package com.sellelix.Data;

public class StarUpData {
	public boolean appconfirm;// 是否需要用户确认后再进行版本更新
	public AtomData atom;// 心跳间隔
	public String loop;
	public String main;
	public boolean inloop;
	public String isswitch;// 是否获得更新列表
	public MsgData[] Lables;
	public MsgData[] Messages;
	public MsgData[] delLabelids;
	public MsgData[] delMsgids;
}
