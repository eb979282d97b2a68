/*
 * Each public builder takes a buffer from head, which opens data and writes the atom block and the
 * act element. The builder then adds its own elements in a fixed order and closes data before
 * returning the whole string. Client fields come from the static fields of AtomData, and some
 * requests add values from ConfigData or PageData, all read at the moment the builder is called.
 */
package com.sellelix.Protocol;

import com.sellelix.Common.ApplicationUtil;
import com.sellelix.Common.StringUtil;
import com.sellelix.Data.ApkInfoData;
import com.sellelix.Data.AtomData;
import com.sellelix.Data.ConfigData;
import com.sellelix.Data.PageData;
import com.sellelix.Data.ReportItemData;

import java.util.List;

/**
 * Builds the request bodies: <data>, the client <atom> block, <act> naming the request, then its
 * parameters. Values go through value(): null or empty becomes one space, the rest is escaped
 * by StringUtil.encode. Fragments passed in already as XML are appended as they are.
 */
public class Request {

	/**
	 * Every element therefore has content: value(null) and value("") both give " ", so a missing
	 * cid is written as "<cid> </cid>" and never as an empty or absent element.
	 */
	private static String value(String s) {
		if (s == null || s.length() == 0) {
			return " ";
		}
		return StringUtil.encode(s);
	}

	/**
	 * The element name is written as given; only its content goes through value.
	 */
	private static void element(StringBuffer sb, String name, String s) {
		sb.append("<").append(name).append(">").append(value(s)).append("</").append(name).append(">");
	}

	/**
	 * 返回基本的客户端信息
	 */
	private static String Get_Atom() {
		// Every field is written even when it is unset, so the atom block has the same elements in
		// the same order on every request, with the four cell fields nested inside a cell element.
		StringBuffer sb = new StringBuffer();
		sb.append("<atom>");
		element(sb, "version", AtomData.versionName);
		element(sb, "uid", AtomData.uid);
		element(sb, "imei", AtomData.imei);
		element(sb, "imsi", AtomData.imsi);
		element(sb, "phone", AtomData.phone);
		element(sb, "ua", AtomData.ua);
		element(sb, "promote", AtomData.promote);
		element(sb, "platform", AtomData.platform);
		element(sb, "memc", AtomData.memc);
		element(sb, "smsce", AtomData.smsce);
		element(sb, "serid", AtomData.serid);
		element(sb, "nets", AtomData.nets);
		element(sb, "sysvs", AtomData.sysvs);
		element(sb, "screen", AtomData.screen);
		element(sb, "area", AtomData.area);
		sb.append("<cell>");
		element(sb, "cellid", AtomData.cellid);
		element(sb, "lacode", AtomData.lacode);
		element(sb, "mcode", AtomData.mcode);
		element(sb, "ncode", AtomData.ncode);
		sb.append("</cell>");
		sb.append("</atom>");
		return sb.toString();
	}

	/**
	 * The returned buffer is left open: each caller adds its own elements and must end with
	 * "</data>", as every builder here does.
	 */
	private static StringBuffer head(String act) {
		StringBuffer sb = new StringBuffer();
		sb.append("<data>").append(Get_Atom());
		element(sb, "act", act);
		return sb;
	}

	/**
	 * 登录请求
	 */
	public static String Login() {
		StringBuffer sb = head("login");
		// The login request carries the stored timestamp, mds and smds from ConfigData.
		element(sb, "timestamp", ConfigData.timestamp);
		element(sb, "mds", ConfigData.mds);
		element(sb, "smds", ConfigData.smds);
		return sb.append("</data>").toString();
	}

	/**
	 * 列表请求：act is serlist, reslist or sortlist
	 */
	public static String ResList(String act, String cid, String page, String statisticparam) {
		// act is written as given, so this one builder serves several list requests.
		StringBuffer sb = head(act);
		element(sb, "cid", cid);
		element(sb, "page", page);
		element(sb, "statisticparam", statisticparam);
		return sb.append("</data>").toString();
	}

