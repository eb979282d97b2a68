/*
 * Turns the server's XML responses into app state. Each public Parse_* method wraps an InputStream
 * in an XmlV pull cursor, walks its events until </data> or the end of the document, and acts on
 * start tags by name. Nested elements go to private helpers that share the same cursor. A helper
 * begins on its element's start tag, reads a leaf's text by stepping once onto it, and returns on
 * the element's own end tag, so the caller's next() steps past it. Results go into static fields
 * shared with other classes, into objects passed in or returned. Repeated elements are gathered by
 * Add_* helpers that grow arrays by one slot per call. Errors are caught and printed or dropped,
 * so a failed parse keeps whatever was stored before it stopped.
 */
package com.sellelix.Parser;

import android.content.Context;
import android.graphics.Bitmap;

import com.sellelix.AppManager;
import com.sellelix.Data.AtomData;
import com.sellelix.Data.CardData;
import com.sellelix.Data.CountData;
import com.sellelix.Data.CtabData;
import com.sellelix.Data.DownListData;
import com.sellelix.Data.FtabData;
import com.sellelix.Data.MsgData;
import com.sellelix.Data.PageData_homeData;
import com.sellelix.Data.PageData_search;
import com.sellelix.Data.PhoneData;
import com.sellelix.Data.RcommentData;
import com.sellelix.Data.RegistData;
import com.sellelix.Data.ResData;
import com.sellelix.Data.SearchData;
import com.sellelix.Data.SmsData;
import com.sellelix.Data.StarUpData;
import com.sellelix.Data.UpDate;
import com.sellelix.Protocol.XmlV;
import com.sellelix.common.Utility;
import com.sellelix.ui.RsDetailPageActivity;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayList;

public class Responce_Parse {
	private static long stat, end;
	public static Context content;

	/**
	 * Parses the start-up or login response. The search and ftab arrays are nulled first because
	 * both are rebuilt only by appending. Every other home-page field is overwritten only when its
	 * tag appears, so a value from an earlier response survives if the tag is missing this time.
	 */
	public static void Parse_Login(InputStream in) {
		stat = System.currentTimeMillis();
		PageData_homeData.searchList = null;
		PageData_homeData.ftabList = null;
		XmlV xv = null;
		
		// If the XmlV cannot be built, the exception is dropped and xv stays null. The method then
		// returns with only the two resets above applied and no tags read.
		try {
			xv = new XmlV(in);
		} catch (Exception e1) {
		}
		if (xv != null) {
			try {
				// The loop ends on </data> or at the end of the document. The type test comes
				// first, so getName is only consulted when the event is an end tag. Each pass ends
				// with a next() at this level, after any helper has consumed its subtree.
				while (xv.getType() != XmlPullParser.END_DOCUMENT
						&& !(xv.getType() == XmlPullParser.END_TAG && xv
								.getName().equals("data"))) {
					if (xv.getType() == XmlPullParser.START_TAG) {
						// Helpers such as Parse_AtomData begin on the element's start tag and
						// return with the cursor on its matching end tag. The shared next() below
						// then moves past that end tag.
						if (xv.getName().equals("atom")) {
							Parse_AtomData(xv);
						} else if (xv.getName().equals("act")) {
							// Leaf pattern: one next() moves from <act> onto its text, so getText
							// reads the value. The shared next() after the branch then lands on
							// </act>, which the loop skips as a non-start event.
							xv.next();
							AtomData.act = xv.getText();
						} else if (xv.getName().equals("update")) {
							// In this response <update> holds app-update fields. The loop response
							// reuses the same tag name for a resource list, which Parse_UpdateData
							// handles.
							Parse_UpData(xv);
						} else if (xv.getName().equals("regist")) {
							Parse_RegistData(xv);
						} else if (xv.getName().equals("nominate")) {
							Parse_NominateData(xv);
						} else if (xv.getName().equals("timestamp")) {
							xv.next();
							// Stored in the same field the loop response parser uses.
							PageData_homeData.timestamp = xv.getText();
						} else if (xv.getName().equals("mds")) {
							xv.next();
							PageData_homeData.mds = xv.getText();
						} else if (xv.getName().equals("search")) {
							// Each <search> yields one SearchData appended to searchList. Because
							// the list was nulled above, three <search> elements leave exactly
							// those three entries, in document order.
							PageData_homeData.searchList = Add_Searchlist(
									PageData_homeData.searchList,
									Parse_Search(xv));
						} else if (xv.getName().equals("seakey")) {
							// Parse_SearchKey replaces the hot-word list each time a <seakey>
							// block appears.
							Parse_SearchKey(xv);
						} else if (xv.getName().equals("help")) {
							xv.next();
							PageData_homeData.help = xv.getText();
						} else if (xv.getName().equals("about")) {
							xv.next();
							PageData_homeData.about = xv.getText();
						} else if (xv.getName().equals("ftab")) {
							// Each <ftab> becomes one tab, with its nested <ctab> sub-tabs already
							// attached, appended to ftabList.
							PageData_homeData.ftabList = Add_FtabDatalist(
									PageData_homeData.ftabList,
									Parse_FtabData(xv));
						} else if (xv.getName().equals("server")) {
							// The <server> value is stepped onto but not stored, so its text is
							// skipped.
							xv.next();
						} else if (xv.getName().equals("switch")) {
							xv.next();
							PageData_homeData.switchtype = xv.getText();
						} else if (xv.getName().equals("loop")) {
							xv.next();
							PageData_homeData.loop = xv.getText();
						}
						xv.next();
					} else {
						xv.next();
					}
				}
			} catch (Exception e) {

			}
		}
	}

