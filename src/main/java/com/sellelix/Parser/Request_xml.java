/*
 * Builds the XML request bodies the client sends to its server, each returned as a string. Every
 * public builder opens a data element, inserts the client block from Get_Atom, which reads the
 * static fields of AtomData, then adds an act element naming the request and its own fields before
 * closing data. Free text such as comments, search words and feedback passes through encode, which
 * escapes the five XML special characters and writes non-ASCII characters as character references.
 * Other values are appended as they are, and StringBuffer.append writes a null value as the text
 * null. Some builders also read shared static state: the home page timestamp and AppManager's mds
 * value and widget flag.
 */
package com.sellelix.Parser;

import com.sellelix.AppManager;
import com.sellelix.Data.AtomData;
import com.sellelix.Data.DownListData;
import com.sellelix.Data.FtabData;
import com.sellelix.Data.MsgData;
import com.sellelix.Data.PageData_homeData;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Request_xml {
	/**
	 * 编码
	 * */
	public static String encode(String source) {
		// source must not be null, or toCharArray throws. Worked case: "a<b" gives "a&lt;b".
		char utfBytes[] = source.toCharArray();
		StringBuffer buffer = new StringBuffer();
		String hexB;
		// Each char is checked in turn; the five XML special characters become their named
		// entities.
		for (int i = 0; i < utfBytes.length; i++) {
			if (utfBytes[i] == '&')
				buffer.append("&amp;");
			else if (utfBytes[i] == '<')
				buffer.append("&lt;");
			else if (utfBytes[i] == '>')
				buffer.append("&gt;");
			else if (utfBytes[i] == '"')
				buffer.append("&quot;");
			else if (utfBytes[i] == '\'')
				buffer.append("&apos;");
			else {
				// Values 0x80 to 0xFF are padded: 'é' (0xE9) becomes "&#x00e9;". Three- and
				// four-digit values are written as they are: 0x100 becomes "&#x100;" and 0x4E2D
				// becomes "&#x4e2d;". Characters up to 0x7F are copied unchanged.
				int codePoint = Character.codePointAt(utfBytes, i);
				hexB = Integer.toHexString(codePoint);
				// Non-ASCII characters become hexadecimal character references padded to four digits
				if (hexB.length() == 2 && utfBytes[i] > 127) {
					buffer.append("&#x").append("00").append(hexB).append(";");
				} else if (hexB.length() > 2) {
					buffer.append("&#x").append(hexB).append(";");
					// A character outside the Basic Multilingual Plane takes two chars; advancing
					// past the second keeps its low surrogate from being encoded again.
					i += Character.charCount(codePoint) - 1;
				} else {
					buffer.append(utfBytes[i]);
				}
			}
		}

		// An empty input yields a single space, so an empty field is sent as one space.
		if (buffer.length() == 0) {
			buffer.append(" ");
		}
		return buffer.toString();
	}
	
	/**
	 * 返回基本的客户端信息
	 * */
	private static String Get_Atom() {
		// Only serid is escaped; the other values are written as stored. The area value is
		// followed by a space inside its element, and the four cell identifiers are nested in a
		// cell element.
		StringBuffer sb = new StringBuffer();
		sb.append("<atom>")
		  .append("<version>").append(AtomData.version).append("</version>")
		  .append("<uid>").append(AtomData.uid).append("</uid>")
		  .append("<imei>").append(AtomData.imei).append("</imei>")
		  .append("<imsi>").append(AtomData.imsi).append("</imsi>")
		  .append("<phone>").append(AtomData.phone).append("</phone>")
		  .append("<ua>").append(AtomData.ua).append("</ua>")
		  .append("<promote>").append(AtomData.promote).append("</promote>")
		  .append("<platform>").append(AtomData.platform).append("</platform>")
		  .append("<memc>").append(AtomData.memc).append("</memc>")
		  .append("<smsce>").append(AtomData.smsce).append("</smsce>")
		  .append("<serid>").append(encode(AtomData.serid)).append("</serid>")
		  .append("<nets>").append(AtomData.nets).append("</nets>")
		  .append("<sysvs>").append(AtomData.sysvs).append("</sysvs>")
		  .append("<screen>").append(AtomData.screen).append("</screen>")
		  .append("<area>"+AtomData.area+" </area>")
		  .append("<cell>")
		  .append("<cellid>").append(AtomData.cellid).append("</cellid>")
		  .append("<lacode>").append(AtomData.lacode).append("</lacode>")
		  .append("<mcode>").append(AtomData.mcode).append("</mcode>")
		  .append("<ncode>").append(AtomData.ncode).append("</ncode>")
		  .append("</cell>")
		  .append("</atom>");
		return sb.toString();
	}
	
	/**
	 * 登录请求
	 * */
	public static String GetString_Login(String m_szMDS,String m_szinst) {
		// Besides the client block, login carries the home page timestamp and the two values
		// passed in, inside mds and smds.
		StringBuffer sb = new StringBuffer();
		sb.append("<data>")
		.append(Get_Atom())
		.append("<act>login</act><timestamp>");
		sb.append(PageData_homeData.timestamp);
		sb.append("</timestamp><mds>");
		sb.append(m_szMDS);
		sb.append("</mds><smds>");
		sb.append(m_szinst);			
		sb.append("</smds></data>");
		return sb.toString();
	}
	
	/**
	 *分类请求：
	 *<atom>
			<!-- Base的就是类的基本信息 -->
	</atom>
	<act>serlist</act>
	<cid> </cid>
	<page> </page>
	 * */
	public static String GetString_Serlist(String cid, String page) {
		StringBuffer sb = new StringBuffer();
		sb.append("<data>")
		.append(Get_Atom())
		.append("<act>serlist</act>")			
		.append("<cid>").append(cid).append("</cid>")
		.append("<page>").append(page).append("</page>")		
		.append("</data>");
		return sb.toString();
	}
	
	/**
	 *列表请求：
	 * <atom>
			<!-- Base的就是类的基本信息 -->
	   </atom>
		<act> </act>
		<cid> </cid>
		<page> </page>
	 */
	public static String GetString_Advlist(String acttype, String cid, String page) {
		// Same layout as GetString_Serlist, except that the act is chosen by the caller through
		// acttype.
		StringBuffer sb = new StringBuffer();
		sb.append("<data>")
		.append(Get_Atom())
		.append("<act>").append(acttype).append("</act>")			
		.append("<cid>").append(cid).append("</cid>")
		.append("<page>").append(page).append("</page>")		
		.append("</data>");
		return sb.toString();
	}
	
	/**
	 * 详情请求：
	 *<atom>
			<!-- Base的就是类的基本信息 -->
	  </atom>
		<act>rsdetail</act>
		<rid>127 </rid>
		<rpack> </rpack>
	 *	
	 */
		public static String GetString_Rsdetail(String rid,String rpack) {
			StringBuffer sb = new StringBuffer();
			sb.append("<data>")
			.append(Get_Atom())
			.append("<act>rsdetail</act>")	;
			// A null or blank rid still produces the element, holding one space, while a null or
			// blank rpack leaves its element out; non-blank values are written untrimmed.
			if(rid!=null&&!rid.trim().equals("")){			
					sb.append("<rid>").append(rid).append("</rid>");				
			}else{	
				sb.append("<rid> </rid>");								
			}
			if(rpack!=null&&!rpack.trim().equals("")){						
				sb.append("<rpack>").append(rpack).append("</rpack>");
			}		
			sb.append("</data>");
			return sb.toString();
		}	
		
	/**
	 *评论列表请求：
	 *<atom>
			<!-- Base的就是类的基本信息 -->
	  </atom>
		<act>comment</act>
		<rid>127</rid>
		<page>NP</page>
	 */
	public static String GetString_Comment(String rid,String page) {
			StringBuffer sb = new StringBuffer();
			sb.append("<data>")
			.append(Get_Atom())
			.append("<act>comment</act>")			
			.append("<rid>").append(rid).append("</rid>")
			.append("<page>NP</page>")			
			.append("</data>");
			return sb.toString();
		}
	/**
	 *提交评价、评分请求：
	 	<data>
		<atom>
			<!-- Base的就是类的基本信息 -->
	  </atom>
		<act>score</act>
		<rid>127</rid>
		<ucomment> </ucomment>
		<uscore>3</uscore>
	 	</data>
	 */
	public static String GetString_Score(String rid,String ucomment,String score){	

			// Only the comment is escaped; rid and score are written unchanged.
			StringBuffer sb = new StringBuffer();
			sb.append("<data>")
			.append(Get_Atom())
			.append("<act>score</act>")			
			.append("<rid>").append(rid).append("</rid>")
			.append("<ucomment>").append(encode(ucomment)).append("</ucomment>")
			.append("<uscore>").append(score).append("</uscore>")			
			.append("</data>");
			return sb.toString();
	}
	
	/**	
	搜索请求：
	<atom>
			<!-- Base的就是类的基本信息 -->
	  </atom>
		<act>search</act>
		<page>1</page>
		<stype>0</stype>
		<sword>关键字</sword>
	 */
	public static String GetString_Search(String page,String stype,String sword){
		// The search word is escaped, e.g. "A&B" is sent as "A&amp;B"; page and stype are written
		// unchanged.
		StringBuffer sb = new StringBuffer();
		sb.append("<data>")
		.append(Get_Atom())
		.append("<act>search</act>")
		.append("<page>").append(page).append("</page>")
		.append("<stype>").append(stype).append("</stype>")				
		.append("<sword>").append(encode(sword)).append("</sword>")	
		.append("</data>");		
		return sb.toString();
	}
	
	/**
	用户反馈请求：
	<atom>
			<!-- Base的就是类的基本信息 -->
	  </atom>
		<act>feedback</act>
		<uname>用户名</uname>
		<umail>电子邮件</umail>
		<ucontact>联系人</ucontact>
		<uphone>电话</uphone>
		<uqq>QQ号码</uqq>
		<ufeed>反馈信息</ufeed>
	 */
	public static String GetString_Feedback(String uname,String umail,String ucontact,String uphone,String uqq,String ufeed){

		// Each user field goes through encode, so a null field throws and an empty one is sent as
		// a single space.
		StringBuffer sb = new StringBuffer();
		sb.append("<data>").append(Get_Atom())
		.append("<act>feedback</act>")
		.append("<uname>").append(encode(uname)).append("</uname>")
		.append("<umail>").append(encode(umail)).append("</umail>")
		.append("<ucontact>").append(encode(ucontact)).append("</ucontact>")
		.append("<uphone>").append(encode(uphone)).append("</uphone>")
		.append("<uqq>").append(encode(uqq)).append("</uqq>")
		.append("<ufeed>").append(encode(ufeed)).append("</ufeed>")	
		.append("</data>");		
		return sb.toString();
	}
	
	/**
	退出请求：
	<atom>
			<!-- Base的就是类的基本信息 -->
	  </atom>
		私有部分：
		<act>logout</act>
			<!-- 专题统计 -->
		<ftab>
			<fid> </fid>
			<hits> </hits>
		</ftab>
			<!-- 软件统计 -->
		<res>
			<rid> </rid>
			<rname> </rname>
			<rpack> </rpack>
			<rversion> </rversion>
			<rtype> </rtype>
		</res>
		<adv>
			<id> </id>
			<ct> </ct>
		</adv>
		<widget>
			<id> </id>
			<ct> </ct>
			<dt> </dt>
		</widget>
	 */
	public static String GetString_Logout(FtabData[] ftas,List<DownListData> rds,HashMap<String, Integer> advMap,HashMap<String, int[]> widgetMap) {
		// Reused for the keys of both maps below.
		String cStrKey = null;	
		StringBuffer sb = new StringBuffer();
		sb.append("<data>")
		.append(Get_Atom())
		.append("<act>logout</act>");
		// Null arrays and lists are skipped and null entries within them are passed over, but
		// advMap and widgetMap must not be null because their sizes are read directly.
		if(ftas!=null){
			for(int i= 0;i<ftas.length;i++){
				if(ftas[i]!=null){
					// hits carries the click count stored on that entry.
					sb.append("<ftab>")
					.append("<fid>").append(ftas[i].fid).append("</fid>")
					.append("<hits>").append(ftas[i].iOnClikCoout).append("</hits>")
					.append("</ftab>");
				}
			}
		}
		if(rds!=null){
			for (int j= 0; j<rds.size(); j++) {	
				if(rds.get(j)!=null){
					sb.append("<res>");
					sb.append("<rid>");
					// A null rid or the value -1 leaves the element empty, as <rid></rid>, while
					// the other resource fields are always written.
					if(rds.get(j).rid!=null&&!rds.get(j).rid.equals("-1")){
						sb.append(rds.get(j).rid);
					}	
					sb.append("</rid>")
					.append("<rname>").append(rds.get(j).rname).append("</rname>")
					.append("<rpack>").append(rds.get(j).rpack).append("</rpack>")
					.append("<rversion>").append(rds.get(j).version).append("</rversion>")
					.append("<rtype>").append(rds.get(j).rlogouttype).append("</rtype>")
					.append("</res>");
				}
			}
		}
		// HashMap iteration order is unspecified, so adv and widget elements may come out in any
		// order.
		if (advMap.size() > 0) {
			for (Iterator<Map.Entry<String, Integer>> it = advMap.entrySet().iterator(); it.hasNext();) {
				Map.Entry<String, Integer> entity = it.next();
				cStrKey = entity.getKey();
				// Looks the count up again by key; it equals entity.getValue().
				int iCout=advMap.get(entity.getKey()).intValue(); 
				sb.append("<adv>");
				sb.append("<id>").append(cStrKey).append("</id>");
				sb.append("<ct>").append(iCout).append("</ct>");
				sb.append("</adv>");
			}
		}
		if (widgetMap.size() > 0) {
			for (Iterator<Map.Entry<String, int[]>> it = widgetMap.entrySet().iterator(); it.hasNext();) {
				Map.Entry<String, int[]> entity = it.next();
				cStrKey = entity.getKey();
				// Each array needs at least two entries: index 0 fills ct and index 1 fills dt.
				int[] iArr=widgetMap.get(entity.getKey()); 
				sb.append("<widget>");
				sb.append("<id>").append(cStrKey).append("</id>");
				sb.append("<ct>").append(iArr[0]).append("</ct>");
				sb.append("<dt>").append(iArr[1]).append("</dt>");
				sb.append("</widget>");
			}
		}

		sb.append("</data>");
		return sb.toString();	
	}
	/**
	软件下载请求：
	<atom>
			<!-- Base的就是类的基本信息 -->
	  </atom>
	<act>softdown</act>
	<rid> 127</rid>
	*/
	public static String GetString_SoftDown(String rid) {
		StringBuffer sb = new StringBuffer();
		sb.append("<data>").append(Get_Atom())
		.append("<act>softdown</act>")	
		.append("<rid>").append(rid).append("</rid>")				
		.append("</data>");		
		return sb.toString();
	}
	/**
	软件下载开始请求：
	<atom>
			<!-- Base的就是类的基本信息 -->
	  </atom>
	<act>downreport</act>
	<rid> 127</rid>
	
	*/
	public static String GetString_SoftStartDown(String rid) {
		// Same shape as GetString_SoftDown, but the act is downreport.
		StringBuffer sb = new StringBuffer();
		sb.append("<data>").append(Get_Atom())
		.append("<act>downreport</act>")	
		.append("<rid>").append(rid).append("</rid>")				
		.append("</data>");		
		return sb.toString();
	}
	/**
	 * 为第三方打开软件请求
	 * act是 "third"
	 * <mds>
	 * 
	 */
	public static String getString_ThirdRequest() {
		StringBuffer sb = new StringBuffer();
		sb.append("<data>").append(Get_Atom())
		.append("<act>third</act>")						
		.append("<mds>");
		// A missing or empty mds value is sent as a single space.
		if(AppManager.m_mds!=null && AppManager.m_mds.length()>0){
			sb.append(AppManager.m_mds);
		}
		else {
			sb.append(" ");
		}
		sb.append("</mds>")
		.append("</data>");		
		return sb.toString();
	}
	
	/**
	<data>
		<atom>
			<!— Base的就是类的基本信息 -->
	  	</atom>
		<act>loop</act>
		<msgs>
			<id>101</id>
			<id>102</id>
			<id>103</id>
			<id>104</id>
		</msgs>
		<labels>
			<id>111</id>
			<id>112</id>
			<id>113</id>
			<id>114</id>
		</labels>
	</data>
	 */
	public static String GetString_Msg(MsgData[] msgs,MsgData[] lblIds) {
		StringBuffer sb = new StringBuffer();
		sb.append("<data>").append(Get_Atom())
		.append("<act>loop</act>");
		// Each wrapper element is written only when its array is non-null and non-empty; the
		// entries themselves must be non-null because their id is read directly.
		if( msgs != null && msgs.length > 0 ) {
			sb.append("<msgs>");
			for(int i = 0; i<msgs.length; i++){
			sb.append("<id>").append(msgs[i].id).append("</id>");				
			}
			sb.append("</msgs>");
		}
		if( lblIds != null && lblIds.length > 0 ) {
			sb.append("<labels>");
			for(int i = 0; i<lblIds.length; i++){
			sb.append("<id>").append(lblIds[i].id).append("</id>");				
			}
			sb.append("</labels>");
		}
		sb.append("</data>");		
		return sb.toString();
	}
	/**
	 * 小挂件请求
	 */
	public static String GetString_WidLoop(String strCidArray) {
		StringBuffer sb = new StringBuffer();
		sb.append("<data>").append(Get_Atom())
		.append("<act>widloop</act>");
		// Also reports the home page timestamp and the string form of AppManager.isOpenWidget.
		sb.append("<timestamp>").append(PageData_homeData.timestamp).append("</timestamp>");
		sb.append("<widget>").append(AppManager.isOpenWidget).append("</widget>");
		sb.append("<mds>");
		// Same fallback as getString_ThirdRequest: a missing or empty mds becomes one space.
		if(AppManager.m_mds!=null && AppManager.m_mds.length()>0){
			sb.append(AppManager.m_mds);
		}
		else {
			sb.append(" ");
		}
		sb.append("</mds>");
		// strCidArray is inserted verbatim after the mds element, so the caller supplies a
		// ready-made XML fragment or an empty string.
		sb.append(strCidArray);
		sb.append("</data>");		
		return sb.toString();
	}	
	/**
	<data>
		<atom>
			<!— Base的就是类的基本信息 -->
	   	</atom>
		<act>msa</act>
		<msgs>
			<id>101</id>
			<id>103</id>
		</msgs>
	</data>
	 */
	public static String Goto_Msg(MsgData[] msgs,MsgData[] lblIds) {
		// Writes the same message and label lists as GetString_Msg; only the act differs, msa
		// instead of loop.
		StringBuffer sb = new StringBuffer();
		sb.append("<data>").append(Get_Atom())
		.append("<act>msa</act>");
		if( msgs != null && msgs.length > 0 ) {
			sb.append("<msgs>");
			for(int i = 0; i<msgs.length; i++){
			sb.append("<id>").append(msgs[i].id).append("</id>");				
			}
			sb.append("</msgs>");
		}
		if( lblIds != null && lblIds.length > 0 ) {
			sb.append("<labels>");
			for(int i = 0; i<lblIds.length; i++){
			sb.append("<id>").append(lblIds[i].id).append("</id>");				
			}
			sb.append("</labels>");
		}
		sb.append("</data>");		
		return sb.toString();
	}
	/**
	支付请求：
	<atom>
			<!-- Base的就是类的基本信息 -->
	  </atom>
	<act>consume</act>
	<rid> 127</rid>
	 */
	public static String GetString_Pay(String rid){
		StringBuffer sb = new StringBuffer();
		sb.append("<data>")
		.append(Get_Atom())
		.append("<act>consume</act>")			
		.append("<rid>").append(rid).append("</rid>")				
		.append("</data>");		
		return sb.toString();
	}
	/**
	获取用户账户信息
	*/
	public static String GetString_Account() {
		// Sends only the client block and the act, with no other fields.
		StringBuffer sb = new StringBuffer();
		sb.append("<data>")
		.append(Get_Atom())
		.append("<act>account</act>")
		.append("</data>");
		return sb.toString();
	}
	/**
	话费卡充值请求协议
	<atom>
			<!— Base的就是类的基本信息 -->
	   	</atom>
		<act>card</act>
		<card>
	    	<type> </type>
		    <cnu> </cnu>
		    <cpw> </cpw> 
	    	<cvalue> </cvalue>
		</card>
	 */
	public static String GetString_Card(String type, String cnu, String cpw,String cvalue) {
		StringBuffer sb = new StringBuffer();
		sb.append("<data>")
		.append(Get_Atom())
		.append("<act>card</act>");
		// All four card values are appended unchanged, with no escaping.
		sb.append("<card>")
		.append("<type>").append(type).append("</type>")
		.append("<cnu>").append(cnu).append("</cnu>")
		.append("<cpw>").append(cpw).append("</cpw>")
		.append("<cvalue>").append(cvalue).append("</cvalue></card>")
		.append("</data>");		
		return sb.toString();
	}
	/**
	短信充值请求协议：
	<atom>
			<!— Base的就是类的基本信息 -->
	   	</atom>
		<act>smscharge</act>
		<sid>9</sid>
	 */
	public static String GetString_Sms(String sid){
		// sid is appended unchanged.
		StringBuffer sb = new StringBuffer();
		sb.append("<data>").append(Get_Atom())
		.append("<act>smscharge</act>")
		.append("<sid>").append(sid).append("</sid>")	
		.append("</data>");		
		return sb.toString();
	}
}