	/**
	 * 搜索请求：actfrom is UA (typed) or CA (tapped)
	 */
	public static String Search(String page, String stype, String sword, String actfrom) {
		StringBuffer sb = head("search");
		element(sb, "page", page);
		element(sb, "stype", stype);
		element(sb, "sword", sword);
		element(sb, "actfrom", actfrom);
		return sb.append("</data>").toString();
	}

	/**
	 * 详情请求
	 */
	public static String Rsdetail(String rid, String rpack, String statisticparam) {
		StringBuffer sb = head("rsdetail");
		element(sb, "rid", rid);
		element(sb, "rpack", rpack);
		element(sb, "statisticparam", statisticparam);
		return sb.append("</data>").toString();
	}

	/**
	 * 评论列表请求
	 */
	public static String Comment(String rid, String page) {
		StringBuffer sb = head("comment");
		element(sb, "rid", rid);
		element(sb, "page", page);
		return sb.append("</data>").toString();
	}

	/**
	 * 提交评价、评分请求：uscore 0-10
	 */
	public static String Score(String rid, String ucomment, String uscore) {
		StringBuffer sb = head("score");
		element(sb, "rid", rid);
		element(sb, "ucomment", ucomment);
		element(sb, "uscore", uscore);
		return sb.append("</data>").toString();
	}

	/**
	 * 用户反馈请求：the caller passes the contact second
	 */
	public static String FeedBack(String uname, String ucontact, String umail, String uphone, String uqq, String ufeed) {
		// The element order is uname, umail, ucontact, which differs from the parameter order:
		// with uname "a", ucontact "b" and umail "c", the text reads
		// <uname>a</uname><umail>c</umail><ucontact>b</ucontact>.
		StringBuffer sb = head("feedback");
		element(sb, "uname", uname);
		element(sb, "umail", umail);
		element(sb, "ucontact", ucontact);
		element(sb, "uphone", uphone);
		element(sb, "uqq", uqq);
		element(sb, "ufeed", ufeed);
		return sb.append("</data>").toString();
	}

	/**
	 * 退出请求
	 */
	public static String Logout() {
		return head("logout").append("</data>").toString();
	}

	/**
	 * 小挂件请求：resList is "<res>pkg|versionCode</res>" per installed app, or null. The saved
	 * report items go along; the reply's handlers delete the report file.
	 */
	public static String WidLoop(String resList) {
		StringBuffer sb = head("widloop");
		// The widloop timestamp and mds come from PageData, while the login ones come from
		// ConfigData.
		element(sb, "timestamp", PageData.wl_timestamp);
		element(sb, "mds", PageData.wl_mds);
		// A null list adds nothing; with no apps and no saved reports, the request holds only the
		// timestamp and mds after the act.
		if (resList != null) {
			sb.append(resList);
		}
		String report = ApplicationUtil.getReportData();
		if (report != null) {
			sb.append(report);
		}
		return sb.append("</data>").toString();
	}

	/**
	 * 软件下载开始请求
	 */
	public static String DownReport(String rid, String statisticparam, boolean isUpdate) {
		return down("downreport", rid, statisticparam, isUpdate);
	}

	/**
	 * 软件下载完成请求
	 */
	public static String SoftDown(String rid, String statisticparam, boolean isUpdate) {
		return down("softdown", rid, statisticparam, isUpdate);
	}

	private static String down(String act, String rid, String statisticparam, boolean isUpdate) {
		StringBuffer sb = head(act);
		element(sb, "rid", rid);
		element(sb, "statisticparam", statisticparam);
		// The flag is sent as "1" or "0".
		element(sb, "isupdate", isUpdate ? "1" : "0");
		return sb.append("</data>").toString();
	}

	/**
	 * 签名检测请求：one apk
	 */
	public static String Rschecksign(String pkg, String md5) {
		// Single and batch sign checks share the act "signature" and differ only in how many apk
		// elements follow.
		StringBuffer sb = head("signature");
		apk(sb, pkg, md5);
		return sb.append("</data>").toString();
	}

