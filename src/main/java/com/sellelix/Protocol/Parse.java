/*
 * Turns XML responses from the server, and a local config stream, into app state: the public entry
 * points return built objects, lists or positional Object arrays, and most of them also write
 * straight into static fields of ConfigData, AtomData, PageData and UserData. Each entry point
 * wraps the stream in an XmlV cursor, then walks events until the closing data or config tag or
 * the end of the document, dispatching on start-tag names to private sub-parsers. Most sub-parsers
 * are entered on their own start tag and consume events up to their matching end tag, leaving the
 * cursor there so the caller's trailing next() steps past it. Leaf values are read by advancing
 * one event onto the text and calling getText. Errors are caught and logged, or swallowed, at each
 * nesting level, so bad input usually yields partly filled results rather than an exception
 * reaching the caller.
 */
package com.sellelix.Protocol;

import android.os.Environment;
import android.util.Log;

import com.sellelix.Common.ManagerUtil;
import com.sellelix.Data.AdvData;
import com.sellelix.Data.ApkInfoData;
import com.sellelix.Data.AtomData;
import com.sellelix.Data.ConfigData;
import com.sellelix.Data.DetailData;
import com.sellelix.Data.ManagerData;
import com.sellelix.Data.MessageData;
import com.sellelix.Data.MsaData;
import com.sellelix.Data.MyScoreDetailData;
import com.sellelix.Data.OrderdetailData;
import com.sellelix.Data.PageData;
import com.sellelix.Data.ProductData;
import com.sellelix.Data.ReportItemData;
import com.sellelix.Data.RuleData;
import com.sellelix.Data.ScoreProductData;
import com.sellelix.Data.TabData;
import com.sellelix.Data.UserData;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * XML数据的解析
 */
public class Parse {
	/**
	 * Log tag used by most error logs here; several sub-parsers log under their startTag argument
	 * instead.
	 */
	private static final String  tag = "Parse";
	
