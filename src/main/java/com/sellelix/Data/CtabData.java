/*
 * State for one CtabData tab: its ResData array, list position and paging counters, a command
 * string and a View. advtList and downList start as empty lists, while ResList and managerList
 * stay null until assigned.
 */
package com.sellelix.Data;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class CtabData 
{
	public String cname;
	public String cid;
	public ResData[] ResList;
	public String StrType;
	public int ListViewSelect;
	public int ListViewOffsize;
	public int ResListSelect;
	
	public String cmds;
	public int cpage;
	public int ctpage;
	public View listView;
	public List<DownListData> advtList = new ArrayList<DownListData>();
	public List<DownListData> downList = new ArrayList<DownListData>();
	public ArrayList<Object> managerList;
	
}