	/**
	 * 签名检测请求：every apk of the list
	 */
	public static String RsAllchecksign(List<ApkInfoData> list) {
		StringBuffer sb = head("signature");
		// An empty list gives a signature request with no apk elements; a null list throws
		// NullPointerException in this loop.
		for (ApkInfoData data : list) {
			apk(sb, data.strPackageName, data.strMD5Key);
		}
		return sb.append("</data>").toString();
	}

	private static void apk(StringBuffer sb, String pkg, String md5) {
		sb.append("<apk>");
		element(sb, "apkname", pkg);
		element(sb, "md5", md5);
		sb.append("</apk>");
	}

	/**
	 * 手机绑定查询
	 */
	public static String CheckBinding() {
		return head("checkbinding").append("</data>").toString();
	}

	/**
	 * 积分兑换商品
	 */
	public static String productorder(String productid, String exchangescore) {
		StringBuffer sb = head("productorder");
		element(sb, "productid", productid);
		element(sb, "exchangescore", exchangescore);
		return sb.append("</data>").toString();
	}

	/**
	 * 积分规则
	 */
	public static String Scorerule() {
		return head("scorerule").append("</data>").toString();
	}

	/**
	 * 订单详情
	 */
	public static String Orderdetail(String orderid) {
		StringBuffer sb = head("orderdetail");
		element(sb, "orderid", orderid);
		return sb.append("</data>").toString();
	}

	/**
	 * 商品详情
	 */
	public static String ProductDetail(String productid) {
		StringBuffer sb = head("productdetail");
		element(sb, "productid", productid);
		return sb.append("</data>").toString();
	}

	/**
	 * 积分中心列表：act is userscore
	 */
	public static String MyScoreList(String act, String page) {
		StringBuffer sb = head(act);
		element(sb, "page", page);
		return sb.append("</data>").toString();
	}

	/**
	 * 积分明细：type is INCOME or CONSUME; the reply is read by Parse.orderdetail
	 */
	public static String ScoreDetail(String type, String page) {
		StringBuffer sb = head("scoredetail");
		element(sb, "type", type);
		element(sb, "page", page);
		return sb.append("</data>").toString();
	}

	/**
	 * 修改个人信息; the reply is read by Parse.updateInforelust
	 */
	public static String UpdateInfo(String usericon, String username, String nickname, String gender,
			String birthday, String livearea) {
		StringBuffer sb = head("updateinfo");
		// The six fields are wrapped in one userinfo element, and an empty field is sent as a
		// space, like any other value.
		sb.append("<userinfo>");
		element(sb, "usericon", usericon);
		element(sb, "username", username);
		element(sb, "nickname", nickname);
		element(sb, "gender", gender);
		element(sb, "birthday", birthday);
		element(sb, "livearea", livearea);
		sb.append("</userinfo>");
		return sb.append("</data>").toString();
	}

	/**
	 * 安装上报：installs is one or more "<install>…</install>"
	 */
	public static String appinstall(String installs) {
		StringBuffer sb = head("appinstall");
		// installs goes in unchanged; a null string is appended by StringBuffer as the text
		// "null".
		sb.append(installs);
		return sb.append("</data>").toString();
	}

	/**
	 * Report items as "<rs><type/><rid/></rs>" each, without a root, so that saved reports can
	 * be joined.
	 */
	public static String getRs(List<ReportItemData> list) {
		// Unlike the builders, this adds no atom block. An item with type "1" and rid "9" gives
		// "<rs><type>1</type><rid>9</rid></rs>", and an empty list gives the empty string.
		StringBuffer sb = new StringBuffer();
		for (ReportItemData item : list) {
			sb.append("<rs>");
			element(sb, "type", item.type);
			element(sb, "rid", item.rid);
			sb.append("</rs>");
		}
		return sb.toString();
	}
}