	/**
	 * 获取配置信息
	 * @param in
	 */
	public static void Config(InputStream in) {
		XmlV xv = null;
		// If the cursor cannot be built, xv stays null and the method does nothing, so every
		// config field keeps its previous value.
		try {xv = new XmlV(in);} catch (Exception e) {xv = null;}
		if (xv != null) {
			try {// config
				// The loop stops at the closing config tag or the document end. Each recognised
				// leaf writes its text straight into a static field, so a tag that appears twice
				// leaves the last value, and unlisted tags are passed over by the trailing next().
				while (!(xv.getType() == XmlPullParser.END_DOCUMENT
					|| (xv.getType() == XmlPullParser.END_TAG && xv.getName().equals("config")))) {
					// Text, whitespace and end-tag events are skipped here, so the name
					// comparisons below only ever see start tags; this guard recurs in every loop
					// of the class.
					if (xv.getType() != XmlPullParser.START_TAG) { xv.next(); continue; }
					// Leaf pattern used throughout: next() moves from the start tag onto its text
					// event, getText reads it, and the shared next() at the loop bottom then steps
					// onto the leaf's end tag.
					if (xv.getName().equals("debug")) {xv.next(); ConfigData.debug = xv.getText();}
					else if (xv.getName().equals("server")) {xv.next(); ConfigData.server = xv.getText();}
					else if (xv.getName().equals("promote")) {xv.next(); AtomData.promote = xv.getText();}
					else if (xv.getName().equals("platform")) {xv.next(); AtomData.platform = xv.getText();}
					else if (xv.getName().equals("ua")) {xv.next(); AtomData.checkua = xv.getText();}
					else if (xv.getName().equals("language")) {xv.next(); AtomData.language = xv.getText();}
					xv.next();
				}
                // sdcardpath is set only when the loop finished without an exception. A mounted
                // external storage gives its directory as a string (concatenating with "" calls
                // toString); otherwise the field is cleared.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    ConfigData.sdcardpath = Environment.getExternalStorageDirectory() + "";
                } else {
                    ConfigData.sdcardpath = "";
                }
			} catch (Exception e) {Log.e(tag, "Config:"+e.getMessage());}
		}
	}
	
	/**
	 * 返回网络请求的方法
	 * @param in
	 * @return
	 */
	public static String Action(InputStream in) {
		XmlV xv = null;
		try {xv = new XmlV(in);} catch (Exception e) {xv = null;}
		// Null signals that the stream could not be wrapped at all.
		if (xv == null) return null;
		String act = null;
		try {// data
			while (!(xv.getType() == XmlPullParser.END_DOCUMENT
				|| (xv.getType() == XmlPullParser.END_TAG && xv.getName().equals("data")))) {
				if (xv.getType() != XmlPullParser.START_TAG) { xv.next(); continue; }
				// When act appears more than once, the last value wins; an exception discards any
				// value read so far and null is returned.
				if (xv.getName().equals("act")) { xv.next(); act = xv.getText(); }
				xv.next();
			}
		} catch (Exception e) {Log.e(tag, "Action:"+e.getMessage()); act = null;}
		return act;
	}
	
	/**
	 * 登录解析
	 * @param in
	 * @return
	 */
	public static ArrayList<TabData> Login(InputStream in) {
		XmlV xv = null;
		try {xv = new XmlV(in);} catch (Exception e) {xv = null;}
		// Null is returned only when the cursor cannot be built; after that a list, possibly
		// empty, comes back even if parsing stops midway.
		if (xv == null) {
			return null;
		}
		ArrayList<TabData> tabList = new ArrayList<TabData>();
		// Every sword text is followed by a comma, so words a and b build "a,b,"; the trailing
		// comma is cut after the loop.
		StringBuffer sb = new StringBuffer();
		try {// data
			while (!(xv.getType() == XmlPullParser.END_DOCUMENT
				|| (xv.getType() == XmlPullParser.END_TAG && xv.getName().equals("data")))) {
				if (xv.getType() != XmlPullParser.START_TAG) { xv.next(); continue; }
				// atom is read with flag false, so a score block inside it requests refresh 7
				// only. The search tab is appended when seen; each ftab appends its ctab children
				// during its own parse and is appended itself afterwards, so ftab F with children
				// c1 and c2 gives [c1, c2, F].
				if (xv.getName().equals("atom")) {AtomData(xv, false);} 
				else if (xv.getName().equals("update")) {UpData(xv);}
				else if (xv.getName().equals("timestamp")) {xv.next(); ConfigData.timestamp = xv.getText();}
				else if (xv.getName().equals("mds")) {xv.next(); ConfigData.mds = xv.getText();}
				else if (xv.getName().equals("search")) {tabList.add(Search(xv));}//刷新搜索tab
				else if (xv.getName().equals("smds")) {xv.next(); ConfigData.smds = xv.getText();}
				else if (xv.getName().equals("sword")) {xv.next(); sb.append(xv.getText()); sb.append(",");}
				else if (xv.getName().equals("help")) {xv.next(); PageData.helpUrl = xv.getText();}
				else if (xv.getName().equals("about")) {xv.next(); PageData.aboutUrl = xv.getText();}
				else if (xv.getName().equals("ftab")) {tabList.add(Ftab(xv, tabList));}
				else if (xv.getName().equals("nominate")) {Parse_NominateData(xv);}
				else if (xv.getName().equals("messages")) {
					// Parse_Messages returns the last msg inside messages, or null when there is
					// none, in which case the previously stored message is kept.
					MessageData msg = Parse_Messages(xv, "login");
					if (msg != null) {
						PageData.mMessage = msg;
					}
				}
				xv.next();
			}
		} catch (Exception e) {
			Log.e(tag, "Login:"+e.getMessage());
			e.printStackTrace();
		}
		// PageData.sword is replaced only when at least one sword was seen; with none it keeps its
		// earlier value.
		if (sb.length() > 0) {
			sb.deleteCharAt(sb.length()-1);
			PageData.sword = sb.toString();
		}
		return tabList;
	}
	
	/**
	 * 解析消息列表
	 * @param xv
	 * @param from 页面来源
	 */
	private static MessageData Parse_Messages(XmlV xv, String from) {
		// Each msg overwrites the local variable, so only the last message is returned, tagged
		// with the caller's page source in msgFrom. Login enters on the messages start tag and
		// Parse_WidLoop one event after it; both ways end at the closing messages tag.
		MessageData msg = null;
		try {
			while (!(xv.getType() == XmlPullParser.END_DOCUMENT
					|| (xv.getType() == XmlPullParser.END_TAG && xv.getName().equals("messages")))) {
				if (xv.getType() != XmlPullParser.START_TAG) { xv.next(); continue; }
				if (xv.getName().equals("msg")) {
					msg = Parse_Message(xv);
					msg.msgFrom = from;
					Log.d("TAG",msg.toString());
				}
				xv.next();
			}
		} catch (Exception e) {
			Log.e(tag, "UpData:"+e.getMessage());
			e.printStackTrace();
		}
		return msg;
	}

	/**
	 * 解析消息
	 * @param xv
	 * @return
	 */
	private static MessageData Parse_Message(XmlV xv) {
		// Fills a fresh MessageData from the leaves of one msg until its closing tag. For res, the
		// cursor is moved off the res start tag and Parse_ProductData reads up to the closing res,
		// so the nested product leaves never reach this loop.
		MessageData msg = new MessageData();
		try {
			while (!(xv.getType() == XmlPullParser.END_DOCUMENT
					|| (xv.getType() == XmlPullParser.END_TAG && xv.getName().equals("msg")))) {
				if (xv.getType() != XmlPullParser.START_TAG) { xv.next(); continue; }
				if (xv.getName().equals("id")) {xv.next(); msg.id = xv.getText();}
				else if (xv.getName().equals("name")) {xv.next(); msg.name = xv.getText();}
				else if (xv.getName().equals("content")) {xv.next(); msg.content = xv.getText();}
				else if (xv.getName().equals("type")) {xv.next(); msg.type = xv.getText();}
				else if (xv.getName().equals("value")) {xv.next(); msg.value = xv.getText();}
				else if (xv.getName().equals("param")) {xv.next(); msg.param = xv.getText();}
				else if (xv.getName().equals("icon")) {xv.next(); msg.icon = xv.getText();}
				else if (xv.getName().equals("buttonname")) {xv.next(); msg.buttonName = xv.getText();}
				else if (xv.getName().equals("statisticparam")) {xv.next(); msg.statisticparam = xv.getText();}
				else if (xv.getName().equals("res")) {xv.next(); msg.res = Parse_ProductData(xv);}
				xv.next();
			}
		} catch (Exception e) {
			Log.e(tag, "UpData:"+e.getMessage());
			e.printStackTrace();
		}
		return msg;
	}
	
	/**
	 * 消息附带的资源
	 * @param xv
	 * @return
	 */
	private static ProductData Parse_ProductData(XmlV xv){
		// Maps res children onto ProductData: rsize goes into strMade, vc into the version name
		// and rversion into the integer version code. A non-numeric rversion makes parseInt throw;
		// the catch logs it and the fields read before it are kept.
		ProductData productData = new ProductData();
		try {
			while (!(xv.getType() == XmlPullParser.END_DOCUMENT
					|| (xv.getType() == XmlPullParser.END_TAG && xv.getName().equals("res")))) {
				if (xv.getType() != XmlPullParser.START_TAG) { xv.next(); continue; }
				if (xv.getName().equals("rid")) {xv.next(); productData.strId = xv.getText();}
				else if (xv.getName().equals("rname")) {xv.next(); productData.strName = xv.getText();}
				else if (xv.getName().equals("rsize")) {xv.next(); productData.strMade = xv.getText();}
				else if (xv.getName().equals("ricon")) {xv.next(); productData.strIconUrl = xv.getText();}
				else if (xv.getName().equals("rpack")) {xv.next(); productData.strPackageName = xv.getText();}
				else if (xv.getName().equals("vc")) {xv.next(); productData.strVersionName = xv.getText();}
				else if (xv.getName().equals("rversion")) {xv.next(); productData.iVersionCode = Integer.parseInt(xv.getText());}
				else if (xv.getName().equals("rurls")) {xv.next(); productData.strDownloadUrl = xv.getText();}
				xv.next();
			}
		} catch (Exception e) {
			Log.e(tag, "ProductData:"+e.getMessage());
			e.printStackTrace();
		}
		return productData;
	}
	
	/**
	 * Writes atom leaves into static AtomData fields. flag is only forwarded to Parse_scoreList,
	 * where true adds refresh 8 to the refresh 7 it always requests; Login and the offline loop
	 * pass false, every other caller in this class passes true.
	 */
	private static void AtomData(XmlV xv, boolean flag) {
		try {// atom
			while (!(xv.getType() == XmlPullParser.END_DOCUMENT
				|| (xv.getType() == XmlPullParser.END_TAG && xv.getName().equals("atom")))) {
				if (xv.getType() != XmlPullParser.START_TAG) { xv.next(); continue; }
				if (xv.getName().equals("uid")) {xv.next(); AtomData.uid = xv.getText();}
				else if (xv.getName().equals("state")) {xv.next(); AtomData.state = xv.getText();}
				else if (xv.getName().equals("area")) {xv.next(); AtomData.area = xv.getText();}
				else if (xv.getName().equals("memc")) {xv.next(); AtomData.memc = xv.getText();}
				else if (xv.getName().equals("type")) { xv.next(); AtomData.type = xv.getText(); }
				else if (xv.getName().equals("link")) {xv.next(); AtomData.link = xv.getText();}
				else if (xv.getName().equals("content")) {xv.next(); AtomData.content = xv.getText();}
				else if (xv.getName().equals("score")){ Parse_scoreList(xv,flag);}
				xv.next();
			}
		} catch (Exception e) {
			Log.e(tag, "AtomData:"+e.getMessage());
			e.printStackTrace();}
		
	}
	
	private static void UpData(XmlV xv) {
		try {// update
			while (!(xv.getType() == XmlPullParser.END_DOCUMENT
				|| (xv.getType() == XmlPullParser.END_TAG && xv.getName().equals("update")))) {
				if (xv.getType() != XmlPullParser.START_TAG) { xv.next(); continue; }
				// force is true only for the exact text F; any other text sets it false.
				if (xv.getName().equals("force")) { xv.next(); PageData.updateForce = (xv.getText().equals("F")); }
				else if (xv.getName().equals("instruction")) { xv.next(); PageData.updateInstruction = xv.getText(); }
				else if (xv.getName().equals("url")) { xv.next(); PageData.updateUrl = xv.getText(); PageData.updateProgress = 1;PageData.hasUpdate = true;}
				xv.next();
			}
		} catch (Exception e) {
			Log.e(tag, "UpData:"+e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * 刷新搜索tab
	 * @param xv
	 * @return
	 */
	private static TabData Search(XmlV xv) {
		// Builds the search tab from sname and stype only.
		TabData td = new TabData();
		try {// search
			while (!(xv.getType() == XmlPullParser.END_DOCUMENT
				|| (xv.getType() == XmlPullParser.END_TAG && xv.getName().equals("search")))) {
				if (xv.getType() != XmlPullParser.START_TAG) { xv.next(); continue; }
				if (xv.getName().equals("sname")) {xv.next(); td.name = xv.getText();}
				else if (xv.getName().equals("stype")) {xv.next(); td.type = xv.getText();}
				xv.next();
			}
		} catch (Exception e) {
			Log.e(tag, "Search:"+e.getMessage());
			e.printStackTrace();
		}
		// id and tag are fixed after the loop, so the search tab carries them even when parsing
		// stopped early.
		td.id = "100000000000";
		td.tag = "search";
		return td;
	}

	/**
	 * ftab; 子菜单加入tdl
	 * @param xv
	 * @return
	 */
	private static TabData Ftab(XmlV xv, ArrayList<TabData> tdl){
		// The ftab tab is returned to Login, which appends it after the children this method
		// already put into tdl.
		TabData td = new TabData();
		try {// ftab
			while (!(xv.getType() == XmlPullParser.END_DOCUMENT
				|| (xv.getType() == XmlPullParser.END_TAG && xv.getName().equals("ftab")))) {
				if (xv.getType() != XmlPullParser.START_TAG) { xv.next(); continue; }
				if (xv.getName().equals("fid")) {xv.next(); td.id = xv.getText();}
				else if (xv.getName().equals("ftype")) {xv.next(); td.type = xv.getText();}
				else if (xv.getName().equals("ficon")) {xv.next(); td.icon = xv.getText();}
				else if (xv.getName().equals("ctab")) {TabData ctdl = Ctab(xv);ctdl.parentId = td.id;tdl.add(ctdl);}
				xv.next();
			}
		} catch (Exception e) {
			Log.e(tag, "Ftab:"+e.getMessage());
			e.printStackTrace();
		}
		// The returned top-level tab is marked with tag ftab and parentId "0", distinguishing it
		// from the ctab entries in the same list.
		td.tag = "ftab";
		td.parentId = "0";
		return td;
	}
	
	/**
	 * 子菜单
	 * @param xv
	 * @return
	 */
	private static TabData Ctab(XmlV xv) {
		// Reads one ctab's cid, cname and cmds; parentId is left for Ftab to set.
		TabData td = new TabData();
		try {// ctab
			while (!(xv.getType() == XmlPullParser.END_DOCUMENT
				|| (xv.getType() == XmlPullParser.END_TAG && xv.getName().equals("ctab")))) {
				if (xv.getType() != XmlPullParser.START_TAG) { xv.next(); continue; }
				if (xv.getName().equals("cid")) {xv.next(); td.id = xv.getText();}
				else if (xv.getName().equals("cname")) {xv.next(); td.name = xv.getText();}
				else if (xv.getName().equals("cmds")) {xv.next(); td.mds = xv.getText();}
				xv.next();
			}
		} catch (Exception e) {
			Log.e(tag, "Ctab:"+e.getMessage());
			e.printStackTrace();
		}
		td.tag = "ctab";
		return td;
	}

	public static ArrayList<MsaData> MsaList(InputStream in, ArrayList<MsaData> rlist) {
		// Returns the msg entries in document order, and an empty list rather than null when the
		// stream cannot be wrapped. Ids listed under msgs go into the caller's rlist instead,
		// which must be non-null and is appended to, not cleared.
		ArrayList<MsaData> list = new ArrayList<MsaData>();
		XmlV xv = null;
		try {xv = new XmlV(in);} catch (Exception e) {xv = null;}
		if (xv == null) return list;
		try {// data
			while (!(xv.getType() == XmlPullParser.END_DOCUMENT
				|| (xv.getType() == XmlPullParser.END_TAG && xv.getName().equals("data")))) {
				if (xv.getType() != XmlPullParser.START_TAG) { xv.next(); continue; }
				if (xv.getName().equals("atom")) { AtomData(xv, true); }
				else if (xv.getName().equals("msg")) { list.add( MsaData(xv, "msg") ); }
				else if (xv.getName().equals("msgs")) { MsaList(xv, rlist); }
				xv.next();
			}
		} catch (Exception e) {
			Log.e(tag, "MsaData:"+e.getMessage());
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * msgs - id
	 * @param xv
	 * @param rlist
	 */
	private static void MsaList(XmlV xv, ArrayList<MsaData> rlist){
		// Each id child is handed to MsaData with end tag id: it reads the text and stops at the
		// closing id, so two ids 7 and 9 append two entries carrying only strId.
		try {// msgs
			while (!(xv.getType() == XmlPullParser.END_DOCUMENT
				|| (xv.getType() == XmlPullParser.END_TAG && xv.getName().equals("msgs")))) {
				if (xv.getType() != XmlPullParser.START_TAG) { xv.next(); continue; }
				if (xv.getName().equals("id")) { rlist.add( MsaData(xv, "id") ); }
			xv.next();
			}
		} catch (Exception e) {
			Log.e(tag, "MsaData:"+e.getMessage());
			e.printStackTrace();
		}
	}

	private static MsaData MsaData(XmlV xv, String startTag) {
		// Reads msg-style leaves until the closing startTag. Called with id on the id start tag,
		// the id branch reads the text and the next event is the closing id, which ends the loop
		// at once.
		MsaData msa = new MsaData();
		try {// msg
			while (!(xv.getType() == XmlPullParser.END_DOCUMENT
				|| (xv.getType() == XmlPullParser.END_TAG && xv.getName().equals(startTag)))) {
				if (xv.getType() != XmlPullParser.START_TAG) { xv.next(); continue; }
				if (xv.getName().equals("id")) { xv.next(); msa.strId = xv.getText(); }
				else if (xv.getName().equals("name")) { xv.next(); msa.strName = xv.getText(); }
				else if (xv.getName().equals("content")) { xv.next(); msa.strContent = xv.getText(); }
				else if (xv.getName().equals("type")) { xv.next(); msa.strType = xv.getText(); }
				else if (xv.getName().equals("url")) { xv.next(); msa.strUrl = xv.getText(); }
				else if (xv.getName().equals("icon")) { xv.next(); msa.strIcon = xv.getText(); }
				xv.next();
			}
		} catch (Exception e) {
			Log.e(startTag, "MsaData:"+e.getMessage());
			e.printStackTrace();
		}
		return msa;
	}
	
	/**
	 * 返回数据列表
	 * @param in
	 * @param advList
	 * @return tpage & page & list
	 */
	public static Object[] ResList(InputStream in, ArrayList<AdvData> advList) {
		XmlV xv = null;
		try {xv = new XmlV(in);} catch (Exception e) {xv = null;}
		// Null means the stream could not be wrapped; a parse failure later still returns the
		// three-slot array.
		if (xv == null) return null;
		ArrayList<ProductData> rlist = new ArrayList<ProductData>(10);
		// ctpage/cpage and stpage/spage both feed tpage and page, the later one winning.
		// Non-numeric text makes parseInt throw and parsing ends with what was read; both default
		// to 0.
		int tpage = 0, page = 0;
		try {// data
			while (!(xv.getType() == XmlPullParser.END_DOCUMENT
				|| (xv.getType() == XmlPullParser.END_TAG && xv.getName().equals("data")))) {
				if (xv.getType() != XmlPullParser.START_TAG) { xv.next(); continue; }
				// res, advs and sort items share rlist in document order; advt entries go to the
				// caller's advList instead, which must be non-null.
				if (xv.getName().equals("atom")) { AtomData(xv, true); }
				else if (xv.getName().equals("res")) { rlist.add(ProductData(xv, "res", null)); }
				else if (xv.getName().equals("advs")) { rlist.add(AdvData(xv, "advs")); }
				else if (xv.getName().equals("sort")) { rlist.add(AdvData(xv, "sort")); }
				else if (xv.getName().equals("advt")) { AdvtData(xv, advList, "advt"); }
				else if (xv.getName().equals("ctpage")) { xv.next(); tpage = Integer.parseInt(xv.getText().trim());}
				else if (xv.getName().equals("cpage")) { xv.next(); page = Integer.parseInt(xv.getText().trim());}
				else if (xv.getName().equals("stpage")) { xv.next(); tpage = Integer.parseInt(xv.getText().trim());}
				else if (xv.getName().equals("spage")) { xv.next(); page = Integer.parseInt(xv.getText().trim());}
				xv.next();
			}
		} catch (Exception e) {
			Log.e(tag, "ResList:"+e.getMessage());
			e.printStackTrace();
		}
		// A footer item of layout type 5 is appended on the last page of a long list: tpage 7 and
		// page 7 add it, while page 3 of 3, or an empty list, do not.
		if(rlist.size()>0 && page==tpage && page > 5){
			ProductData d = new ProductData();
			d.iLayoutType = 5;
			rlist.add(d);
		}
		// tpage and page are autoboxed to Integer and the slots are read by position: total pages,
		// current page, items.
		return new Object[] {tpage, page, rlist};
	}

	/**
	 * 返回积分中心列表
	 * @param in
	 * @return tpage & page & list
	 */
	public static Object[] MyScoreList(InputStream in) {
		XmlV xv = null;
		try {xv = new XmlV(in);} catch (Exception e) {xv = null;}
		if (xv == null) return null;
		ArrayList<ProductData> rlist = new ArrayList<ProductData>(10);
		int tpage = 0, page = 0;
		try {// data
			while (!(xv.getType() == XmlPullParser.END_DOCUMENT
				|| (xv.getType() == XmlPullParser.END_TAG && xv.getName().equals("data")))) {
				if (xv.getType() != XmlPullParser.START_TAG) { xv.next(); continue; }
				// Each product becomes a ProductData through ScoreProductData; userinfo writes
				// static UserData fields and adds nothing to the list.
				if (xv.getName().equals("atom")) { AtomData(xv, true); }
				else if (xv.getName().equals("product")) { rlist.add(ScoreProductData(xv, "product", null)); }
				else if (xv.getName().equals("userinfo")) { Parse_UserInfo(xv); }
				else if (xv.getName().equals("totalpage")) { xv.next(); tpage = Integer.parseInt(xv.getText().trim());}
				else if (xv.getName().equals("currentpage")) { xv.next(); page = Integer.parseInt(xv.getText().trim());}
				xv.next();
			}
		} catch (Exception e) {
			Log.e(tag, "MyScoreList:"+e.getMessage());
			e.printStackTrace();
		}
		ArrayList<ProductData> newlist = new ArrayList<ProductData>();
		// Page 1 gets a leading header item of layout type 8 before the product rows.
		if(page == 1){
			ProductData d = new ProductData();
			d.iLayoutType = 8;
			newlist.add(d);
		}
		// 两个商品合为一行
		for(int i = 0 ; i < rlist.size() ; i++){
			ProductData d = rlist.get(i);
			d.iLayoutType = 7;
			try{
			d.rightProductData = rlist.get(++i);
			}catch(Exception e){}
			newlist.add(d);
		}
		return new Object[] {tpage, page, newlist};
	}
	
	private static ProductData Parse_scoreList(XmlV xv,boolean flag) {
		// Stores total and current score in static UserData and hands each scoretoast to
		// Parse_score.
		ProductData productData = new ProductData();
		productData.iLayoutType = 8;
		try {// score
			while (!(xv.getType() == XmlPullParser.END_DOCUMENT
				|| (xv.getType() == XmlPullParser.END_TAG && xv.getName().equals("score")))) {
				if (xv.getType() != XmlPullParser.START_TAG) { xv.next(); continue; }
				if (xv.getName().equals("total")) { xv.next(); UserData.totalscore = xv.getText();}
				else if (xv.getName().equals("current")) { xv.next(); UserData.currentscore = xv.getText(); }
				else if (xv.getName().equals("scoretoast")) { Parse_score(xv);}
				xv.next();
			}
		} catch (Exception e) {
			Log.e(tag, "ProductData:"+e.getMessage());
			e.printStackTrace();
		}
		// Refresh 7 is requested after every score block, even one that failed midway; refresh 8
		// follows only when flag is true.
		PageData.refreshMainInterface(7, null);
		if(flag){
			System.out.println("Parse_scoreList");
			PageData.refreshMainInterface(8, null);
		}
		return productData;
	}
	
	public static String Parse_checkbinding(InputStream in) {
		XmlV xv = null;
		try {xv = new XmlV(in);} catch (Exception e) {xv = null;}
		if (xv == null) return null;
		// Returns the last binding text, or null when no binding appears or the stream cannot be
		// wrapped.
		String binding = null;
		try {// data
			while (!(xv.getType() == XmlPullParser.END_DOCUMENT
				|| (xv.getType() == XmlPullParser.END_TAG && xv.getName().equals("data")))) {
				if (xv.getType() != XmlPullParser.START_TAG) { xv.next(); continue; }
				if (xv.getName().equals("atom")) { AtomData(xv, true); }
				else if (xv.getName().equals("binding")) { xv.next(); binding = xv.getText(); }
				xv.next();
			}
		} catch (Exception e) {
			Log.e(tag, "Parse_binding:"+e.getMessage());
			e.printStackTrace();
		}
		return binding;
	}

	private static void Parse_score(XmlV xv){
	    // toastcontent is stored in the item's rid field. The item is queued with addScoretoast
	    // after the loop even if parsing stopped early, possibly with fields unset.
	    ReportItemData rid = new ReportItemData();
		try {// scoretoast
			while (!(xv.getType() == XmlPullParser.END_DOCUMENT
				|| (xv.getType() == XmlPullParser.END_TAG && xv.getName().equals("scoretoast")))) {
				if (xv.getType() != XmlPullParser.START_TAG) { xv.next(); continue; }
				 if (xv.getName().equals("toasttype")) { xv.next(); rid.type = xv.getText(); }
				else if (xv.getName().equals("toastcontent")) { xv.next(); rid.rid = xv.getText(); }
				xv.next();
			}
		} catch (Exception e) {
			Log.e(tag, "Parse_score:"+e.getMessage());
			e.printStackTrace();
		}
		PageData.addScoretoast(rid);
	}
	private static void Parse_UserInfo(XmlV xv) {
		// Each userinfo leaf overwrites the matching static UserData field; leaves that are absent
		// keep their earlier values.
		try {// userinfo
			while (!(xv.getType() == XmlPullParser.END_DOCUMENT
				|| (xv.getType() == XmlPullParser.END_TAG && xv.getName().equals("userinfo")))) {
				if (xv.getType() != XmlPullParser.START_TAG) {xv.next();continue;}
				if (xv.getName().equals("userid")) {xv.next();UserData.userid = xv.getText();}
				else if (xv.getName().equals("usericon")) {xv.next();UserData.usericon = xv.getText();}
				else if (xv.getName().equals("username")) {xv.next();UserData.username = xv.getText();}
				else if (xv.getName().equals("nickname")) {xv.next();UserData.nickname = xv.getText();}
				else if (xv.getName().equals("birthday")) {xv.next();UserData.birthday = xv.getText();}
				else if (xv.getName().equals("livearea")) {xv.next();UserData.livearea = xv.getText();}
				else if (xv.getName().equals("gender")) {xv.next();UserData.gender = xv.getText();}
				xv.next();
			}
		} catch (Exception e) {
			Log.e(tag, "ProductData:"+e.getMessage());
			e.printStackTrace();
		}
	}
	private static ProductData ScoreProductData(XmlV xv, String startTag, ProductData productData){
		// Fills the given ProductData, or a new one when null, from product leaves: exchangescore
		// goes into strFee and reserve into strMade. No install or download state is computed
		// here, unlike ProductData.
		if (productData == null) { productData = new ProductData(); }
		try {// product
			while (!(xv.getType() == XmlPullParser.END_DOCUMENT
				|| (xv.getType() == XmlPullParser.END_TAG && xv.getName().equals(startTag)))) {
				if (xv.getType() != XmlPullParser.START_TAG) { xv.next(); continue; }
				if (xv.getName().equals("productid")) { xv.next(); productData.strId = xv.getText(); }
				else if (xv.getName().equals("productname")) { xv.next(); productData.strName = xv.getText(); }
				else if (xv.getName().equals("exchangescore")) { xv.next(); productData.strFee = xv.getText(); }
				else if (xv.getName().equals("producticon")) { xv.next(); productData.strIconUrl = xv.getText(); }
				else if (xv.getName().equals("reserve")) { xv.next(); productData.strMade = xv.getText(); }
				xv.next();
			}
		} catch (Exception e) {
			Log.e(startTag, "ProductData:"+e.getMessage());
			e.printStackTrace();
		}
		return productData;
	}
	private static ProductData ProductData(XmlV xv, String startTag, ProductData productData){
		// When a non-null productData is passed, as Rsdetail does with detailData.proData, its
		// fields are overwritten in place and the same object is returned. rtype resets
		// iLayoutType to 0, and rfees is stepped into without storing its text.
		if (productData == null) { productData = new ProductData(); }
		try {// res
			while (!(xv.getType() == XmlPullParser.END_DOCUMENT
				|| (xv.getType() == XmlPullParser.END_TAG && xv.getName().equals(startTag)))) {
				if (xv.getType() != XmlPullParser.START_TAG) { xv.next(); continue; }
				if (xv.getName().equals("rid")) { xv.next(); productData.strId = xv.getText(); }
				else if (xv.getName().equals("rname")) { xv.next(); productData.strName = xv.getText(); }
				else if (xv.getName().equals("rmade")) { xv.next(); productData.strMade = xv.getText(); }
				else if (xv.getName().equals("rfee")) { xv.next(); productData.strFee = xv.getText(); }
				else if (xv.getName().equals("rscore")) { xv.next(); productData.strScore = Integer.parseInt(xv.getText());}
				else if (xv.getName().equals("rtype")) { xv.next(); productData.strType = xv.getText(); productData.iLayoutType = 0; }
				else if (xv.getName().equals("ricon")) { xv.next(); productData.strIconUrl = xv.getText(); }
				else if (xv.getName().equals("rad")) { xv.next(); productData.strAd = xv.getText(); }
				else if (xv.getName().equals("rpack")) { xv.next(); productData.strPackageName = xv.getText(); }
				else if (xv.getName().equals("rversion")) { xv.next(); productData.iVersionCode = Integer.parseInt(xv.getText());}
				else if (xv.getName().equals("rfees")) { xv.next(); }
				else if (xv.getName().equals("rurls")) { xv.next(); productData.strDownloadUrl = xv.getText(); }
				else if (xv.getName().equals("statisticparam")) {xv.next(); productData.strStatisticParam = xv.getText();}
				xv.next();
			}
			// Install and download status are computed from the package name and version code only
			// after all leaves are read, so they reflect the final values; if an exception ends
			// the loop both stay as they were.
			productData.iAppStatus = ManagerUtil.checkPackageDataState(productData.strPackageName, productData.iVersionCode);
			productData.iFileStatus = ManagerUtil.checkDownloadDataState(productData.strPackageName);
		} catch (Exception e) {
			Log.e(startTag, "ProductData:"+e.getMessage());
			e.printStackTrace();
		}
		return productData;
	}

	/**
	 * advt
	 * @param xv
	 */
	private static void AdvtData(XmlV xv, ArrayList<AdvData> advList, String startTag) {
		// Each adv child is parsed by the two-argument overload and appended to advList in
		// document order.
		try {// advt
			while (!(xv.getType() == XmlPullParser.END_DOCUMENT
				|| (xv.getType() == XmlPullParser.END_TAG && xv.getName().equals(startTag)))) {
				if (xv.getType() != XmlPullParser.START_TAG) { xv.next(); continue; }
				if (xv.getName().equals("adv")) { advList.add(AdvtData(xv, "adv")); }
				xv.next();
			}
		} catch (Exception e) {
			Log.e(startTag, "AdvtData:"+e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * adv
	 * @param xv
	 * @return
	 */
	private static AdvData AdvtData(XmlV xv, String startTag) {
		// type sets strType together with a fixed display name; prop becomes strId and url the
		// icon URL.
		AdvData adv = new AdvData();
		try {// adv
			while (!(xv.getType() == XmlPullParser.END_DOCUMENT
				|| (xv.getType() == XmlPullParser.END_TAG && xv.getName().equals(startTag)))) {
				if (xv.getType() != XmlPullParser.START_TAG) { xv.next(); continue; }
				if (xv.getName().equals("type")) { xv.next(); adv.strType = xv.getText(); adv.strName = "示例市场"; }
				else if (xv.getName().equals("prop")) { xv.next(); adv.strId = xv.getText(); }
				else if (xv.getName().equals("url")) { xv.next(); adv.strIconUrl = xv.getText(); }
				else if (xv.getName().equals("statisticparam")) { xv.next(); adv.strStatisticParam = xv.getText(); }
				xv.next();
			}
		} catch (Exception e) {
			Log.e(startTag, "AdvtData:"+e.getMessage());
			e.printStackTrace();
		}
		return adv;
	}
	
	/**
	 * advs&sort
	 * @param xv
	 * @return
	 */
	private static ProductData AdvData(XmlV xv, String startTag) {
		// advs and sort share this reader: type marks an advert with layout 1, name marks a sort
		// entry with layout 2 and forces strType to sortlist. The later of the two wins, so a sort
		// with type then name ends as layout 2 with strType sortlist. id and prop both write
		// strId, url and icon both write strIconUrl.
		ProductData adv = new ProductData();
		try {// advs / sort
			while (!(xv.getType() == XmlPullParser.END_DOCUMENT
				|| (xv.getType() == XmlPullParser.END_TAG && xv.getName().equals(startTag)))) {
				if (xv.getType() != XmlPullParser.START_TAG) { xv.next(); continue; }
				if (xv.getName().equals("type")) { xv.next(); adv.strType = xv.getText(); adv.iLayoutType = 1; adv.strName = "示例市场"; }
				else if (xv.getName().equals("prop")) { xv.next(); adv.strId = xv.getText(); }
				else if (xv.getName().equals("url")) { xv.next(); adv.strIconUrl = xv.getText(); }
				else if (xv.getName().equals("statisticparam")) { xv.next(); adv.strStatisticParam = xv.getText(); }
				else if (xv.getName().equals("id")) { xv.next(); adv.strId = xv.getText(); }
				else if (xv.getName().equals("name")) { xv.next(); adv.strName = xv.getText(); adv.iLayoutType = 2; adv.strType = "sortlist"; }
				else if (xv.getName().equals("icon")) { xv.next(); adv.strIconUrl = xv.getText(); }
				else if (xv.getName().equals("rad")) { xv.next(); adv.strAd = xv.getText(); }
				else if (xv.getName().equals("num")) { xv.next(); adv.strFee = xv.getText(); }
			xv.next();
			}
		} catch (Exception e) {
			Log.e(startTag, "ProductData:"+e.getMessage());
			e.printStackTrace();
		}
		return adv;
	}

	/**
	 * 获取详情
	 * @param in
	 * @param detailData
	 */
	public static void Rsdetail(InputStream in, DetailData detailData){
		XmlV xv = null;
		try {xv = new XmlV(in);} catch (Exception e) {xv = null;}
		// Nothing is written when the stream cannot be wrapped; the picture, recommend and comment
		// lists are appended to, not cleared, here.
		if (xv == null) {return;}
		
		try {// data
			while (!(xv.getType() == XmlPullParser.END_DOCUMENT
				|| (xv.getType() == XmlPullParser.END_TAG && xv.getName().equals("data")))) {
				if (xv.getType() != XmlPullParser.START_TAG) { xv.next(); continue; }
				// The res element fills detailData.proData in place, so proData must be non-null
				// beforehand; rurl also writes its URL into proData. rdesc has "\r\n" turned into
				// "\n". Each rpics, recommend and rcomment element appends one entry to its list;
				// an rbpic gives the big picture of the rpics before it.
				if (xv.getName().equals("atom")) { AtomData(xv,true);}
				else if (xv.getName().equals("scorebox")) { detailData.scorenum = scorebox(xv);}
				else if (xv.getName().equals("res")) { ProductData(xv, "res", detailData.proData); }
				else if (xv.getName().equals("rdowns")) { xv.next(); detailData.strDownloadCounts = xv.getText(); }
				else if (xv.getName().equals("rv")) { xv.next(); detailData.strVersion = xv.getText(); }
				else if (xv.getName().equals("rt")) { xv.next(); detailData.strUpdatetime = xv.getText(); }
				else if (xv.getName().equals("rfee")) { xv.next(); detailData.strFee = xv.getText(); }
				else if (xv.getName().equals("rurl")) { xv.next(); detailData.strDownloadUrl = xv.getText(); detailData.proData.strDownloadUrl = detailData.strDownloadUrl;}
				else if (xv.getName().equals("rpics")) { detailData.picList.add(AdvScreen(xv, detailData)); } 
				else if (xv.getName().equals("rbpic")) { xv.next(); detailData.picList.get(detailData.picList.size() - 1).strType = xv.getText(); }
				else if (xv.getName().equals("rcots")) { xv.next(); detailData.strCots = xv.getText(); }
				else if (xv.getName().equals("rdesc")) { xv.next(); detailData.strDesc = xv.getText().replace("\r\n", "\n"); }
				else if (xv.getName().equals("recommend")) { detailData.recommendList.add(ProductData(xv, "recommend", null));}
				else if (xv.getName().equals("rcomment")) { detailData.commentList.add(Comment(xv,detailData)); }
				xv.next();
			}
			
		} catch (Exception e) {
			Log.e(tag, "Rsdetail:"+e.getMessage());
			e.printStackTrace();
		}
	}
	
	private static String scorebox(XmlV xv){
		// Returns the last scorenum text or null; any exception is swallowed and the value read so
		// far is returned.
		String scorenum = null;
		try {// scorebox
			while (!(xv.getType() == XmlPullParser.END_DOCUMENT
				|| (xv.getType() == XmlPullParser.END_TAG && xv.getName().equals("scorebox")))) {
				if (xv.getType() != XmlPullParser.START_TAG) { xv.next(); continue; }
				if (xv.getName().equals("scorenum")) { 
					xv.next();
					scorenum = xv.getText();
				}
				xv.next();
			}
		} catch (Exception e) {}
		return scorenum;
	}
	
	/**
	 * rpics
	 * @param xv
	 * @param detailData
	 * @return
	 */
	private static AdvData AdvScreen(XmlV xv, DetailData detailData) {
		// Entered on the rpics start tag, whose name also matches the first branch: it reads the
		// picture URL, the next event is the closing rpics and the loop ends, so an rpics holding
		// only text yields an AdvData with just strIconUrl.
		AdvData adv = new AdvData();
		try {// screen
			while (!(xv.getType() == XmlPullParser.END_DOCUMENT
				|| (xv.getType() == XmlPullParser.END_TAG && xv.getName().equals("rpics")))) {
				if (xv.getType() != XmlPullParser.START_TAG) { xv.next(); continue; }
				if (xv.getName().equals("rpics")) { xv.next(); adv.strIconUrl = xv.getText(); }
				else if (xv.getName().equals("rbpic")) { xv.next(); adv.strType = xv.getText(); }
				xv.next();
			}
		} catch (Exception e) {
			Log.e(tag, "Picture:"+e.getMessage());
			e.printStackTrace();
		}
		return adv;
	}
	
	private static DetailData.Comment Comment(XmlV xv, DetailData detailData) {
		// The Comment comes from detailData.getInstanceComment. rcscore is parsed as an int, and
		// non-numeric text ends the parse with the fields read before it.
		DetailData.Comment comment = detailData.getInstanceComment();
		try {// comment
			while (!(xv.getType() == XmlPullParser.END_DOCUMENT
				|| (xv.getType() == XmlPullParser.END_TAG && xv.getName().equals("rcomment")))) {
				if (xv.getType() != XmlPullParser.START_TAG) { xv.next(); continue; }
				if (xv.getName().equals("rcuser")) { xv.next(); comment.strCuser = xv.getText(); }
				else if (xv.getName().equals("rcscore")) { xv.next(); comment.strCscore = Integer.parseInt(xv.getText()); }
				else if (xv.getName().equals("rcontent")) { xv.next(); comment.strContent = xv.getText(); }
				else if (xv.getName().equals("rctime")) { xv.next(); comment.strTime = xv.getText(); }
				xv.next();
			}
		} catch (Exception e) {
			Log.e(tag, "Comment:"+e.getMessage());
			e.printStackTrace();
		}
		return comment;
	}

	/**
	 * 循环页面解析(离线)
	 * @param is
	 */
	public static void Parse_WidLoop(InputStream is) {
		XmlV xv = null;
		try {xv = new XmlV(is);} catch (Exception e) {xv = null;}
		if (xv == null) {return;}
		// Offline loop page: atom with flag false, timestamp and mds into the wl_ fields, and both
		// the widget and update lists rebuilt. The messages branch steps past the start tag before
		// Parse_Messages, which still stops at the closing messages tag. All exceptions are
		// swallowed without logging.
		try {//data
			while (!(xv.getType() == XmlPullParser.END_DOCUMENT
					|| (xv.getType() == XmlPullParser.END_TAG && xv.getName().equals("data")))) {
				if (xv.getType() != XmlPullParser.START_TAG) { xv.next(); continue; }
				if (xv.getName().equals("atom")) { AtomData(xv, false); }
				else if (xv.getName().equals("timestamp")) { xv.next(); PageData.wl_timestamp = xv.getText(); }
				else if (xv.getName().equals("mds")) { xv.next(); PageData.wl_mds = xv.getText(); }
				else if (xv.getName().equals("messages")) { xv.next();
					MessageData msg = Parse_Messages(xv, "loop");
					if (msg != null) {
						PageData.mMessage = msg;
					}
				}
				else if (xv.getName().equals("widget")) { Parse_WidgetData(xv); }
				else if (xv.getName().equals("update")) { Parse_UpdateData(xv); }
				xv.next();
			}
		} catch (Exception e) {}
	}
	
	/**
	 * 循环页面解析_有网络
	 * @param is
	 */
	public static void Parse_WidLoopNET(InputStream is) {
		XmlV xv = null;
		try {xv = new XmlV(is);} catch (Exception e) {xv = null;}
		if (xv == null) {return;}
		// Same as the offline parse but atom uses flag true, and widget and update are not read,
		// so loopWidget and loopUpdate keep their contents.
		try {//data
			while (!(xv.getType() == XmlPullParser.END_DOCUMENT
				|| (xv.getType() == XmlPullParser.END_TAG && xv.getName().equals("data")))) {
				if (xv.getType() != XmlPullParser.START_TAG) { xv.next(); continue; }
				if (xv.getName().equals("atom")) { AtomData(xv, true); }
				else if (xv.getName().equals("timestamp")) { xv.next(); PageData.wl_timestamp = xv.getText(); }
				else if (xv.getName().equals("mds")) { xv.next(); PageData.wl_mds = xv.getText(); }
				else if (xv.getName().equals("messages")) { xv.next();
					MessageData msg = Parse_Messages(xv, "loop");
					if (msg != null) {
						PageData.mMessage = msg;
					}
				}
				xv.next();
			}
		} catch (Exception e) {}
	}
	
	/**
	 * widget
	 * @param xv
	 */
	private static void Parse_WidgetData(XmlV xv) {
		// loopWidget is created once and cleared at every widget element, so it holds only the
		// entries of the latest widget.
		if (PageData.loopWidget == null){
			PageData.loopWidget = new ArrayList<ManagerData>();
		}
		PageData.loopWidget.clear();
		try {// widget
			while (!(xv.getType() == XmlPullParser.END_DOCUMENT
				|| (xv.getType() == XmlPullParser.END_TAG && xv.getName().equals("widget")))) {
				if (xv.getType() != XmlPullParser.START_TAG) { xv.next(); continue; }
				if (xv.getName().equals("res")) { PageData.loopWidget.add(Parse_WidLoopData(xv)); }
				xv.next();
			}
		} catch (Exception e) {
				e.printStackTrace();
		}
	}
	
	/**
	 * update
	 * @param xv
	 */
	private static void Parse_UpdateData(XmlV xv) {
		// loopUpdate is created once and cleared at every update element, so it holds only the
		// entries of the latest update block.
		if (PageData.loopUpdate == null){
			PageData.loopUpdate = new ArrayList<ManagerData>();
		}
		PageData.loopUpdate.clear();
		try {// update
			while (!(xv.getType() == XmlPullParser.END_DOCUMENT
				|| (xv.getType() == XmlPullParser.END_TAG && xv.getName().equals("update")))) {
				if (xv.getType() != XmlPullParser.START_TAG) { xv.next(); continue; }
				if (xv.getName().equals("res")) { PageData.loopUpdate.add(Parse_WidLoopData(xv)); }
				xv.next();
			}
		} catch (Exception e) {
				e.printStackTrace();
		}
	}
	
	/**
	 * res / recommend
	 * @param xv
	 * @return
	 */
	private static ManagerData Parse_WidLoopData(XmlV xv) {
		// The loop ends at a closing res or recommend, so this reader serves either element.
		ManagerData md = new ManagerData();
		try {// res
			while (!(xv.getType() == XmlPullParser.END_DOCUMENT
				|| (xv.getType() == XmlPullParser.END_TAG && xv.getName().equals("res")) || 
				(xv.getType() == XmlPullParser.END_TAG && xv.getName().equals("recommend")))) {
				if (xv.getType() != XmlPullParser.START_TAG) { xv.next(); continue; }
				if (xv.getName().equals("rid")) { xv.next(); md.strManagerId = xv.getText(); }
				else if (xv.getName().equals("rname")) { xv.next(); md.strManagerName = xv.getText(); }
				else if (xv.getName().equals("rmade")) { xv.next(); md.strManagerMade = xv.getText(); }
				else if (xv.getName().equals("rfee")) { xv.next(); md.strManagerFree = xv.getText(); }
				else if (xv.getName().equals("rscore")) { 
					xv.next();
					try {
						md.iManagerScore = Integer.valueOf(xv.getText());
					} catch (Exception e) {
						e.printStackTrace();
						md.iManagerScore = 0;
					}
				}
				else if (xv.getName().equals("rtype")) { xv.next(); md.strManagerType = xv.getText(); }
				else if (xv.getName().equals("ricon")) { xv.next(); if (xv.getText().toLowerCase().startsWith("http")) md.strManagerIconUrl = xv.getText(); }
				else if (xv.getName().equals("rurls")) { xv.next(); md.strManagerDownloadUrl = xv.getText(); }
				else if (xv.getName().equals("rpack")) { xv.next(); md.strManagerPackageName = xv.getText(); }
				else if (xv.getName().equals("rv")) { xv.next(); md.strManagerVersionName = xv.getText(); }
				else if (xv.getName().equals("rversion")) { xv.next(); try {md.iManagerVersionCode = Integer.valueOf(xv.getText()); } catch (Exception e) {} }
				else if (xv.getName().equals("rad")) { xv.next(); md.strManagerAd = xv.getText(); }
				else if (xv.getName().equals("statisticparam")) {xv.next();md.strStatisticparam = xv.getText();}
				xv.next();
			}
		} catch (Exception e) {}
		return md;
	}
	
	/**
	 * nominate
	 * @param xv
	 */
	private static void Parse_NominateData(XmlV xv){
		// Share text and link go into static PageData fields; exceptions are ignored.
		try {// nominate
			while (!(xv.getType() == XmlPullParser.END_DOCUMENT
				|| (xv.getType() == XmlPullParser.END_TAG && xv.getName().equals("nominate")))) {
				if (xv.getType() != XmlPullParser.START_TAG) { xv.next(); continue; }
				if (xv.getName().equals("content")) { xv.next();PageData.shareContent = xv.getText();}
				else if (xv.getName().equals("url")) { xv.next(); PageData.shareUrl = xv.getText();}
				xv.next();
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * feedback
	 * @param is
	 */
	public static void Parse_Feedback(InputStream is){
		XmlV xv = null;
		try {xv = new XmlV(is);} catch (Exception e) {xv = null;}
		if (xv == null) return ;
		// Only the atom block is read from this response, for its static side effects; exceptions
		// are ignored.
		try {
			while (!(xv.getType() == XmlPullParser.END_DOCUMENT
					|| (xv.getType() == XmlPullParser.END_TAG && xv.getName().equals("data")))) {
				if (xv.getType() != XmlPullParser.START_TAG) { xv.next(); continue; }
				if (xv.getName().equals("atom")) { AtomData(xv, true); }
				xv.next();
			}
		} catch (Exception e) {
		}
	}
	
	public static List<ApkInfoData> Parse_SignCheck(InputStream is) {
		XmlV xv = null;
		try {xv = new XmlV(is);} catch (Exception e) {xv = null;}
		if (xv == null) return null;
		// Each apk yields one ApkInfoData with package name and result text. Exceptions are
		// swallowed and the list read so far is returned; null comes back only when the stream
		// cannot be wrapped.
		List<ApkInfoData> lApkInfoData = new ArrayList<ApkInfoData>();
		try {
			while (!(xv.getType() == XmlPullParser.END_DOCUMENT
					|| (xv.getType() == XmlPullParser.END_TAG && xv.getName().equals("data")))) {
				if (xv.getType() != XmlPullParser.START_TAG) { xv.next(); continue; }
				if (xv.getName().equals("atom")) { AtomData(xv, true); }
				else if (xv.getName().equals("apk")) { xv.next(); ApkInfoData kid = ApksData(xv); if (kid != null) {lApkInfoData.add(kid);}}
				xv.next();
			}
		} catch (Exception e) {
		}
		return lApkInfoData;
	}
	
	private static ApkInfoData ApksData(XmlV xv) {
		ApkInfoData kid = new ApkInfoData();
		try {// apk
			while (!(xv.getType() == XmlPullParser.END_DOCUMENT
				|| (xv.getType() == XmlPullParser.END_TAG && xv.getName().equals("apk")))) {
				if (xv.getType() != XmlPullParser.START_TAG) { xv.next(); continue; }
				if (xv.getName().equals("apkname")) {xv.next(); kid.strPackageName = xv.getText();}
				else if (xv.getName().equals("result")) { xv.next(); kid.strKeyResult = xv.getText(); }
				xv.next();
			}
		} catch (Exception e) {
		}
		return kid;
	}
	
	public static OrderdetailData OrderDetail(InputStream in){
		XmlV xv = null;
		try {xv = new XmlV(in);} catch (Exception e) {xv = null;}
		if (xv == null) {return null;}

		// Returns the last orderdetail parsed, or null on cursor failure, on any exception, or
		// when none appears.
		OrderdetailData data = null;
		try {// data
			while (!(xv.getType() == XmlPullParser.END_DOCUMENT
				|| (xv.getType() == XmlPullParser.END_TAG && xv.getName().equals("data")))) {
				if (xv.getType() != XmlPullParser.START_TAG) { xv.next(); continue; }
				if (xv.getName().equals("atom")) {AtomData(xv, true);}
				else if (xv.getName().equals("orderdetail")) { 
					data = Parseorderdetail(xv, "orderdetail");
				}
				xv.next();
			}
		} catch (Exception e) {
			Log.e(tag, "Rsdetail:"+e.getMessage());
			e.printStackTrace();
			data = null;
		}
		return data;
	}
	
	private static OrderdetailData Parseorderdetail(XmlV xv, String startTag){
		// ordernum, orderdate, score and ordercontent are trimmed. Any exception inside discards
		// the partial object and null is returned.
		OrderdetailData data = new OrderdetailData();
		try {// orderdetail
			while (!(xv.getType() == XmlPullParser.END_DOCUMENT
				|| (xv.getType() == XmlPullParser.END_TAG && xv.getName().equals(startTag)))) {
				if (xv.getType() != XmlPullParser.START_TAG) { xv.next(); continue; }
				if (xv.getName().equals("product")) { System.out.println("==============product");
					// Parseproductdetail also returns null when an exception occurs inside the
					// product element.
					data.product = Parseproductdetail(xv, "product"); 
					System.out.println("data.product"+data.product.productName);
					System.out.println("Parseorderdetail----------1");
				}
				else if (xv.getName().equals("ordernum")) { xv.next(); data.orderNum = xv.getText().trim();System.out.println("Parseorderdetail----------2");}
				else if (xv.getName().equals("orderdate")) { xv.next(); data.orderDate = xv.getText().trim();System.out.println("Parseorderdetail----------3");}
				else if (xv.getName().equals("score")) { xv.next(); data.orderScore = xv.getText().trim();}
				else if (xv.getName().equals("ordercontent")) { xv.next(); data.orderContent = xv.getText().trim();System.out.println("Parseorderdetail----------4");}
				xv.next();
			}
		} catch (Exception e) {
			Log.e(startTag, "UpData:"+e.getMessage());
			e.printStackTrace();
			return null;
		}
		return data;
	}
	
	private static ScoreProductData Parseproductdetail(XmlV xv, String startTag){
		// All text fields are trimmed. Each imgs element replaces imgList with a new list filled
		// by ImgScreen, so only the last imgs survives; any exception returns null.
		ScoreProductData data = new ScoreProductData();
		try {// product
			while (!(xv.getType() == XmlPullParser.END_DOCUMENT
				|| (xv.getType() == XmlPullParser.END_TAG && xv.getName().equals(startTag)))) {
				if (xv.getType() != XmlPullParser.START_TAG) { xv.next(); continue; }
				if (xv.getName().equals("productid")) { xv.next(); data.productId = xv.getText().trim();}
				else if (xv.getName().equals("productname")) { xv.next(); data.productName = xv.getText().trim();System.out.println("data.productName"+data.productName);}
				else if (xv.getName().equals("producticon")) { xv.next(); data.producticon = xv.getText().trim();}
				else if (xv.getName().equals("productdesc")) { xv.next(); data.productdesc = xv.getText().trim();}
				else if (xv.getName().equals("exchangescore")) { xv.next(); data.exchangescore = xv.getText().trim();}
				else if (xv.getName().equals("reserve")) { xv.next(); data.reserve = xv.getText().trim();}
				else if (xv.getName().equals("imgs")) { data.imgList = new ArrayList<AdvData>();ImgScreen(xv, "imgs", data.imgList); }
				xv.next();
			}
		} catch (Exception e) {
			Log.e(startTag, "UpData:"+e.getMessage());
			e.printStackTrace();
			return null;
		}
		System.out.println("data.productName"+data.productName);
		return data;
	}
	
	/**
	 * imgs
	 * @param xv
	 * @param startTag
	 * @param list
	 */
	private static void ImgScreen(XmlV xv, String startTag, ArrayList<AdvData> list) {
		
		// Appends one AdvData per img carrying only the trimmed URL; entries read before a failure
		// stay in the list.
		try {// imgs
			while (!(xv.getType() == XmlPullParser.END_DOCUMENT
				|| (xv.getType() == XmlPullParser.END_TAG && xv.getName().equals(startTag)))) {
				if (xv.getType() != XmlPullParser.START_TAG) { xv.next(); continue; }
				if (xv.getName().equals("img")) { xv.next(); 
					AdvData adv = new AdvData();adv.strIconUrl = xv.getText().trim();
					list.add(adv);System.out.println("data.strIconUrl"+adv.strIconUrl);}
				xv.next();
			}
		} catch (Exception e) {
			Log.e(startTag, "Picture:"+e.getMessage());
			e.printStackTrace();
		}
	}
	
	public static ScoreProductData ProductDetail(InputStream in){
		XmlV xv = null;
		try {xv = new XmlV(in);} catch (Exception e) {xv = null;}
		if (xv == null) {return null;}

		// Returns the last product parsed, or null on cursor failure, on any exception, or when no
		// product appears.
		ScoreProductData data = null;
		try {// data
			while (!(xv.getType() == XmlPullParser.END_DOCUMENT
				|| (xv.getType() == XmlPullParser.END_TAG && xv.getName().equals("data")))) {
				if (xv.getType() != XmlPullParser.START_TAG) { xv.next(); continue; }
				if (xv.getName().equals("atom")) {AtomData(xv, true);}
				else if (xv.getName().equals("product")) { 
					data = Parseproductdetail(xv, "product");
				}
				xv.next();
			}
		} catch (Exception e) {
			Log.e(tag, "Rsdetail:"+e.getMessage());
			e.printStackTrace();
			data = null;
		}
		return data;
	}
	
	public static Object[] orderdetail(InputStream is) {
		XmlV xv = null;
		try {xv = new XmlV(is);} catch (Exception e) {xv = null;}
		if (xv == null) return null;
		// Unlike ResList, the page numbers come back as trimmed strings. datalist stays null when
		// no trace appears, and every trace's rows are concatenated in document order; any
		// exception returns null for the whole call.
		String currentpage = null, totalpage = null;
		ArrayList<MyScoreDetailData> datalist = null;
		try {// data
			while (!(xv.getType() == XmlPullParser.END_DOCUMENT
					|| (xv.getType() == XmlPullParser.END_TAG && xv.getName().equals("data")))) {
				if (xv.getType() != XmlPullParser.START_TAG) { xv.next(); continue; }
				if (xv.getName().equals("atom")) { AtomData(xv, true); }
				else if (xv.getName().equals("currentpage")) { xv.next(); currentpage = xv.getText().trim();}
				else if (xv.getName().equals("totalpage")) { xv.next(); totalpage = xv.getText().trim();}
				else if (xv.getName().equals("trace")) { if (datalist == null) {datalist = new ArrayList<MyScoreDetailData>();}
																				datalist.addAll(orderdetailtrace(xv, "trace")); }
				xv.next();
			}
		} catch (Exception e) {
			Log.e(tag, "orderdetail:"+e.getMessage());
			e.printStackTrace();
			return null;
		}
		return new Object[]{currentpage, totalpage, datalist};
	}
	
	private static ArrayList<MyScoreDetailData> orderdetailtrace(XmlV xv, String startTag){
		// Flattens a trace into display rows: each date adds a header row of Type 1 and becomes
		// the date of the detail rows that follow, so date D1 with two datail entries gives
		// [header D1, row D1, row D1]. An error returns an empty list.
		ArrayList<MyScoreDetailData> datalist = null;
		MyScoreDetailData data;
		String date = null;
		try {// trace
			while (!(xv.getType() == XmlPullParser.END_DOCUMENT
				|| (xv.getType() == XmlPullParser.END_TAG && xv.getName().equals(startTag)))) {
				if (xv.getType() != XmlPullParser.START_TAG) { xv.next(); continue; }
				if (xv.getName().equals("date")) { xv.next(); if (datalist == null) {datalist = new ArrayList<MyScoreDetailData>();}
														  data = new MyScoreDetailData();
														  data.date = xv.getText().trim();
														  date = data.date;
														  data.Type = 1;
														  datalist.add(data);}
				else if (xv.getName().equals("detaillist")) { ArrayList<MyScoreDetailData> rows = orderdetail_detaillist(xv, "detaillist", date);
															  if (rows != null) { datalist.addAll(rows); } }
				xv.next();
			}
		} catch (Exception e) {
			Log.e(startTag, "orderdetailtrace:"+e.getMessage());
			e.printStackTrace();
			return new ArrayList<MyScoreDetailData>();
		}
		return datalist;
	}
	
	private static ArrayList<MyScoreDetailData> orderdetail_detaillist(XmlV xv, String startTag, String date){
		// Collects one row per datail that has at least one known leaf; returns null when no
		// datail appears and an empty list on error.
		ArrayList<MyScoreDetailData> datalist = null;
		MyScoreDetailData data;
		try {// detaillist
			while (!(xv.getType() == XmlPullParser.END_DOCUMENT
				|| (xv.getType() == XmlPullParser.END_TAG && xv.getName().equals(startTag)))) {
				if (xv.getType() != XmlPullParser.START_TAG) { xv.next(); continue; }
				if (xv.getName().equals("datail")) { if (datalist == null) {datalist = new ArrayList<MyScoreDetailData>();}
														data = orderdetail_datail(xv, "datail", date);
														if (data != null) {
															datalist.add(data);
														}
				}
				xv.next();
			}
		} catch (Exception e) {
			Log.e(startTag, "orderdetail_detaillist:"+e.getMessage());
			e.printStackTrace();
			return new ArrayList<MyScoreDetailData>();
		}
		
		return datalist;
	}
	
	private static MyScoreDetailData orderdetail_datail(XmlV xv, String startTag, String date){
		// The row is created lazily by whichever of tital, size or orderid appears first, as Type
		// 2 carrying the trace date; a datail with none of them yields null, as does any error,
		// and the caller skips it.
		MyScoreDetailData data = null;
		try {// datail
			while (!(xv.getType() == XmlPullParser.END_DOCUMENT
				|| (xv.getType() == XmlPullParser.END_TAG && xv.getName().equals(startTag)))) {
				if (xv.getType() != XmlPullParser.START_TAG) { xv.next(); continue; }
				if (xv.getName().equals("tital")) { xv.next(); if (data == null) { data = new MyScoreDetailData();
					                                                               data.date = date;
					                                                               data.Type = 2;}
													data.tital = xv.getText().trim();
				}
				else if (xv.getName().equals("size")) { xv.next(); if (data == null) { data = new MyScoreDetailData();
															                           data.date = date;
															                           data.Type = 2;}
														data.size = xv.getText().trim();
				}
				else if (xv.getName().equals("orderid")) { xv.next(); if (data == null) { data = new MyScoreDetailData();
															                              data.date = date;
															                              data.Type = 2;}
				                                           data.orderid = xv.getText().trim();
				}
				xv.next();
			}
		} catch (Exception e) {
			Log.e(startTag, "orderdetail_datail:"+e.getMessage());
			e.printStackTrace();
			return null;
		}
		return data;
	}
	
	public static ArrayList<RuleData> ScoreruleParse(InputStream is) {
		XmlV xv = null;
		try {xv = new XmlV(is);} catch (Exception e) {xv = null;}
		if (xv == null) return null;
		// Rules are appended by ruleContent; exceptions are swallowed and the rules read so far
		// are returned.
		ArrayList<RuleData> rlist = new ArrayList<RuleData>(10);

		try {// data
			while (!(xv.getType() == XmlPullParser.END_DOCUMENT
					|| (xv.getType() == XmlPullParser.END_TAG && xv.getName().equals("data")))) {
				if (xv.getType() != XmlPullParser.START_TAG) { xv.next(); continue; }
				if (xv.getName().equals("atom")) { AtomData(xv, true); }
				else if (xv.getName().equals("rulecontent")) { ruleContent(xv, rlist); }
				xv.next();
			}
		} catch (Exception e) {
		}
		return rlist;
	}
	private static RuleData ruleContent(XmlV xv, ArrayList<RuleData> rlist){
		// Each title starts a new RuleData and the following content completes it and adds it to
		// rlist, so a title without content is dropped and two title/content pairs in one
		// rulecontent give two rules.
		RuleData data = null;
		try {// rulecontent
			while (!(xv.getType() == XmlPullParser.END_DOCUMENT
				|| (xv.getType() == XmlPullParser.END_TAG && xv.getName().equals("rulecontent")))) {
				if (xv.getType() != XmlPullParser.START_TAG) { xv.next(); continue; }
				 if (xv.getName().equals("title")) { data = new RuleData();xv.next(); data.strTitle = xv.getText(); }
				else if (xv.getName().equals("content")) { xv.next(); data.strContent = xv.getText(); rlist.add(data);}
				xv.next();
			}
		} catch (Exception e) {
		}
		return data;
	}
	//productorder
	public static Object[] productorder(InputStream is) {
		XmlV xv = null;
		try {xv = new XmlV(is);} catch (Exception e) {xv = null;}
		if (xv == null) return null;
		// Returns the raw result and resultmsg texts, untrimmed, or null on cursor failure or any
		// exception.
		String result = null, resultmsg = null;
		ArrayList<RuleData> rlist = new ArrayList<RuleData>(10);

		try {// data
			while (!(xv.getType() == XmlPullParser.END_DOCUMENT
					|| (xv.getType() == XmlPullParser.END_TAG && xv.getName().equals("data")))) {
				if (xv.getType() != XmlPullParser.START_TAG) { xv.next(); continue; }
				if (xv.getName().equals("atom")) { AtomData(xv, true); }
				else if (xv.getName().equals("result")) { xv.next(); result = xv.getText(); }
				else if (xv.getName().equals("resultmsg")) { xv.next(); resultmsg = xv.getText(); }
				xv.next();
			}
		} catch (Exception e) {
			return null;
		}
		return new Object[]{result, resultmsg};
	}
	
	public static Object[] updateInforelust(InputStream is) {
		XmlV xv = null;
		try {xv = new XmlV(is);} catch (Exception e) {xv = null;}
		if (xv == null){
			return null;
		}
		// Same shape as productorder, but both texts are trimmed.
		String result = null, resultinfo = null;
		try {// data
			while (!(xv.getType() == XmlPullParser.END_DOCUMENT
					|| (xv.getType() == XmlPullParser.END_TAG && xv.getName().equals("data")))) {
				if (xv.getType() != XmlPullParser.START_TAG) { xv.next(); continue; }
				if (xv.getName().equals("atom")) {AtomData(xv, true);}
				else if (xv.getName().equals("result")) {xv.next(); result = xv.getText().trim();}
				else if (xv.getName().equals("resultmsg")) {xv.next(); resultinfo = xv.getText().trim();}
				xv.next();
			}
		} catch (Exception e) {
			Log.e(tag, "orderdetail:"+e.getMessage());
			e.printStackTrace();
			return null;
		}
		return new Object[]{result, resultinfo};
	}
	
	public static void appinstall(InputStream is) {
		XmlV xv = null;
		try {xv = new XmlV(is);} catch (Exception e) {xv = null;}
		// Only the atom block is read, for its static side effects on AtomData and, through score,
		// UserData.
		try {// data
			while (!(xv.getType() == XmlPullParser.END_DOCUMENT
				|| (xv.getType() == XmlPullParser.END_TAG && xv.getName().equals("data")))) {
				if (xv.getType() != XmlPullParser.START_TAG) { xv.next(); continue; }
				if (xv.getName().equals("atom")) { AtomData(xv, true); }
				xv.next();
			}
		} catch (Exception e) {
			Log.e(tag, "orderdetail:"+e.getMessage());
			e.printStackTrace();
		}
	}
	
}