	/**
	 * Parses one page of a category listing into the caller's CtabData. Resource, ad-block and
	 * sort entries are appended to ctab.ResList in document order, and the list is not cleared
	 * first, so a later page extends the same list. <adv> items go to advtList, which must already
	 * be non-null, or the add throws and the catch ends the parse.
	 */
	public static void Parse_SerList(InputStream in, CtabData ctab) {
		XmlV xv = null;
		try {
			xv = new XmlV(in);
		} catch (Exception e1){
		}
		if (xv != null) {
			try {
				while (xv.getType() != XmlPullParser.END_DOCUMENT
						&& !(xv.getType() == XmlPullParser.END_TAG && xv
								.getName().equals("data"))) {
					if (xv.getType() == XmlPullParser.START_TAG) {
						if (xv.getName().equals("atom")) {
							Parse_AtomData(xv);
						} else if (xv.getName().equals("act")) {
							xv.next();
							AtomData.act = xv.getText();
						} else if (xv.getName().equals("ctpage")) {
							xv.next();
							// Integer.parseInt throws on empty or non-numeric text. The outer
							// catch then ends this parse, keeping every entry appended so far.
							ctab.ctpage = Integer.parseInt(xv.getText());
						} else if (xv.getName().equals("cpage")) {
							xv.next();
							ctab.cpage = Integer.parseInt(xv.getText());
						} else if (xv.getName().equals("res")) {
							ResData[] datas = ctab.ResList;
							// Add_ResDatalist returns a new array whenever it appends, so the
							// field has to be reassigned as done here.
							ctab.ResList = Add_ResDatalist(ctab.ResList,
									Parse_ResData(xv));
							ctab.ResList[ctab.ResList.length - 1].respage = ctab.cpage;
							ctab.ResList[ctab.ResList.length - 1].respage = 1;
						} else if (xv.getName().equals("advs")) {
							ResData[] datas = ctab.ResList;
							// <advs> blocks are read by Parse_AdvData into the same ResList, so
							// ads and resources share one ordered list.
							ctab.ResList = Add_ResDatalist(ctab.ResList,
									Parse_AdvData(xv));
							ctab.ResList[ctab.ResList.length - 1].respage = ctab.cpage;
							ctab.ResList[ctab.ResList.length - 1].respage = 1;
						} else if (xv.getName().equals("sort")) {
							// Sort entries also join ResList. Parse_SorData gives each one rtype
							// "sort", which sets them apart from resource entries.
							ctab.ResList = Add_ResDatalist(ctab.ResList,
									Parse_SorData(xv));
						} else if (xv.getName().equals("adv")) {
							// <adv> items are kept apart from ResList. Parse_AdvtData sets rscore
							// to "yes" on each one.
							ctab.advtList.add(Parse_AdvtData(xv));
						}

						xv.next();
					} else {
						xv.next();
					}
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Reads one <sort> element into a ResData. It uses short tag names (id, name, icon, num, rad)
	 * instead of the r-prefixed names that <res> uses. On an exception it prints the error and
	 * returns the partly filled object, which the caller still appends.
	 */
	private static ResData Parse_SorData(XmlV xv) {
		ResData res = new ResData();
		try {
			while (!(xv.getType() == XmlPullParser.END_TAG && xv.getName()
					.equals("sort"))
					&& xv.getType() != XmlPullParser.END_DOCUMENT) {
				if (xv.getType() == XmlPullParser.START_TAG) {
					if (xv.getName().equals("id")) {
						xv.next();
						res.rid = xv.getText();
					} else if (xv.getName().equals("name")) {
						xv.next();
						res.rname = xv.getText();
					} else if (xv.getName().equals("icon")) {
						xv.next();
						res.riconUrl = xv.getText();
					} else if (xv.getName().equals("num")) {
						xv.next();
						// The count is wrapped in parentheses before it is stored. For example,
						// <num>12</num> gives rmade "(12)".
						res.rmade = "(" + xv.getText() + ")";
					} else if (xv.getName().equals("rad")) {
						xv.next();
						res.rad = xv.getText();
					}
					xv.next();
				} else {
					xv.next();
				}
			}
			// rtype is set after the loop, so even a <sort> element with no children comes back
			// typed "sort".
			res.rtype = "sort";
			// Reached only when the loop ends normally. An exception jumps to the catch and skips
			// both this call and the rtype assignment above.
			Utility.GetIcon(res);
			return res;
		} catch (Exception e) {
			System.out.println("ParseHeander====" + e.toString());
		}
		return res;
	}

	/**
	 * Copies the <atom> header into static AtomData fields. Every public parser here calls this,
	 * so the values come from the most recently parsed response. Only tags that are present change
	 * a field. <type>, <link> and <content> map to the board_* fields.
	 */
	private static void Parse_AtomData(XmlV xv) {
		try {
			// Stops only on this element's own end tag. End tags of its leaves, such as </uid>,
			// fall into the non-start branch and are skipped.
			while (!(xv.getType() == XmlPullParser.END_TAG && xv.getName()
					.equals("atom"))
					&& xv.getType() != XmlPullParser.END_DOCUMENT) {
				if (xv.getType() == XmlPullParser.START_TAG) {
					if (xv.getName().equals("uid")) {
						xv.next();
						AtomData.uid = xv.getText();
					} else if (xv.getName().equals("state")) {
						xv.next();
						AtomData.state = xv.getText();
					} else if (xv.getName().equals("memc")) {
						xv.next();
						AtomData.memc = xv.getText();
					} else if (xv.getName().equals("type")) {
						xv.next();
						AtomData.board_type = xv.getText();
					} else if (xv.getName().equals("link")) {
						xv.next();
						AtomData.board_link = xv.getText();
					} else if (xv.getName().equals("content")) {
						xv.next();
						AtomData.board_content = xv.getText();
					}
					xv.next();
				} else {
					xv.next();
				}
			}
		} catch (Exception e) {
			System.out.println("ParseHeander====" + e.toString());
		}
	}

	/**
	 * Reads the login response's update block (force, instruction, url) into static UpDate fields.
	 * A field whose tag is absent keeps its previous value.
	 */
	private static void Parse_UpData(XmlV xv) {
		try {
			while (!(xv.getType() == XmlPullParser.END_TAG && xv.getName()
					.equals("update"))
					&& xv.getType() != XmlPullParser.END_DOCUMENT) {
				if (xv.getType() == XmlPullParser.START_TAG) {
					if (xv.getName().equals("force")) {
						xv.next();
						UpDate.force = xv.getText();
					} else if (xv.getName().equals("instruction")) {
						xv.next();
						UpDate.instruction = xv.getText();
						// Windows line endings are normalised. For example, "a\r\nb" becomes
						// "a\nb"; a lone \r is left as it is.
						UpDate.instruction = UpDate.instruction.replace(
								"\r\n", "\n");
					} else if (xv.getName().equals("url")) {
						xv.next();
						UpDate.url = xv.getText();
					}
					xv.next();
				} else {
					xv.next();
				}
			}
		} catch (Exception e) {
			System.out.println("ParseHeander====" + e.toString());
		}
	}

	/**
	 * Copies the registration block's desc, destiny and sms values into static RegistData fields.
	 * Fields whose tags are absent are left unchanged.
	 */
	private static void Parse_RegistData(XmlV xv) {
		try {
			while (!(xv.getType() == XmlPullParser.END_TAG && xv.getName()
					.equals("regist"))
					&& xv.getType() != XmlPullParser.END_DOCUMENT) {
				if (xv.getType() == XmlPullParser.START_TAG) {
					if (xv.getName().equals("desc")) {
						xv.next();
						RegistData.desc = xv.getText();
					} else if (xv.getName().equals("destiny")) {
						xv.next();
						RegistData.destiny = xv.getText();
					} else if (xv.getName().equals("sms")) {
						xv.next();
						RegistData.sms = xv.getText();
					}
					xv.next();
				} else {
					xv.next();
				}
			}
		} catch (Exception e) {
			System.out.println("ParseHeander====" + e.toString());
		}
	}

	/**
	 * Reads the <nominate> content and url into static PhoneData fields. This <content> cannot
	 * reach AtomData, because each helper only scans its own subtree.
	 */
	private static void Parse_NominateData(XmlV xv) {
		try {
			while (!(xv.getType() == XmlPullParser.END_TAG && xv.getName()
					.equals("nominate"))
					&& xv.getType() != XmlPullParser.END_DOCUMENT) {
				if (xv.getType() == XmlPullParser.START_TAG) {
					if (xv.getName().equals("content")) {
						xv.next();
						PhoneData.content = xv.getText();
					} else if (xv.getName().equals("url")) {
						xv.next();
						PhoneData.url = xv.getText();
					}
					xv.next();
				} else {
					xv.next();
				}
			}
		} catch (Exception e) {
			System.out.println("ParseHeander====" + e.toString());
		}
	}

	/**
	 * Builds one SearchData from <sname> and <stype>. It always returns a non-null object, even
	 * after an exception, so the caller's append always adds an entry.
	 */
	private static SearchData Parse_Search(XmlV xv) {
		SearchData search = new SearchData();
		try {
			while (!(xv.getType() == XmlPullParser.END_TAG && xv.getName()
					.equals("search"))
					&& xv.getType() != XmlPullParser.END_DOCUMENT) {
				if (xv.getType() == XmlPullParser.START_TAG) {
					if (xv.getName().equals("sname")) {
						xv.next();
						search.sname = xv.getText();
					} else if (xv.getName().equals("stype")) {
						xv.next();
						search.stype = xv.getText();
					}
					xv.next();
				} else {
					xv.next();
				}
			}
			return search;
		} catch (Exception e) {
			System.out.println("ParseHeander====" + e.toString());
		}
		return search;
	}

	/**
	 * Appends by allocating an array one slot longer and copying the old entries, so a 2-element
	 * array becomes a new 3-element one with info at index 2. A null info returns adlist
	 * unchanged, including when adlist is itself null.
	 */
	private static SearchData[] Add_Searchlist(SearchData[] adlist,
			SearchData info) {
		if (adlist == null) {
			if (info != null) {
				adlist = new SearchData[] { info };
			}
		} else {
			if (info != null) {
				SearchData[] temp = new SearchData[adlist.length + 1];
				System.arraycopy(adlist, 0, temp, 0, adlist.length);
				temp[temp.length - 1] = new SearchData();
				temp[temp.length - 1] = info;
				adlist = temp;
			}
		}

		return adlist;
	}

	/**
	 * Same append rule as Add_Searchlist, applied to tabs.
	 */
	private static FtabData[] Add_FtabDatalist(FtabData[] adlist, FtabData info) {
		if (adlist == null) {
			if (info != null) {
				adlist = new FtabData[] { info };
			}
		} else {
			if (info != null) {
				FtabData[] temp = new FtabData[adlist.length + 1];
				System.arraycopy(adlist, 0, temp, 0, adlist.length);
				temp[temp.length - 1] = new FtabData();
				temp[temp.length - 1] = info;
				adlist = temp;
			}
		}

		return adlist;
	}

	/**
	 * Reads one <ftab> tab: its id, type, icon and icon url, plus every nested <ctab>, each
	 * appended to CtabList. The object is returned even if an exception cuts the scan short.
	 */
	private static FtabData Parse_FtabData(XmlV xv) {
		FtabData ftab = new FtabData();
		try {
			while (!(xv.getType() == XmlPullParser.END_TAG && xv.getName()
					.equals("ftab"))
					&& xv.getType() != XmlPullParser.END_DOCUMENT) {
				if (xv.getType() == XmlPullParser.START_TAG) {
					if (xv.getName().equals("fid")) {
						xv.next();
						ftab.fid = xv.getText();
					} else if (xv.getName().equals("ftype")) {
						xv.next();
						ftab.ftype = xv.getText();
					} else if (xv.getName().equals("ficon")) {
						xv.next();
						ftab.ficon = xv.getText();
					} else if (xv.getName().equals("ficons")) {
						// Any earlier ficons value is cleared and only the url text is kept in
						// ficonsurl.
						xv.next();
						ftab.ficons = null;
						ftab.ficonsurl = xv.getText();
					} else if (xv.getName().equals("ctab")) {
						// parse_CtabData consumes the whole <ctab> subtree, so inner tags such as
						// <cid> never reach this loop.
						ftab.CtabList = Add_CtabDatalist(ftab.CtabList,
								parse_CtabData(xv));
					}
					xv.next();
				} else {
					xv.next();
				}
			}
			return ftab;

		} catch (Exception e) {
			System.out.println("ParseHeander====" + e.toString());
		}
		return ftab;
	}

	/**
	 * Same append rule as Add_Searchlist. A null info leaves the array as it was.
	 */
	private static CtabData[] Add_CtabDatalist(CtabData[] adlist, CtabData info) {
		if (adlist == null) {
			if (info != null) {
				adlist = new CtabData[] { info };
			}
		} else {
			if (info != null) {
				CtabData[] temp = new CtabData[adlist.length + 1];
				System.arraycopy(adlist, 0, temp, 0, adlist.length);
				temp[temp.length - 1] = new CtabData();
				temp[temp.length - 1] = info;
				adlist = temp;
			}
		}

		return adlist;
	}

	/**
	 * Reads one sub-tab: its id, name, the page counters ctpage and cpage, a cmds string, and any
	 * <res> entries inside it.
	 */
	private static CtabData parse_CtabData(XmlV xv) {
		CtabData ctab = new CtabData();
		try {
			while (!(xv.getType() == XmlPullParser.END_TAG && xv.getName()
					.equals("ctab"))
					&& xv.getType() != XmlPullParser.END_DOCUMENT) {
				if (xv.getType() == XmlPullParser.START_TAG) {
					if (xv.getName().equals("cid")) {
						xv.next();
						ctab.cid = xv.getText();
					} else if (xv.getName().equals("cname")) {
						xv.next();
						ctab.cname = xv.getText();
					} else if (xv.getName().equals("ctpage")) {
						xv.next();
						// Non-numeric page text throws here. The catch then returns the sub-tab
						// with the fields read so far, and the enclosing <ftab> loop carries on
						// from wherever the cursor stopped.
						ctab.ctpage = Integer.parseInt(xv.getText());
					} else if (xv.getName().equals("cpage")) {
						xv.next();
						ctab.cpage = Integer.parseInt(xv.getText());
					} else if (xv.getName().equals("cmds")) {
						xv.next();
						ctab.cmds = xv.getText();
					} else if (xv.getName().equals("res")) {
						ctab.ResList = Add_ResDatalist(ctab.ResList,
								Parse_ResData(xv));

					}
					xv.next();
				} else {
					xv.next();
				}
			}
			return ctab;

		} catch (Exception e) {
			System.out.println("ParseHeander====" + e.toString());
		}
		return ctab;
	}

	/**
	 * Public so that other classes can share this append rule. As with every Add_ helper, the
	 * caller must assign the result back, because a non-null info always produces a new array.
	 */
	public static ResData[] Add_ResDatalist(ResData[] adlist, ResData info) {
		if (adlist == null) {
			if (info != null) {
				adlist = new ResData[] { info };
			}
		} else {
			if (info != null) {
				ResData[] temp = new ResData[adlist.length + 1];
				System.arraycopy(adlist, 0, temp, 0, adlist.length);
				temp[temp.length - 1] = new ResData();
				temp[temp.length - 1] = info;
				adlist = temp;
			}
		}

		return adlist;
	}

	/**
	 * Same append rule, used for the loop response's widget and update lists.
	 */
	private static DownListData[] Add_DownListData(DownListData[] adlist,
			DownListData info) {
		if (adlist == null) {
			if (info != null) {
				adlist = new DownListData[] { info };
			}
		} else {
			if (info != null) {
				DownListData[] temp = new DownListData[adlist.length + 1];
				System.arraycopy(adlist, 0, temp, 0, adlist.length);
				temp[temp.length - 1] = new DownListData();
				temp[temp.length - 1] = info;
				adlist = temp;
			}
		}

		return adlist;
	}

	/**
	 * Reads one resource entry. It serves both <res> and <recommend> elements, so it stops at the
	 * end tag of either. Callers enter either on the start tag or one event after it. Unknown tags
	 * are skipped, and the object is returned whether or not an exception occurred.
	 */
	private static ResData Parse_ResData(XmlV xv) {
		ResData res = new ResData();
		try {
			while (!((xv.getType() == XmlPullParser.END_TAG && xv.getName()
					.equals("res")) || (xv.getType() == XmlPullParser.END_TAG && xv
					.getName().equals("recommend")))

					&& xv.getType() != XmlPullParser.END_DOCUMENT) {
				if (xv.getType() == XmlPullParser.START_TAG) {
					if (xv.getName().equals("rid")) {
						xv.next();
						res.rid = xv.getText();
					} else if (xv.getName().equals("rname")) {
						xv.next();
						res.rname = xv.getText();
					} else if (xv.getName().equals("rmade")) {
						xv.next();
						res.rmade = xv.getText();
					} else if (xv.getName().equals("rfee")) {
						xv.next();
						res.rfee = xv.getText();
					} else if (xv.getName().equals("rscore")) {
						xv.next();
						res.rscore = xv.getText();
					} else if (xv.getName().equals("rtype")) {
						xv.next();
						res.rtype = xv.getText();
					} else if (xv.getName().equals("ricon")) {
						xv.next();
						if (xv.getText().toLowerCase().startsWith("http")) {
							res.riconUrl = xv.getText();
						}
					} else if (xv.getName().equals("rad")) {
						xv.next();
						res.rad = xv.getText();
					} else if (xv.getName().equals("rurl")) {
						xv.next();
						res.rurl = xv.getText();
					} else if (xv.getName().equals("rpack")) {
						xv.next();
						res.rpack = xv.getText();
					} else if (xv.getName().equals("rversion")) {
						xv.next();
						// A separate try keeps a bad version from ending the entry. "12" sets
						// version to 12, while "1.2" leaves version unchanged and parsing
						// continues.
						try {
							res.version = Integer.valueOf(xv.getText());
						} catch (Exception e) {

						}
					} else if (xv.getName().equals("rfees")) {
						xv.next();
						res.rfees = xv.getText();
						// The mere presence of <rfees> marks the resource as paid, whatever its
						// text.
						res.isNeedPay = true;
					} else if (xv.getName().equals("rurls")) {
						xv.next();
						res.rurls = xv.getText();
						// The rurls text also becomes DownUrl, so a later <rurls> overwrites both
						// fields.
						res.DownUrl = res.rurls;
					} else if (xv.getName().equals("rad")) {
						xv.next();
						res.rad = xv.getText();
					}

					xv.next();
				} else {
					xv.next();
				}
			}
			// Runs only when the loop ends normally. An exception goes straight to the catch, and
			// the object is returned without this call.
			Utility.GetIcon(res);

			return res;

		} catch (Exception e) {
			System.out.println("ParseHeander====" + e.toString());
		}
		return res;
	}

	/**
	 * Same tag handling as Parse_ResData, but it fills the caller's object in place instead of a
	 * fresh one. Fields absent from this response keep their earlier values, and the same object
	 * is returned.
	 */
	private static ResData Parse_ResData2(XmlV xv, ResData res) {
		try {
			while (!((xv.getType() == XmlPullParser.END_TAG && xv.getName()
					.equals("res")) || (xv.getType() == XmlPullParser.END_TAG && xv
					.getName().equals("recommend")))

					&& xv.getType() != XmlPullParser.END_DOCUMENT) {
				if (xv.getType() == XmlPullParser.START_TAG) {
					if (xv.getName().equals("rid")) {
						xv.next();
						res.rid = xv.getText();
					} else if (xv.getName().equals("rname")) {
						xv.next();
						res.rname = xv.getText();
					} else if (xv.getName().equals("rmade")) {
						xv.next();
						res.rmade = xv.getText();
					} else if (xv.getName().equals("rfee")) {
						xv.next();
						res.rfee = xv.getText();
					} else if (xv.getName().equals("rscore")) {
						xv.next();
						res.rscore = xv.getText();
					} else if (xv.getName().equals("rtype")) {
						xv.next();
						res.rtype = xv.getText();
					} else if (xv.getName().equals("ricon")) {
						xv.next();
						if (xv.getText().toLowerCase().startsWith("http")) {
							res.riconUrl = xv.getText();
						}
					} else if (xv.getName().equals("rad")) {
						xv.next();
						res.rad = xv.getText();
					} else if (xv.getName().equals("rurl")) {
						xv.next();
						res.rurl = xv.getText();
					} else if (xv.getName().equals("rpack")) {
						xv.next();
						res.rpack = xv.getText();
					} else if (xv.getName().equals("rversion")) {
						xv.next();
						try {
							res.version = Integer.valueOf(xv.getText());
						} catch (Exception e) {

						}
					} else if (xv.getName().equals("rfees")) {
						xv.next();
						res.rfees = xv.getText();
						res.isNeedPay = true;
					} else if (xv.getName().equals("rurls")) {
						xv.next();
						res.rurls = xv.getText();
						res.DownUrl = res.rurls;
					} else if (xv.getName().equals("rad")) {
						xv.next();
						res.rad = xv.getText();
					}

					xv.next();
				} else {
					xv.next();
				}
			}
			Utility.GetIcon(res);
			return res;

		} catch (Exception e) {
			System.out.println("ParseHeander====" + e.toString());
		}
		return res;
	}

	/**
	 * Reads a <res> or <recommend> entry into a DownListData for the loop-response lists. Besides
	 * the Parse_ResData tags, it keeps <rv> as the string rversion, separate from the integer
	 * version read from <rversion>. It does not call Utility.GetIcon.
	 */
	private static DownListData Parse_DownListData(XmlV xv) {
		DownListData res = new DownListData();
		try {
			while (!((xv.getType() == XmlPullParser.END_TAG && xv.getName()
					.equals("res")) || (xv.getType() == XmlPullParser.END_TAG && xv
					.getName().equals("recommend")))

					&& xv.getType() != XmlPullParser.END_DOCUMENT) {
				if (xv.getType() == XmlPullParser.START_TAG) {
					if (xv.getName().equals("rid")) {
						xv.next();
						res.rid = xv.getText();
					} else if (xv.getName().equals("rname")) {
						xv.next();
						res.rname = xv.getText();
					} else if (xv.getName().equals("rmade")) {
						xv.next();
						res.rmade = xv.getText();
					} else if (xv.getName().equals("rfee")) {
						xv.next();
						res.rfee = xv.getText();
					} else if (xv.getName().equals("rscore")) {
						xv.next();
						res.rscore = xv.getText();
					} else if (xv.getName().equals("rtype")) {
						xv.next();
						res.rtype = xv.getText();
					} else if (xv.getName().equals("ricon")) {
						xv.next();
						if (xv.getText().toLowerCase().startsWith("http")) {
							res.riconUrl = xv.getText();
						}
					} else if (xv.getName().equals("rurl")) {
						xv.next();
						res.rurl = xv.getText();
					} else if (xv.getName().equals("rpack")) {
						xv.next();
						res.rpack = xv.getText();
					} else if (xv.getName().equals("rv")) {
						xv.next();
						res.rversion = xv.getText();
					} else if (xv.getName().equals("rversion")) {
						xv.next();
						try {
							res.version = Integer.valueOf(xv.getText());
						} catch (Exception e) {

						}
					} else if (xv.getName().equals("rfees")) {
						xv.next();
						res.rfees = xv.getText();
						res.isNeedPay = true;
					} else if (xv.getName().equals("rurls")) {
						xv.next();
						res.rurls = xv.getText();
						res.DownUrl = res.rurls;
					} else if (xv.getName().equals("rad")) {
						xv.next();
						res.rad = xv.getText();
					}

					xv.next();
				} else {
					xv.next();
				}
			}
			return res;

		} catch (Exception e) {
			System.out.println("ParseHeander====" + e.toString());
		}
		return res;
	}

	/**
	 * Appends every <res> inside the loop response's <update> to PageData_homeData.loopUpdate.
	 * Parse_WidLoop nulls that field just before calling, so the list holds only this block's
	 * entries.
	 */
	private static void Parse_UpdateData(XmlV xv) {
		try {
			while (!(xv.getType() == XmlPullParser.END_TAG && xv.getName()
					.equals("update"))
					&& xv.getType() != XmlPullParser.END_DOCUMENT) {
				if (xv.getType() == XmlPullParser.START_TAG) {
					if (xv.getName().equals("res")) {
						PageData_homeData.loopUpdate = Add_DownListData(
								PageData_homeData.loopUpdate,
								Parse_DownListData(xv));
					}
					xv.next();
				} else {
					xv.next();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Parse_UpdateData====" + e.toString());
		}
	}

	/**
	 * Fills the shared detail-page data from a detail response and returns the caller's rd,
	 * changed only in rfee. All list fields and the pay flag are reset first, so no pictures,
	 * comments or recommendations carry over from the previously parsed resource. Scalar fields
	 * such as rdesc are not reset, and they keep their old value when their tag is absent.
	 */
	public static ResData Parse_RsDetail3(InputStream in, ResData rd) {
		RsDetailPageActivity.pagedata_details.rpicsList = null;
		RsDetailPageActivity.pagedata_details.rpicsListUrl = null;
		RsDetailPageActivity.pagedata_details.rbpicList = null;
		RsDetailPageActivity.pagedata_details.rbpicListUrl = null;
		RsDetailPageActivity.pagedata_details.rcommentList = null;
		RsDetailPageActivity.pagedata_details.isNeedPay = false;
		RsDetailPageActivity.pagedata_details.resList = null;
		XmlV xv = null;
		try {
			xv = new XmlV(in);
		} catch (Exception e1) {
		}
		if (xv != null) {
			try {
				while (xv.getType() != XmlPullParser.END_DOCUMENT
						&& !(xv.getType() == XmlPullParser.END_TAG && xv
								.getName().equals("data"))) {
					if (xv.getType() == XmlPullParser.START_TAG) {
						if (xv.getName().equals("atom")) {
							Parse_AtomData(xv);
						} else if (xv.getName().equals("act")) {
							xv.next();
							AtomData.act = xv.getText();
						} else if (xv.getName().equals("rdowns")) {
							xv.next();
							RsDetailPageActivity.pagedata_details.rdowns = xv
									.getText();
						} else if (xv.getName().equals("rv")) {
							xv.next();
							RsDetailPageActivity.pagedata_details.rv = xv
									.getText();
						} else if (xv.getName().equals("rt")) {
							xv.next();
							RsDetailPageActivity.pagedata_details.rt = xv
									.getText();
						} else if (xv.getName().equals("rfee")) {
							xv.next();
							// Any <rfee> marks the page as paid. This variant also copies the fee
							// text onto the passed resource.
							RsDetailPageActivity.pagedata_details.isNeedPay = true;
							rd.rfee=xv.getText();
						} else if (xv.getName().equals("rurl")) {
							xv.next();
							RsDetailPageActivity.pagedata_details.rurl = xv
									.getText();
						} else if (xv.getName().equals("rcots")) {
							xv.next();
							RsDetailPageActivity.pagedata_details.rcots = xv
									.getText();
						} else if (xv.getName().equals("rdesc")) {
							xv.next();
							RsDetailPageActivity.pagedata_details.rdesc = xv
									.getText();
							RsDetailPageActivity.pagedata_details.rdesc = RsDetailPageActivity.pagedata_details.rdesc
									.replace("\r\n", "\n");
						} else if (xv.getName().equals("rpics")) {
							xv.next();
							Bitmap b = null;
							// Each <rpics> adds a null Bitmap slot next to its url, so index i of
							// rpicsList pairs with index i of rpicsListUrl. The Bitmap overload
							// appends even null, while the String overload skips a null url.
							RsDetailPageActivity.pagedata_details.rpicsList = Add_RpicsData(
									RsDetailPageActivity.pagedata_details.rpicsList,
									b);
							RsDetailPageActivity.pagedata_details.rpicsListUrl = Add_RpicsData(
									RsDetailPageActivity.pagedata_details.rpicsListUrl,
									xv.getText());
						} else if (xv.getName().equals("rbpic")) {
							xv.next();
							Bitmap b = null;
							RsDetailPageActivity.pagedata_details.rbpicList = Add_RpicsData(
									RsDetailPageActivity.pagedata_details.rbpicList,
									b);
							RsDetailPageActivity.pagedata_details.rbpicListUrl = Add_RpicsData(
									RsDetailPageActivity.pagedata_details.rbpicListUrl,
									xv.getText());
						} else if (xv.getName().equals("rcomment")) {
							// Parse_Rcomment consumes the whole <rcomment> element, and the result
							// is appended to the comment list that was cleared at the top.
							RsDetailPageActivity.pagedata_details.rcommentList = Add_RcommentData(
									RsDetailPageActivity.pagedata_details.rcommentList,
									Parse_Rcomment(xv));
						} else if (xv.getName().equals("recommend")) {
							// <recommend> entries are parsed from their start tag and appended to
							// resList. Parse_ResData stops at </recommend>.
							RsDetailPageActivity.pagedata_details.resList = Add_ResDatalist(
									RsDetailPageActivity.pagedata_details.resList,
									Parse_ResData(xv));
						}

						xv.next();
					} else {
						xv.next();
					}
				}
			} catch (Exception e) {
				System.out.println("ParseHeander====" + e.toString());
			}
		}
		return rd;
	}
	/**
	 * Variant that also reads the resource itself. A <res> element replaces rd with a new ResData,
	 * so the returned object can differ from the argument, and none of the argument's fields carry
	 * over.
	 */
	public static ResData Parse_RsDetail(InputStream in, ResData rd) {
		RsDetailPageActivity.pagedata_details.rpicsList = null;
		RsDetailPageActivity.pagedata_details.rpicsListUrl = null;
		RsDetailPageActivity.pagedata_details.rbpicList = null;
		RsDetailPageActivity.pagedata_details.rbpicListUrl = null;
		RsDetailPageActivity.pagedata_details.rcommentList = null;
		RsDetailPageActivity.pagedata_details.isNeedPay = false;
		RsDetailPageActivity.pagedata_details.resList = null;
		XmlV xv = null;
		try {
			xv = new XmlV(in);
		} catch (Exception e1) {
		}
		if (xv != null) {
			try {
				while (xv.getType() != XmlPullParser.END_DOCUMENT
						&& !(xv.getType() == XmlPullParser.END_TAG && xv
								.getName().equals("data"))) {
					if (xv.getType() == XmlPullParser.START_TAG) {
						if (xv.getName().equals("atom")) {
							Parse_AtomData(xv);
						} else if (xv.getName().equals("act")) {
							xv.next();
							AtomData.act = xv.getText();
						} else if (xv.getName().equals("res")) {
							// The cursor moves one event past <res> before the helper runs.
							// Parse_ResData still scans forward to </res>, so every child of the
							// entry is read.
							xv.next();
							rd = Parse_ResData(xv);
						} else if (xv.getName().equals("rdowns")) {
							xv.next();
							RsDetailPageActivity.pagedata_details.rdowns = xv
									.getText();
						} else if (xv.getName().equals("rv")) {
							xv.next();
							RsDetailPageActivity.pagedata_details.rv = xv
									.getText();
						} else if (xv.getName().equals("rt")) {
							xv.next();
							RsDetailPageActivity.pagedata_details.rt = xv
									.getText();
						} else if (xv.getName().equals("rfee")) {
							xv.next();
							// Here <rfee> only sets the flag; the fee text is not stored anywhere.
							RsDetailPageActivity.pagedata_details.isNeedPay = true;
						} else if (xv.getName().equals("rurl")) {
							xv.next();
							RsDetailPageActivity.pagedata_details.rurl = xv
									.getText();
						} else if (xv.getName().equals("rcots")) {
							xv.next();
							RsDetailPageActivity.pagedata_details.rcots = xv
									.getText();
						} else if (xv.getName().equals("rdesc")) {
							xv.next();
							RsDetailPageActivity.pagedata_details.rdesc = xv
									.getText();
							RsDetailPageActivity.pagedata_details.rdesc = RsDetailPageActivity.pagedata_details.rdesc
									.replace("\r\n", "\n");
						} else if (xv.getName().equals("rpics")) {
							xv.next();
							Bitmap b = null;
							RsDetailPageActivity.pagedata_details.rpicsList = Add_RpicsData(
									RsDetailPageActivity.pagedata_details.rpicsList,
									b);
							RsDetailPageActivity.pagedata_details.rpicsListUrl = Add_RpicsData(
									RsDetailPageActivity.pagedata_details.rpicsListUrl,
									xv.getText());
						} else if (xv.getName().equals("rbpic")) {
							xv.next();
							Bitmap b = null;
							RsDetailPageActivity.pagedata_details.rbpicList = Add_RpicsData(
									RsDetailPageActivity.pagedata_details.rbpicList,
									b);
							RsDetailPageActivity.pagedata_details.rbpicListUrl = Add_RpicsData(
									RsDetailPageActivity.pagedata_details.rbpicListUrl,
									xv.getText());
						} else if (xv.getName().equals("rcomment")) {
							RsDetailPageActivity.pagedata_details.rcommentList = Add_RcommentData(
									RsDetailPageActivity.pagedata_details.rcommentList,
									Parse_Rcomment(xv));
						} else if (xv.getName().equals("recommend")) {
							RsDetailPageActivity.pagedata_details.resList = Add_ResDatalist(
									RsDetailPageActivity.pagedata_details.resList,
									Parse_ResData(xv));
						}

						xv.next();
					} else {
						xv.next();
					}
				}
			} catch (Exception e) {
				System.out.println("ParseHeander====" + e.toString());
			}
		}
		return rd;
	}
	/**
	 * Variant that fills the caller's rd in place through Parse_ResData2, so fields the response
	 * leaves out keep their values. It otherwise handles the same tags as Parse_RsDetail.
	 */
	public static ResData Parse_RsDetail2(InputStream in, ResData rd) {
		RsDetailPageActivity.pagedata_details.rpicsList = null;
		RsDetailPageActivity.pagedata_details.rpicsListUrl = null;
		RsDetailPageActivity.pagedata_details.rbpicList = null;
		RsDetailPageActivity.pagedata_details.rbpicListUrl = null;
		RsDetailPageActivity.pagedata_details.rcommentList = null;
		RsDetailPageActivity.pagedata_details.isNeedPay = false;
		RsDetailPageActivity.pagedata_details.resList = null;
		XmlV xv = null;
		try {
			xv = new XmlV(in);
		} catch (Exception e1) {
		}
		if (xv != null) {
			try {
				while (xv.getType() != XmlPullParser.END_DOCUMENT
						&& !(xv.getType() == XmlPullParser.END_TAG && xv
								.getName().equals("data"))) {
					if (xv.getType() == XmlPullParser.START_TAG) {
						if (xv.getName().equals("atom")) {
							Parse_AtomData(xv);
						} else if (xv.getName().equals("act")) {
							xv.next();
							AtomData.act = xv.getText();
						} else if (xv.getName().equals("res")) {
							xv.next();
							rd = Parse_ResData2(xv,rd);
						} else if (xv.getName().equals("rdowns")) {
							xv.next();
							RsDetailPageActivity.pagedata_details.rdowns = xv
									.getText();
						} else if (xv.getName().equals("rv")) {
							xv.next();
							RsDetailPageActivity.pagedata_details.rv = xv
									.getText();
						} else if (xv.getName().equals("rt")) {
							xv.next();
							RsDetailPageActivity.pagedata_details.rt = xv
									.getText();
						} else if (xv.getName().equals("rfee")) {
							xv.next();
							RsDetailPageActivity.pagedata_details.isNeedPay = true;
						} else if (xv.getName().equals("rurl")) {
							xv.next();
							RsDetailPageActivity.pagedata_details.rurl = xv
									.getText();
						} else if (xv.getName().equals("rcots")) {
							xv.next();
							RsDetailPageActivity.pagedata_details.rcots = xv
									.getText();
						} else if (xv.getName().equals("rdesc")) {
							xv.next();
							RsDetailPageActivity.pagedata_details.rdesc = xv
									.getText();
							RsDetailPageActivity.pagedata_details.rdesc = RsDetailPageActivity.pagedata_details.rdesc
									.replace("\r\n", "\n");
						} else if (xv.getName().equals("rpics")) {
							xv.next();
							Bitmap b = null;
							RsDetailPageActivity.pagedata_details.rpicsList = Add_RpicsData(
									RsDetailPageActivity.pagedata_details.rpicsList,
									b);
							RsDetailPageActivity.pagedata_details.rpicsListUrl = Add_RpicsData(
									RsDetailPageActivity.pagedata_details.rpicsListUrl,
									xv.getText());
						} else if (xv.getName().equals("rbpic")) {
							xv.next();
							Bitmap b = null;
							RsDetailPageActivity.pagedata_details.rbpicList = Add_RpicsData(
									RsDetailPageActivity.pagedata_details.rbpicList,
									b);
							RsDetailPageActivity.pagedata_details.rbpicListUrl = Add_RpicsData(
									RsDetailPageActivity.pagedata_details.rbpicListUrl,
									xv.getText());
						} else if (xv.getName().equals("rcomment")) {
							RsDetailPageActivity.pagedata_details.rcommentList = Add_RcommentData(
									RsDetailPageActivity.pagedata_details.rcommentList,
									Parse_Rcomment(xv));
						} else if (xv.getName().equals("recommend")) {
							RsDetailPageActivity.pagedata_details.resList = Add_ResDatalist(
									RsDetailPageActivity.pagedata_details.resList,
									Parse_ResData(xv));
						}

						xv.next();
					} else {
						xv.next();
					}
				}
			} catch (Exception e) {
				System.out.println("ParseHeander====" + e.toString());
			}
		}
		return rd;
	}

	/**
	 * Unlike the other append helpers, this one stores info even when it is null. The detail
	 * parsers use this to reserve empty picture slots; two calls with null give a 2-element array
	 * of nulls.
	 */
	private static Bitmap[] Add_RpicsData(Bitmap[] adlist, Bitmap info) {
		Bitmap[] temp=null;
		if (adlist == null) {
			adlist = new Bitmap[] { info };
		} else {
			temp = new Bitmap[adlist.length + 1];
			System.arraycopy(adlist, 0, temp, 0, adlist.length);
			temp[temp.length - 1] = info;
			adlist = temp;
		}

		return adlist;
	}

	/**
	 * A null url is not appended, so this list grows only for tags whose text is non-null.
	 */
	private static String[] Add_RpicsData(String[] adlist, String info) {
		if (adlist == null) {
			if (info != null) {
				adlist = new String[] { info };
			}
		} else {
			if (info != null) {
				String[] temp = new String[adlist.length + 1];
				System.arraycopy(adlist, 0, temp, 0, adlist.length);
				temp[temp.length - 1] = info;
				adlist = temp;
			}
		}

		return adlist;
	}

	/**
	 * Reads one comment: user, score, text and time. The score arrives as <rcscore> but is stored
	 * in the rscore field. On an exception it prints a stack trace and returns the partial
	 * comment.
	 */
	private static RcommentData Parse_Rcomment(XmlV xv) {
		RcommentData rcomment = new RcommentData();
		try {
			while (!(xv.getType() == XmlPullParser.END_TAG && xv.getName()
					.equals("rcomment"))
					&& xv.getType() != XmlPullParser.END_DOCUMENT) {
				if (xv.getType() == XmlPullParser.START_TAG) {
					if (xv.getName().equals("rcuser")) {
						xv.next();
						rcomment.rcuser = xv.getText();
					} else if (xv.getName().equals("rcscore")) {
						xv.next();
						rcomment.rscore = xv.getText();
					} else if (xv.getName().equals("rcontent")) {
						xv.next();
						rcomment.rcontent = xv.getText();
					} else if (xv.getName().equals("rctime")) {
						xv.next();
						rcomment.rctime = xv.getText();
					}

					xv.next();
				} else {
					xv.next();
				}
			}
			return rcomment;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return rcomment;
	}

	/**
	 * Same append rule as Add_Searchlist, applied to comments.
	 */
	private static RcommentData[] Add_RcommentData(RcommentData[] adlist,
			RcommentData info) {
		if (adlist == null) {
			if (info != null) {
				adlist = new RcommentData[] { info };
			}
		} else {
			if (info != null) {
				RcommentData[] temp = new RcommentData[adlist.length + 1];
				System.arraycopy(adlist, 0, temp, 0, adlist.length);
				temp[temp.length - 1] = new RcommentData();
				temp[temp.length - 1] = info;
				adlist = temp;
			}
		}

		return adlist;
	}

	/**
	 * Reads one page of search results into static PageData_search fields. stpage and spage are
	 * parsed as integers. Resources are appended to resList without clearing it, so a new search
	 * needs resList reset before the call, or the earlier results stay in front.
	 */
	public static void Parse_SearchList(InputStream in) {
		XmlV xv = null;
		try {
			xv = new XmlV(in);
		} catch (Exception e1) {
		}
		if (xv != null) {

			try {
				while (xv.getType() != XmlPullParser.END_DOCUMENT
						&& !(xv.getType() == XmlPullParser.END_TAG && xv
								.getName().equals("data"))) {
					if (xv.getType() == XmlPullParser.START_TAG) {
						if (xv.getName().equals("atom")) {
							Parse_AtomData(xv);
						} else if (xv.getName().equals("act")) {
							xv.next();
							AtomData.act = xv.getText();
						} else if (xv.getName().equals("stpage")) {
							xv.next();
							// A non-numeric page count throws here, which ends the parse with the
							// results read so far kept.
							PageData_search.stpage = Integer.parseInt(xv
									.getText());
						} else if (xv.getName().equals("spage")) {
							xv.next();
							PageData_search.spage = Integer.parseInt(xv
									.getText());
						} else if (xv.getName().equals("res")) {
							xv.next();
							PageData_search.resList = Add_ResDatalist(
									PageData_search.resList, Parse_ResData(xv));
						}
						xv.next();
					} else {
						xv.next();
					}
				}
			} catch (Exception e) {
				System.out.println("ParseHeander====" + e.toString());
			}
		}
	}

	/**
	 * Reloads only the comment list of the shared detail data, clearing it first. Every other
	 * detail field stays as the last detail parse left it.
	 */
	public static void Parse_CommentList(InputStream in) {
		RsDetailPageActivity.pagedata_details.rcommentList = null;
		XmlV xv = null;
		try {
			xv = new XmlV(in);
		} catch (Exception e1) {
		}
		if (xv != null) {

			try {
				while (xv.getType() != XmlPullParser.END_DOCUMENT
						&& !(xv.getType() == XmlPullParser.END_TAG && xv
								.getName().equals("data"))) {
					if (xv.getType() == XmlPullParser.START_TAG) {
						if (xv.getName().equals("atom")) {
							Parse_AtomData(xv);
						} else if (xv.getName().equals("act")) {
							xv.next();
							AtomData.act = xv.getText();
						} else if (xv.getName().equals("rcomment")) {

							RsDetailPageActivity.pagedata_details.rcommentList = Add_RcommentData(
									RsDetailPageActivity.pagedata_details.rcommentList,
									Parse_Rcomment(xv));
						}
						xv.next();
					} else {
						xv.next();
					}
				}
			} catch (Exception e) {
				System.out.println("ParseHeander====" + e.toString());
			}
		}
	}

	/**
	 * Builds a StarUpData from a message response: new messages, labels, and the ids of messages
	 * and labels to delete. It returns null only when the cursor cannot be created. A failure
	 * partway through still returns the object holding what was read.
	 */
	public static StarUpData Parse_Msg(InputStream in) {
		StarUpData starupdata = new StarUpData();

		XmlV xv = null;
		try {
			xv = new XmlV(in);
		} catch (Exception e1) {
		}
		if (xv == null) {
			return null;
		} else {

			try {
				while (xv.getType() != XmlPullParser.END_DOCUMENT
						&& !(xv.getType() == XmlPullParser.END_TAG && xv
								.getName().equals("data"))) {
					if (xv.getType() == XmlPullParser.START_TAG) {
						if (xv.getName().equals("atom")) {
							Parse_AtomData(xv);
						} else if (xv.getName().equals("act")) {
							xv.next();
							AtomData.act = xv.getText();
						} else if (xv.getName().equals("msg")) {
							// Overload resolution by argument type sends this to the private
							// Parse_Msg(XmlV), not back to this method.
							starupdata.Messages = Add_Msglist(
									starupdata.Messages, Parse_Msg(xv));
						} else if (xv.getName().equals("label")) {
							starupdata.Lables = Add_Msglist(starupdata.Lables,
									Parse_Leables(xv));
						} else if (xv.getName().equals("msgs")) {
							// The delete list is walked inline. Every start tag met here,
							// including <msgs> itself, starts a Parse_dellMsg call that scans to
							// the next </id>. The first call therefore begins on <msgs> and still
							// returns the first id, and each later <id> adds one entry. For
							// example, <msgs><id>4</id><id>9</id></msgs> gives delMsgids with ids
							// 4 and 9.
							try {
								while (!(xv.getType() == XmlPullParser.END_TAG && xv
										.getName().equals("msgs"))
										&& xv.getType() != XmlPullParser.END_DOCUMENT) {
									if (xv.getType() == XmlPullParser.START_TAG) {
										starupdata.delMsgids = Add_Msglist(
												starupdata.delMsgids,
												Parse_dellMsg(xv));
										xv.next();
									} else {
										xv.next();
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}

						} else if (xv.getName().equals("lbs")) {
							// Label deletions follow the same walk with Parse_delLeables, giving
							// one entry per <id> under <lbs>.
							try {
								while (!(xv.getType() == XmlPullParser.END_TAG && xv
										.getName().equals("lbs"))
										&& xv.getType() != XmlPullParser.END_DOCUMENT) {
									if (xv.getType() == XmlPullParser.START_TAG) {
										starupdata.delLabelids = Add_Msglist(
												starupdata.delLabelids,
												Parse_delLeables(xv));
										xv.next();
									} else {
										xv.next();
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						xv.next();
					} else {
						xv.next();
					}
				}
			} catch (Exception e) {
			}
		}
		return starupdata;
	}

	/**
	 * One append rule shared by all four MsgData lists: messages, labels, and both delete lists.
	 */
	private static MsgData[] Add_Msglist(MsgData[] adlist, MsgData info) {
		if (adlist == null) {
			if (info != null) {
				adlist = new MsgData[] { info };
			}
		} else {
			if (info != null) {
				MsgData[] temp = new MsgData[adlist.length + 1];
				System.arraycopy(adlist, 0, temp, 0, adlist.length);
				temp[temp.length - 1] = new MsgData();
				temp[temp.length - 1] = info;
				adlist = temp;
			}
		}

		return adlist;
	}

	/**
	 * Reads one <msg> element's id, name, content, type, url and icon. On an exception it prints a
	 * stack trace and returns the partial message.
	 */
	private static MsgData Parse_Msg(XmlV xv) {
		MsgData msg = new MsgData();
		try {
			while (!(xv.getType() == XmlPullParser.END_TAG && xv.getName()
					.equals("msg"))
					&& xv.getType() != XmlPullParser.END_DOCUMENT) {
				if (xv.getType() == XmlPullParser.START_TAG) {
					if (xv.getName().equals("id")) {
						xv.next();
						msg.id = xv.getText();
					} else if (xv.getName().equals("name")) {
						xv.next();
						msg.name = xv.getText();
					} else if (xv.getName().equals("content")) {
						xv.next();
						msg.content = xv.getText();
					} else if (xv.getName().equals("type")) {
						xv.next();
						msg.type = xv.getText();
					} else if (xv.getName().equals("url")) {
						xv.next();
						msg.url = xv.getText();
					} else if (xv.getName().equals("icon")) {
						xv.next();
						msg.icon = xv.getText();
					}
					xv.next();
				} else {
					xv.next();
				}
			}
			return msg;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return msg;
	}

	/**
	 * Scans forward to the next </id> and returns a MsgData holding only that id. After storing
	 * the text it continues without another next(). The else branch then steps over the text
	 * event, and the loop stops on </id>.
	 */
	private static MsgData Parse_dellMsg(XmlV xv) {
		MsgData msg = new MsgData();
		try {
			while (!(xv.getType() == XmlPullParser.END_TAG && xv.getName()
					.equals("id"))
					&& xv.getType() != XmlPullParser.END_DOCUMENT) {
				if (xv.getType() == XmlPullParser.START_TAG) {
					if (xv.getName().equals("id")) {
						xv.next();
						msg.id = xv.getText();
						continue;
					}
					xv.next();
				} else {
					xv.next();
				}
			}
			return msg;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return msg;
	}

	/**
	 * Reads one <label> element's id, name and url into a MsgData, the same type used for
	 * messages.
	 */
	private static MsgData Parse_Leables(XmlV xv) {
		MsgData msg = new MsgData();
		try {
			while (!(xv.getType() == XmlPullParser.END_TAG && xv.getName()
					.equals("label"))
					&& xv.getType() != XmlPullParser.END_DOCUMENT) {
				if (xv.getType() == XmlPullParser.START_TAG) {
					if (xv.getName().equals("id")) {
						xv.next();
						msg.id = xv.getText();
					} else if (xv.getName().equals("name")) {
						xv.next();
						msg.name = xv.getText();
					} else if (xv.getName().equals("url")) {
						xv.next();
						msg.url = xv.getText();
					}
					xv.next();
				} else {
					xv.next();
				}
			}
			return msg;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return msg;
	}

	/**
	 * Like Parse_dellMsg, but after the id text the shared next() moves straight onto </id>, which
	 * ends the loop. The result is the same single-id MsgData.
	 */
	private static MsgData Parse_delLeables(XmlV xv) {
		MsgData msg = new MsgData();
		try {
			while (!(xv.getType() == XmlPullParser.END_TAG && xv.getName()
					.equals("id"))
					&& xv.getType() != XmlPullParser.END_DOCUMENT) {
				if (xv.getType() == XmlPullParser.START_TAG) {
					if (xv.getName().equals("id")) {
						xv.next();
						msg.id = xv.getText();
					}
					xv.next();
				} else {
					xv.next();
				}
			}
			return msg;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return msg;
	}

	/**
	 * Reads a payment reply into the shared detail data. Its state and desc are stored, and its
	 * rurl overwrites the one set by the detail response.
	 */
	public static void Parse_Pay(InputStream in) {
		XmlV xv = null;
		try {
			xv = new XmlV(in);
		} catch (Exception e1) {
		}
		if (xv != null) {
			try {
				while (xv.getType() != XmlPullParser.END_DOCUMENT
						&& !(xv.getType() == XmlPullParser.END_TAG && xv
								.getName().equals("data"))) {
					if (xv.getType() == XmlPullParser.START_TAG) {
						if (xv.getName().equals("atom")) {
							Parse_AtomData(xv);
						} else if (xv.getName().equals("act")) {
							xv.next();
							AtomData.act = xv.getText();
						} else if (xv.getName().equals("state")) {
							xv.next();
							RsDetailPageActivity.pagedata_details.state = xv
									.getText();
						} else if (xv.getName().equals("desc")) {
							xv.next();
							RsDetailPageActivity.pagedata_details.desc = xv
									.getText();
						} else if (xv.getName().equals("rurl")) {
							xv.next();
							RsDetailPageActivity.pagedata_details.rurl = xv
									.getText();
						}
						xv.next();
					} else {
						xv.next();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reads account options. The <fee> text goes into CountData.free, and each <card> and <sms> is
	 * appended to a CountData list. Those lists are not cleared here, so a second call doubles the
	 * entries unless they are reset in between.
	 */
	public static void Parse_Accoutn(InputStream in) {
		XmlV xv = null;
		try {
			xv = new XmlV(in);
		} catch (Exception e1) {
		}
		if (xv != null) {
			try {
				while (xv.getType() != XmlPullParser.END_DOCUMENT
						&& !(xv.getType() == XmlPullParser.END_TAG && xv
								.getName().equals("data"))) {
					if (xv.getType() == XmlPullParser.START_TAG) {
						if (xv.getName().equals("atom")) {
							Parse_AtomData(xv);
						} else if (xv.getName().equals("act")) {
							xv.next();
							AtomData.act = xv.getText();
						} else if (xv.getName().equals("fee")) {
							xv.next();
							CountData.free = xv.getText();
						} else if (xv.getName().equals("card")) {
							CountData.cardData = AddCardDatalist(
									CountData.cardData, Parse_Card(xv));
						} else if (xv.getName().equals("sms")) {
							CountData.smsData = AddSmsDatalist(
									CountData.smsData, Parse_Sms(xv));
						} else if (xv.getName().equals("wap")) {
							// Parse_Wap consumes the whole <wap> subtree, so its children are
							// never matched by this loop.
							Parse_Wap(xv);
						}
						xv.next();
					} else {
						xv.next();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private static CardData[] AddCardDatalist(CardData[] adlist, CardData info) {
		if (adlist == null) {
			if (info != null) {
				adlist = new CardData[] { info };
			}
		} else {
			if (info != null) {
				CardData[] temp = new CardData[adlist.length + 1];
				System.arraycopy(adlist, 0, temp, 0, adlist.length);
				temp[temp.length - 1] = new CardData();
				temp[temp.length - 1] = info;
				adlist = temp;
			}
		}

		return adlist;
	}

	/**
	 * Reads one <card> element's name, type, cnu and cpw. On an exception it prints the error and
	 * returns the partial card.
	 */
	private static CardData Parse_Card(XmlV xv) {
		CardData data = new CardData();
		try {
			while (!(xv.getType() == XmlPullParser.END_TAG && xv.getName()
					.equals("card"))
					&& xv.getType() != XmlPullParser.END_DOCUMENT) {
				if (xv.getType() == XmlPullParser.START_TAG) {
					if (xv.getName().equals("name")) {
						xv.next();
						data.name = xv.getText();
					} else if (xv.getName().equals("type")) {
						xv.next();
						data.type = xv.getText();
					} else if (xv.getName().equals("cnu")) {
						xv.next();
						data.cnu = xv.getText();
					} else if (xv.getName().equals("cpw")) {
						xv.next();
						data.cpw = xv.getText();
					}
					xv.next();
				} else {
					xv.next();
				}
			}
			return data;

		} catch (Exception e) {
			System.out.println("Parse ==== "
					+ e.toString());
		}
		return data;
	}

	private static SmsData[] AddSmsDatalist(SmsData[] adlist, SmsData info) {
		if (adlist == null) {
			if (info != null) {
				adlist = new SmsData[] { info };
			}
		} else {
			if (info != null) {
				SmsData[] temp = new SmsData[adlist.length + 1];
				System.arraycopy(adlist, 0, temp, 0, adlist.length);
				temp[temp.length - 1] = new SmsData();
				temp[temp.length - 1] = info;
				adlist = temp;
			}
		}

		return adlist;
	}

	/**
	 * Reads one <sms> option's sid, sdk, name, destination, content, stime and sdesc. On an
	 * exception it returns the partial object.
	 */
	private static SmsData Parse_Sms(XmlV xv) {
		SmsData data = new SmsData();
		try {
			while (!(xv.getType() == XmlPullParser.END_TAG && xv.getName()
					.equals("sms"))
					&& xv.getType() != XmlPullParser.END_DOCUMENT) {
				if (xv.getType() == XmlPullParser.START_TAG) {
					if (xv.getName().equals("sid")) {
						xv.next();
						data.sid = xv.getText();
					} else if (xv.getName().equals("sdk")) {
						xv.next();
						data.sdk = xv.getText();
					} else if (xv.getName().equals("name")) {
						xv.next();
						data.name = xv.getText();
					} else if (xv.getName().equals("destination")) {
						xv.next();
						data.destination = xv.getText();
					} else if (xv.getName().equals("content")) {
						xv.next();
						data.content = xv.getText();
					} else if (xv.getName().equals("stime")) {
						xv.next();
						data.stime = xv.getText();
					} else if (xv.getName().equals("sdesc")) {
						xv.next();
						data.sdesc = xv.getText();
					}
					xv.next();
				} else {
					xv.next();
				}
			}
			return data;

		} catch (Exception e) {
			System.out.println("ParseHeander====" + e.toString());
		}
		return data;
	}

	private static void Parse_Wap(XmlV xv) {
		try {
			while (!(xv.getType() == XmlPullParser.END_TAG && xv.getName()
					.equals("wap")) && xv.getType() != XmlPullParser.END_DOCUMENT) {
				if (xv.getType() == XmlPullParser.START_TAG) {
					if (xv.getName().equals("wid")) {
						xv.next();
						String id = xv.getText();
					} else if (xv.getName().equals("wdesc")) {
						xv.next();
						String desc = xv.getText();
					}

					xv.next();
				} else {
					xv.next();
				}
			}
		} catch (Exception e) {
			System.out.println("ParseHeander====" + e.toString());
		}
	}


	/**
	 * Reads the reply to a card or SMS action. Its <desc> text becomes CountData.Message.
	 */
	public static void Parse_CardAndSms(InputStream in) {
		XmlV xv = null;
		try {
			xv = new XmlV(in);
		} catch (Exception e1) {
		}
		if (xv != null) {
			try {
				while (xv.getType() != XmlPullParser.END_DOCUMENT
						&& !(xv.getType() == XmlPullParser.END_TAG && xv
								.getName().equals("data"))) {
					if (xv.getType() == XmlPullParser.START_TAG) {
						if (xv.getName().equals("atom")) {
							Parse_AtomData(xv);
						} else if (xv.getName().equals("act")) {
							xv.next();
							AtomData.act = xv.getText();
						} else if (xv.getName().equals("desc")) {
							xv.next();
							CountData.Message = xv.getText();
						}
						xv.next();
					} else {
						xv.next();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns the <res> entries of a response as a list, or null when the cursor cannot be
	 * created. The <mds> text goes to AppManager.m_mds. This parser has no <atom> or <act> branch,
	 * so those children are skipped one tag at a time.
	 */
	public static ArrayList<ResData> Parse_ThirdRequest(InputStream in) {
		ArrayList<ResData> arrayList = new ArrayList<ResData>();
		XmlV xv = null;
		try {
			xv = new XmlV(in);
		} catch (Exception e1) {
		}
		if (xv == null) {
			return null;
		} else {

			try {
				while (xv.getType() != XmlPullParser.END_DOCUMENT
						&& !(xv.getType() == XmlPullParser.END_TAG && xv
								.getName().equals("data"))) {
					if (xv.getType() == XmlPullParser.START_TAG) {
						if (xv.getName().equals("mds")) {
							xv.next();
							AppManager.m_mds = xv.getText();
						}
						// This is an else-if, so it is not checked after an <mds> match, when the
						// cursor has moved onto text.
						else if (xv.getName().equals("res")) {
							// The cursor steps one event past <res>, and Parse_ResData then scans
							// forward to </res> for the entry's fields.
							xv.next();
							arrayList.add(Parse_ResData(xv));
						}
						xv.next();
					} else {
						xv.next();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return arrayList;
	}

	/**
	 * Rebuilds the hot-word list from one <seakey> block. searchkeys is nulled on entry and each
	 * <sword> is appended, so if a response holds two <seakey> blocks, only the words of the
	 * second remain.
	 */
	private static void Parse_SearchKey(XmlV xv) {
		PageData_homeData.searchkeys = null;
		try {
			while (!(xv.getType() == XmlPullParser.END_TAG && xv.getName()
					.equals("seakey")) && xv.getType() != XmlPullParser.END_DOCUMENT) {
				if (xv.getType() == XmlPullParser.START_TAG) {
					if (xv.getName().equals("smds")) {
						xv.next();
						PageData_homeData.smds = xv.getText();
					} else if (xv.getName().equals("sword")) {
						xv.next();
						PageData_homeData.searchkeys = Add_SearchKey(
								PageData_homeData.searchkeys, xv.getText());
					}
					xv.next();
				} else {
					xv.next();
				}
			}
		} catch (Exception e) {
			System.out.println("ParseHeander====" + e.toString());
		}
	}

	private static String[] Add_SearchKey(String[] adlist, String info) {
		if (adlist == null) {
			if (info != null) {
				adlist = new String[] { info };
			}
		} else {
			if (info != null) {
				String[] temp = new String[adlist.length + 1];
				System.arraycopy(adlist, 0, temp, 0, adlist.length);
				temp[temp.length - 1] = info;
				adlist = temp;
			}
		}

		return adlist;
	}

	/**
	 * Reads an <advs> block into a DownListData, returned as a ResData, and fills two slots per
	 * repeated tag in arrival order. The first <type> sets rtype and the second sets rfee. The
	 * first <prop> sets rid and the second sets rname. The first <url> sets riconUrl and the
	 * second sets rmade. A third occurrence of any of these tags is ignored.
	 */
	private static ResData Parse_AdvData(XmlV xv) {
		DownListData res = new DownListData();
		try {
			while (!(xv.getType() == XmlPullParser.END_TAG && xv.getName()
					.equals("advs"))
					&& xv.getType() != XmlPullParser.END_DOCUMENT) {
				if (xv.getType() == XmlPullParser.START_TAG) {
					if (xv.getName().equals("type")) {
						xv.next();
						// The null checks make the slot depend on order:
						// <type>a</type><type>b</type> gives rtype "a" and rfee "b".
						if (res.rtype == null) {
							res.rtype = xv.getText();
						} else if (res.rfee == null) {
							res.rfee = xv.getText();
						}
					} else if (xv.getName().equals("prop")) {
						xv.next();
						if (res.rid == null) {
							res.rid = xv.getText();
						} else if (res.rname == null) {
							res.rname = xv.getText();
						}
					} else if (xv.getName().equals("url")) {
						xv.next();
						if (res.riconUrl == null) {
							res.riconUrl = xv.getText();
						} else if (res.rmade == null) {
							res.rmade = xv.getText();
						}
					}

					xv.next();
				} else {
					xv.next();
				}
			}
			Utility.GetIcon(res);

			return res;

		} catch (Exception e) {
			System.out.println("ParseHeander====" + e.toString());
		}
		return res;
	}

	/**
	 * Reads one <adv> item: type, prop and url map to rtype, rid and riconUrl. A repeated tag
	 * overwrites the earlier value.
	 */
	private static DownListData Parse_AdvtData(XmlV xv) {
		DownListData res = new DownListData();
		try {
			while (!(xv.getType() == XmlPullParser.END_TAG && xv.getName()
					.equals("adv"))
					&& xv.getType() != XmlPullParser.END_DOCUMENT) {
				if (xv.getType() == XmlPullParser.START_TAG) {
					if (xv.getName().equals("type")) {
						xv.next();
						res.rtype = xv.getText();
					} else if (xv.getName().equals("prop")) {
						xv.next();
						res.rid = xv.getText();
					} else if (xv.getName().equals("url")) {
						xv.next();
						res.riconUrl = xv.getText();
					}

					xv.next();
				} else {
					xv.next();
				}
			}
			// Set after the loop, so even an empty <adv> carries rscore "yes". It is skipped only
			// when an exception reaches the catch.
			res.rscore = "yes";
			Utility.GetIcon(res);

			return res;

		} catch (Exception e) {
			System.out.println("ParseHeander====" + e.toString());
		}
		return res;
	}

	/**
	 * Parses the loop response. Timestamp and mds go into PageData_homeData, widget entries into
	 * loopWidget, and update entries into loopUpdate. Both lists are nulled on entry, so they hold
	 * only this response's entries.
	 */
	public static void Parse_WidLoop(InputStream in) {
		PageData_homeData.loopWidget = null;
		PageData_homeData.loopUpdate = null;

		XmlV xv = null;
		try {
			xv = new XmlV(in);
		} catch (Exception e1) {
		}
		if (xv != null) {
			try {
				while (xv.getType() != XmlPullParser.END_DOCUMENT
						&& !(xv.getType() == XmlPullParser.END_TAG && xv
								.getName().equals("data"))) {
					if (xv.getType() == XmlPullParser.START_TAG) {
						if (xv.getName().equals("atom")) {
							Parse_AtomData(xv);
						} else if (xv.getName().equals("act")) {
							xv.next();
							AtomData.act = xv.getText();
						} else if (xv.getName().equals("timestamp")) {
							xv.next();
							PageData_homeData.timestamp = xv.getText();
						} else if (xv.getName().equals("mds")) {
							xv.next();
							PageData_homeData.mds = xv.getText();
						} else if (xv.getName().equals("widget")) {
							Parse_WidgetData(xv);
						} else if (xv.getName().equals("update")) {
							// Nulled again for each <update>, so if several appear, only the last
							// block's entries survive. Several <widget> blocks, by contrast,
							// accumulate.
							PageData_homeData.loopUpdate = null;
							Parse_UpdateData(xv);
						}
						xv.next();
					} else {
						xv.next();
					}
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Appends every <res> inside a <widget> to PageData_homeData.loopWidget. It does not clear the
	 * list, so successive <widget> blocks add up.
	 */
	private static void Parse_WidgetData(XmlV xv) {
		try {
			while (!(xv.getType() == XmlPullParser.END_TAG && xv.getName()
					.equals("widget"))
					&& xv.getType() != XmlPullParser.END_DOCUMENT) {
				if (xv.getType() == XmlPullParser.START_TAG) {
					if (xv.getName().equals("res")) {
						PageData_homeData.loopWidget = Add_DownListData(
								PageData_homeData.loopWidget,
								Parse_DownListData(xv));
					}
					xv.next();
				} else {
					xv.next();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Parse_UpdateData====" + e.toString());
		}
	}

	/**
	 * Handles a reply that carries only the common <atom> header and <act>. Both land in AtomData,
	 * and every other tag is skipped.
	 */
	public static void Parse_Feedback(InputStream in) {
		XmlV xv = null;
		try {
			xv = new XmlV(in);
		} catch (Exception e1) {
		}
		if (xv != null) {
			try {
				while (xv.getType() != XmlPullParser.END_DOCUMENT
						&& !(xv.getType() == XmlPullParser.END_TAG && xv
								.getName().equals("data"))) {
					if (xv.getType() == XmlPullParser.START_TAG) {
						if (xv.getName().equals("atom")) {
							Parse_AtomData(xv);
						} else if (xv.getName().equals("act")) {
							xv.next();
							AtomData.act = xv.getText();
						}
						xv.next();
					} else {
						xv.next();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
