// Stand-in for the app store's server: a small HTTP server that answers the app's protocol from its
// own data (stubs/store/store.txt) and serves the files under stubs/store/files/.
package com.sellelix.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * POST (any path): a request body {@code <data><atom>…</atom><act>X</act>…</data>}, answered with
 * the header byte 0 and the UTF-8 reply XML. GET /files/…: a file, with Range support. POST /sms
 * (from, to, text as form fields): the SMS gateway's stand-in, used to bind a phone.
 */
public class StoreServer implements HttpHandler {
	public static final int PAGE_SIZE = 6;
	public static final String SMS_NUMBER = "12114";
	static final String BIND_TEXT = "开奇#绑#";

	private final HttpServer http;
	private final ExecutorService pool = Executors.newCachedThreadPool();
	private final File dir;
	private final StoreData data;
	private final StoreData.Rec store;
	private String selfVersion;
	private boolean selfForce;
	private volatile boolean ranges = true;

	static class User {
		final String uid;
		String phone, icon = "1", name = "", nick = "", birthday = "", area = "", gender = "";
		int score, total;
		final Set<String> earned = new HashSet<String>(), seen = new HashSet<String>();
		/** {date, title, points (unsigned: the client adds the sign), orderid, INCOME|CONSUME}, oldest first */
		final List<String[]> history = new ArrayList<String[]>();

		User(String uid) {
			this.uid = uid;
		}
	}

	static class Order {
		String id, uid, product, date, code;
		int cost;
	}

	private final Map<String, User> users = new LinkedHashMap<String, User>();
	private final Map<String, String> uidByImei = new HashMap<String, String>();
	private int nextUid = 10001, nextOrder = 1, failPage;
	/** rid → comments {user, score, text, time}, newest first */
	private final Map<String, List<String[]>> comments = new HashMap<String, List<String[]>>();
	private final Map<String, Integer> stock = new HashMap<String, Integer>(), downloads = new HashMap<String, Integer>();
	private final Map<String, String> md5 = new HashMap<String, String>();
	private final List<Map<String, String>> feedback = new ArrayList<Map<String, String>>();
	private final Map<String, Order> orders = new LinkedHashMap<String, Order>();

	private StoreServer(int port, File dir) throws Exception {
		this.dir = dir;
		data = new StoreData(new File(dir, "store.txt"));
		store = data.one("store");
		selfVersion = store.get("version");
		selfForce = store.get("force").equals("F");
		for (StoreData.Rec app : data.of("app")) {
			List<String[]> l = new ArrayList<String[]>();
			for (String c : app.all("comment"))
				l.add(0, c.split("\\|", 4));
			comments.put(app.id, l);
			downloads.put(app.id, app.num("downloads"));
			md5.put(app.get("package"), app.get("md5"));
		}
		for (StoreData.Rec p : data.of("product"))
			stock.put(p.id, p.num("stock"));
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this);
		http.setExecutor(pool);
		http.start();
	}

	// ---- API for tests and the start runner ----

	/** Starts the server on 127.0.0.1:port with the data in stubs/store of the working directory. */
	public static StoreServer start(int port) throws Exception {
		return start(port, new File("stubs/store"));
	}

	public static StoreServer start(int port, File storeDir) throws Exception {
		return new StoreServer(port, storeDir);
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
		start(port, new File(args.length > 1 ? args[1] : "stubs/store"));
		System.out.println("store stand-in on http://127.0.0.1:" + port + "/");
	}

	/** Sets a user's current score (the only way besides appinstall reports and exchanges). */
	public synchronized void setScore(String uid, int score) {
		User u = user(uid);
		u.score = score;
		u.total = Math.max(u.total, score);
	}

	public synchronized int score(String uid) {
		return user(uid).score;
	}

	/** The bound phone of a user, or null. */
	public synchronized String phone(String uid) {
		return user(uid).phone;
	}

	public synchronized int stock(String productId) {
		Integer n = stock.get(productId);
		return n == null ? 0 : n;
	}

	/** The feedback received so far: uid, uname, umail, ucontact, uphone, uqq, ufeed. */
	public synchronized List<Map<String, String>> feedback() {
		return new ArrayList<Map<String, String>>(feedback);
	}

	/** The SMS gateway's stand-in: a text "开奇#绑#uid" sent to 12114 binds the sender's phone. */
	public synchronized void sms(String from, String to, String text) {
		text = text == null ? "" : text.trim();
		if (SMS_NUMBER.equals(to) && text.startsWith(BIND_TEXT) && users.containsKey(text.substring(BIND_TEXT.length())))
			users.get(text.substring(BIND_TEXT.length())).phone = from;
	}

	/** Offers the store's own update to clients older than version. */
	public synchronized void setSelfUpdate(String version, boolean force) {
		selfVersion = version;
		selfForce = force;
	}

	/** With false, files are sent whole (200) whatever Range asks, as by a server without ranges. */
	public void setRanges(boolean on) {
		ranges = on;
	}

	/** The known signature key md5 of a package (what the signature check compares against). */
	public synchronized void setSignMd5(String pkg, String md5) {
		this.md5.put(pkg, md5);
	}

	/** Requests for this page of a list (serlist, reslist, sortlist) fail with HTTP 500; 0 ends it. */
	public synchronized void failPage(int page) {
		failPage = page;
	}

	private synchronized boolean failing(Element root) {
		return failPage != 0 && text(root, "act").endsWith("list") && page(root) == failPage;
	}

	// ---- HTTP ----

	public void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (ex.getRequestMethod().equals("GET") && path.startsWith("/files/")) {
				file(ex, path.substring("/files/".length()));
				return;
			}
			byte[] body = ex.getRequestBody().readAllBytes();
			if (path.equals("/sms")) {
				Map<String, String> f = new HashMap<String, String>();
				String q = new String(body, StandardCharsets.UTF_8);
				if (ex.getRequestURI().getRawQuery() != null)
					q = ex.getRequestURI().getRawQuery() + "&" + q;
				for (String kv : q.split("&"))
					if (kv.indexOf('=') > 0)
						f.put(kv.substring(0, kv.indexOf('=')), URLDecoder.decode(kv.substring(kv.indexOf('=') + 1), "UTF-8"));
				sms(f.get("from"), f.get("to"), f.get("text"));
				send(ex, 200, "text/plain", "OK".getBytes(StandardCharsets.UTF_8));
				return;
			}
			Element root;
			try {
				root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(body)).getDocumentElement();
			} catch (Exception e) {
				send(ex, 400, "text/plain", ("bad request: " + e.getMessage()).getBytes(StandardCharsets.UTF_8));
				return;
			}
			if (failing(root)) {
				send(ex, 500, "text/plain", "failed".getBytes(StandardCharsets.UTF_8));
				return;
			}
			String host = "http://" + ex.getRequestHeaders().getFirst("Host");
			byte[] xml = answer(root, host).getBytes(StandardCharsets.UTF_8);
			byte[] out = new byte[xml.length + 1];
			System.arraycopy(xml, 0, out, 1, xml.length);
			send(ex, 200, "text/xml; charset=utf-8", out);
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
		OutputStream os = ex.getResponseBody();
		os.write(b);
		os.close();
	}

	/** A file under files/; "Range: bytes=N-" or "bytes=N-M" answers 206 with that part. */
	private void file(HttpExchange ex, String name) throws IOException {
		File f = new File(new File(dir, "files"), name);
		if (name.contains("..") || !f.isFile()) {
			send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		long len = f.length(), start = 0, end = len - 1;
		int code = 200;
		String range = ex.getRequestHeaders().getFirst("Range");
		if (ranges && range != null && range.trim().startsWith("bytes=")) {
			String[] p = range.trim().substring(6).split("-", -1);
			start = Long.parseLong(p[0].trim());
			if (p.length > 1 && !p[1].trim().isEmpty())
				end = Math.min(end, Long.parseLong(p[1].trim()));
			if (start >= len || start > end) {
				ex.getResponseHeaders().set("Content-Range", "bytes */" + len);
				send(ex, 416, "text/plain", new byte[0]);
				return;
			}
			code = 206;
			ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + len);
		}
		byte[] b = new byte[(int) (end - start + 1)];
		try (RandomAccessFile raf = new RandomAccessFile(f, "r")) {
			raf.seek(start);
			raf.readFully(b);
		}
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		send(ex, code, name.endsWith(".png") ? "image/png" : name.endsWith(".apk") ? "application/vnd.android.package-archive"
				: "application/octet-stream", b);
	}

	// ---- the protocol ----

	/** Builds reply XML; empty values become one space, as the client's parser needs text. */
	static class Out {
		final StringBuilder sb = new StringBuilder();

		Out el(String name, Object value) {
			String s = value == null ? " " : value.toString();
			if (s.trim().isEmpty())
				s = " ";
			s = s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
			sb.append('<').append(name).append('>').append(s).append("</").append(name).append('>');
			return this;
		}

		Out open(String name) {
			sb.append('<').append(name).append('>');
			return this;
		}

		Out close(String name) {
			sb.append("</").append(name).append('>');
			return this;
		}
	}

	synchronized String answer(Element root, String host) {
		Element atom = child(root, "atom");
		String act = text(root, "act");
		User u = user(atom);
		Out o = new Out();
		boolean withScore = false;
		String toast = null, state = "1", content = " ";
		switch (act) {
		case "login":
			login(o, atom, u, host);
			withScore = true;
			break;
		case "serlist":
		case "reslist":
		case "sortlist":
			list(o, text(root, "cid"), page(root), host);
			break;
		case "search":
			search(o, text(root, "sword"), page(root), host);
			break;
		case "rsdetail":
			rsdetail(o, u, text(root, "rid"), text(root, "rpack"), host);
			break;
		case "comment":
			comments(o, text(root, "rid"), Integer.MAX_VALUE);
			break;
		case "score":
			addComment(u, text(root, "rid"), text(root, "ucomment"), text(root, "uscore"));
			comments(o, text(root, "rid"), Integer.MAX_VALUE);
			break;
		case "feedback":
			Map<String, String> fb = new LinkedHashMap<String, String>();
			fb.put("uid", u.uid);
			for (String k : new String[] { "uname", "umail", "ucontact", "uphone", "uqq", "ufeed" })
				fb.put(k, text(root, k));
			feedback.add(fb);
			break;
		case "logout":
			break;
		case "widloop":
			widloop(o, root, u, host);
			withScore = true;
			break;
		case "downreport":
			break;
		case "softdown":
			if (downloads.containsKey(text(root, "rid")))
				downloads.put(text(root, "rid"), downloads.get(text(root, "rid")) + 1);
			break;
		case "signature":
			for (Element apk : children(root, "apk")) {
				String known = md5.get(text(apk, "apkname"));
				o.open("apk").el("apkname", text(apk, "apkname"));
				o.el("result", known != null && !known.isEmpty() && known.equalsIgnoreCase(text(apk, "md5")) ? "Y" : "N").close("apk");
			}
			break;
		case "checkbinding":
			if (u.phone != null)
				o.el("binding", u.phone);
			withScore = true;
			break;
		case "productorder":
			order(o, u, text(root, "productid"));
			withScore = true;
			break;
		case "scorerule":
			o.open("rulecontent");
			for (StoreData.Rec r : data.of("rule"))
				for (int i = 0; i < r.all("title").size(); i++)
					o.el("title", r.all("title").get(i)).el("content", r.all("content").get(i));
			o.close("rulecontent");
			break;
		case "orderdetail":
			Order od = orders.get(text(root, "orderid"));
			if (od != null && od.uid.equals(u.uid)) {
				o.open("orderdetail");
				product(o, data.find("product", od.product), host);
				o.el("ordernum", od.id).el("orderdate", od.date).el("score", od.cost).el("ordercontent", od.code).close("orderdetail");
			}
			break;
		case "productdetail":
			StoreData.Rec pd = data.find("product", text(root, "productid"));
			if (pd != null)
				product(o, pd, host);
			break;
		case "userscore":
			userscore(o, u, page(root), host);
			withScore = true;
			break;
		case "appinstall":
			toast = appinstall(root, u);
			withScore = true;
			break;
		case "scoredetail":
			scoredetail(o, u, text(root, "type"), page(root));
			withScore = true;
			break;
		case "updateinfo":
			Element ui = child(root, "userinfo");
			u.icon = text(ui, "usericon");
			u.name = text(ui, "username");
			u.nick = text(ui, "nickname");
			u.gender = text(ui, "gender");
			u.birthday = text(ui, "birthday");
			u.area = text(ui, "livearea");
			o.el("result", "OK").el("resultmsg", "保存成功");
			break;
		default:
			state = "0";
			content = "未知请求：" + act;
		}
		Out r = new Out().open("data").open("atom");
		r.el("uid", u.uid).el("state", state).el("area", text(atom, "area")).el("memc", text(atom, "memc"));
		r.el("type", " ").el("link", " ").el("content", content);
		if (withScore) {
			r.open("score").el("total", u.total).el("current", u.score);
			if (toast != null)
				r.open("scoretoast").el("toasttype", "B").el("toastcontent", toast).close("scoretoast");
			r.close("score");
		}
		r.close("atom").el("act", act);
		return r.sb.append(o.sb).append("</data>").toString();
	}

	private void login(Out o, Element atom, User u, String host) {
		o.el("timestamp", new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()));
		o.el("mds", mds());
		o.el("smds", Integer.toHexString(data.one("hot").all("word").hashCode()));
		for (String w : data.one("hot").all("word"))
			o.el("sword", w);
		o.el("help", store.get("help")).el("about", store.get("about"));
		o.open("search").el("sname", "搜索").el("stype", "search").close("search");
		if (older(text(atom, "version"), selfVersion))
			o.open("update").el("force", selfForce ? "F" : "N").el("instruction", store.get("instruction"))
					.el("url", host + "/files/" + store.get("file")).close("update");
		o.open("nominate").el("content", store.get("share")).el("url", store.get("shareurl")).close("nominate");
		for (StoreData.Rec f : data.of("ftab")) {
			o.open("ftab").el("fid", f.id).el("ftype", f.id).el("ficon", f.get("icon"));
			for (String c : f.all("ctab")) {
				String[] p = c.split("\\|", 2);
				o.open("ctab").el("cid", p[0]).el("cname", p[1]).el("cmds", cmds(p[0])).close("ctab");
			}
			o.close("ftab");
		}
		messages(o, u, "login", host);
	}

	/** A hash of the tab tree, the ctab hashes included. */
	private String mds() {
		StringBuilder sb = new StringBuilder();
		for (StoreData.Rec f : data.of("ftab"))
			for (String c : f.all("ctab"))
				sb.append(f.id).append('/').append(c).append('/').append(cmds(c.split("\\|")[0])).append(';');
		return Integer.toHexString(sb.toString().hashCode());
	}

	/** A hash of what a ctab lists: its apps with their versions. */
	private String cmds(String cid) {
		StringBuilder sb = new StringBuilder();
		for (Object[] row : rows(cid))
			sb.append(((StoreData.Rec) row[1]).id).append(':').append(((StoreData.Rec) row[1]).get("version")).append(';');
		return Integer.toHexString(sb.toString().hashCode());
	}

	/** The rows a ctab, sort or list shows: its list ads, its sorts, then its apps. */
	private List<Object[]> rows(String cid) {
		List<Object[]> rows = new ArrayList<Object[]>();
		for (StoreData.Rec a : data.of("ad"))
			if (a.get("where").equals(cid) && a.get("kind").equals("advs"))
				rows.add(new Object[] { "advs", a });
		for (StoreData.Rec s : data.of("sort"))
			if (s.list("in").contains(cid))
				rows.add(new Object[] { "sort", s });
		for (StoreData.Rec a : data.of("app"))
			if (a.list("in").contains(cid))
				rows.add(new Object[] { "res", a });
		return rows;
	}

	private void list(Out o, String cid, int page, String host) {
		List<Object[]> rows = rows(cid);
		o.el("ctpage", pages(rows.size())).el("cpage", page);
		for (int i = (page - 1) * PAGE_SIZE; i < rows.size() && i < page * PAGE_SIZE; i++) {
			StoreData.Rec r = (StoreData.Rec) rows.get(i)[1];
			if (rows.get(i)[0].equals("res"))
				res(o, "res", r, host);
			else if (rows.get(i)[0].equals("sort"))
				o.open("sort").el("id", r.id).el("name", r.get("name")).el("icon", host + "/files/icons/" + r.get("icon"))
						.el("num", rows(r.id).size()).el("rad", " ").close("sort");
			else
				o.open("advs").el("type", r.get("type")).el("prop", r.get("prop")).el("url", host + "/files/ads/" + r.get("image"))
						.el("statisticparam", "ad" + r.id).close("advs");
		}
		boolean any = false;
		for (StoreData.Rec a : data.of("ad"))
			if (page == 1 && a.get("where").equals(cid) && a.get("kind").equals("advt")) {
				if (!any)
					o.open("advt");
				any = true;
				o.open("adv").el("type", a.get("type")).el("prop", a.get("prop")).el("url", host + "/files/ads/" + a.get("image"))
						.el("statisticparam", "ad" + a.id).close("adv");
			}
		if (any)
			o.close("advt");
	}

	private void search(Out o, String word, int page, String host) {
		List<StoreData.Rec> hits = new ArrayList<StoreData.Rec>();
		for (StoreData.Rec a : data.of("app"))
			if (!word.isEmpty() && a.get("name").toLowerCase(Locale.ROOT).contains(word.toLowerCase(Locale.ROOT)))
				hits.add(a);
		o.el("stpage", pages(hits.size())).el("spage", page);
		for (int i = (page - 1) * PAGE_SIZE; i < hits.size() && i < page * PAGE_SIZE; i++)
			res(o, "res", hits.get(i), host);
	}

	/** The fields of an app as the list, detail and loop parsers read them. */
	private void res(Out o, String tag, StoreData.Rec a, String host) {
		o.open(tag).el("rid", a.id).el("rname", a.get("name")).el("rmade", size(a)).el("rfee", a.get("fee"));
		o.el("rscore", a.num("score")).el("rtype", "res").el("ricon", host + "/files/icons/" + a.id + ".png").el("rad", a.get("ad"));
		o.el("rpack", a.get("package")).el("rv", a.get("versionname")).el("rversion", a.num("version")).el("rurls", apkUrl(a, host));
		o.el("statisticparam", "res" + a.id).close(tag);
	}

	private String apkUrl(StoreData.Rec a, String host) {
		return host + "/files/apk/" + a.get("package") + ".apk";
	}

	private String size(StoreData.Rec a) {
		File f = new File(dir, "files/apk/" + a.get("package") + ".apk");
		return String.format(Locale.US, "%.1fKB", f.length() / 1024.0);
	}

	private StoreData.Rec app(String rid, String pkg) {
		for (StoreData.Rec a : data.of("app"))
			if (a.id.equals(rid) || (rid.isEmpty() && !pkg.isEmpty() && a.get("package").equals(pkg)))
				return a;
		return null;
	}

	private void rsdetail(Out o, User u, String rid, String pkg, String host) {
		StoreData.Rec a = app(rid, pkg);
		if (a == null) {
			o.open("res").el("rid", " ").close("res");
			return;
		}
		if (a.num("earn") > 0 && !u.earned.contains(a.id))
			o.open("scorebox").el("scorenum", a.num("earn")).close("scorebox");
		res(o, "res", a, host);
		o.el("rdowns", downloads.get(a.id)).el("rv", a.get("versionname")).el("rt", a.get("date")).el("rfee", a.get("fee"));
		o.el("rurl", apkUrl(a, host));
		for (String s : a.list("shots"))
			o.el("rpics", host + "/files/shots/" + s).el("rbpic", host + "/files/shots/" + s);
		o.el("rcots", comments.get(a.id).size()).el("rdesc", a.get("desc"));
		int n = 0;
		for (StoreData.Rec r : data.of("app"))
			if (r != a && n < 3 && shares(a, r)) {
				res(o, "recommend", r, host);
				n++;
			}
		comments(o, a.id, 3);
	}

	private static boolean shares(StoreData.Rec a, StoreData.Rec b) {
		for (String c : a.list("in"))
			if (b.list("in").contains(c))
				return true;
		return false;
	}

	private void comments(Out o, String rid, int max) {
		List<String[]> l = comments.get(rid);
		for (int i = 0; l != null && i < l.size() && i < max; i++)
			o.open("rcomment").el("rcuser", l.get(i)[0]).el("rcscore", Integer.parseInt(l.get(i)[1])).el("rcontent", l.get(i)[2])
					.el("rctime", l.get(i)[3]).close("rcomment");
	}

	private void addComment(User u, String rid, String text, String score) {
		List<String[]> l = comments.get(rid);
		if (l == null || text.isEmpty())
			return;
		int s = score.matches("\\d+") ? Math.min(10, Integer.parseInt(score)) : 0;
		String who = !u.nick.isEmpty() ? u.nick : u.phone != null && u.phone.length() >= 7 ? u.phone.substring(0, 3) + "****" + u.phone.substring(7) : "用户" + u.uid;
		l.add(0, new String[] { who, String.valueOf(s), text, now() });
	}

	private void widloop(Out o, Element root, User u, String host) {
		o.el("timestamp", new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date())).el("mds", mds());
		List<StoreData.Rec> top = new ArrayList<StoreData.Rec>(data.of("app"));
		top.sort((x, y) -> y.num("score") - x.num("score"));
		o.open("widget");
		for (int i = 0; i < 4 && i < top.size(); i++)
			res(o, "res", top.get(i), host);
		o.close("widget").open("update");
		for (Element e : children(root, "res")) {
			String[] p = e.getTextContent().trim().split("\\|");
			StoreData.Rec a = app("", p[0]);
			if (a != null && p.length > 1 && p[1].trim().matches("\\d+") && a.num("version") > Integer.parseInt(p[1].trim()))
				res(o, "res", a, host);
		}
		o.close("update");
		messages(o, u, "loop", host);
	}

	/**
	 * The oldest message of this kind the user has not had yet, one per reply (the app keeps one);
	 * each goes out once per user.
	 */
	private void messages(Out o, User u, String when, String host) {
		for (StoreData.Rec m : data.of("message")) {
			if (!m.get("when").equals(when) || !u.seen.add(m.id))
				continue;
			o.open("messages");
			o.open("msg").el("id", m.id).el("name", m.get("name")).el("content", m.get("content")).el("type", m.get("type"));
			o.el("value", m.get("value")).el("param", m.get("param")).el("icon", m.get("icon")).el("buttonname", m.get("buttonname"));
			o.el("statisticparam", "msg" + m.id);
			StoreData.Rec a = m.get("type").endsWith("OPENAPP") ? app(m.get("param"), "") : null;
			if (a != null)
				o.open("res").el("rid", a.id).el("rname", a.get("name")).el("rsize", size(a)).el("ricon", host + "/files/icons/" + a.id + ".png")
						.el("rpack", a.get("package")).el("vc", a.get("versionname")).el("rversion", a.num("version"))
						.el("rurls", apkUrl(a, host)).close("res");
			o.close("msg");
			o.close("messages");
			return;
		}
	}

	private void order(Out o, User u, String productId) {
		StoreData.Rec p = data.find("product", productId);
		String err = p == null ? "商品不存在" : u.phone == null ? "请先绑定手机号码" : stock(productId) <= 0 ? "提交失败，商品库存不足"
				: u.score < p.num("cost") ? "积分不足，赶紧去多赚些积分吧" : null;
		if (err != null) {
			o.el("result", "ERR").el("resultmsg", err);
			return;
		}
		Order od = new Order();
		od.id = String.valueOf(nextOrder++);
		od.uid = u.uid;
		od.product = p.id;
		od.cost = p.num("cost");
		od.date = now();
		od.code = Long.toString(Math.abs(((long) (u.uid + "/" + od.id + "/" + p.id).hashCode()) * 7919L) % 100000000L + 100000000L, 36).toUpperCase(Locale.ROOT);
		orders.put(od.id, od);
		u.score -= od.cost;
		stock.put(p.id, stock(p.id) - 1);
		u.history.add(new String[] { od.date.substring(0, 10), "兑换" + p.get("name"), String.valueOf(od.cost), od.id, "CONSUME" });
		o.el("result", "OK").el("resultmsg", od.code);
	}

	private void product(Out o, StoreData.Rec p, String host) {
		o.open("product").el("productid", p.id).el("productname", p.get("name")).el("producticon", host + "/files/icons/" + p.get("icon"));
		o.el("productdesc", p.get("desc")).el("exchangescore", p.num("cost")).el("reserve", stock(p.id));
		o.open("imgs").el("img", host + "/files/icons/" + p.get("icon")).close("imgs").close("product");
	}

	private void userscore(Out o, User u, int page, String host) {
		o.open("userinfo").el("userid", u.uid).el("usericon", u.icon).el("username", u.name).el("nickname", u.nick);
		o.el("birthday", u.birthday).el("livearea", u.area).el("gender", u.gender).close("userinfo");
		List<StoreData.Rec> ps = data.of("product");
		for (int i = (page - 1) * PAGE_SIZE; i < ps.size() && i < page * PAGE_SIZE; i++) {
			StoreData.Rec p = ps.get(i);
			o.open("product").el("productid", p.id).el("productname", p.get("name")).el("exchangescore", p.num("cost"));
			o.el("producticon", host + "/files/icons/" + p.get("icon")).el("reserve", stock(p.id)).close("product");
		}
		o.el("totalpage", pages(ps.size())).el("currentpage", page);
	}

	/** Adds each listed app's score the first time this user installs it; returns the toast text. */
	private String appinstall(Element root, User u) {
		String toast = null;
		for (Element in : children(root, "install")) {
			StoreData.Rec a = app(text(in, "appid"), text(in, "pkgname"));
			if (a == null && !text(in, "pkgname").isEmpty())
				a = app("", text(in, "pkgname"));
			if (a == null || a.num("earn") <= 0 || !u.earned.add(a.id))
				continue;
			u.score += a.num("earn");
			u.total += a.num("earn");
			u.history.add(new String[] { now().substring(0, 10), "安装" + a.get("name"), String.valueOf(a.num("earn")), " ", "INCOME" });
			toast = "安装" + a.get("name") + "，获得" + a.num("earn") + "积分";
		}
		return toast;
	}

	/** Score history of one type, newest first, as trace{date, detaillist{datail*}}*. */
	private void scoredetail(Out o, User u, String type, int page) {
		List<String[]> l = new ArrayList<String[]>();
		for (String[] h : u.history)
			if (h[4].equals(type))
				l.add(0, h);
		o.el("currentpage", page).el("totalpage", pages(l.size()));
		String date = null;
		for (int i = (page - 1) * PAGE_SIZE; i < l.size() && i < page * PAGE_SIZE; i++) {
			String[] h = l.get(i);
			if (!h[0].equals(date)) {
				if (date != null)
					o.close("detaillist").close("trace");
				o.open("trace").el("date", date = h[0]).open("detaillist");
			}
			o.open("datail").el("tital", h[1]).el("size", h[2]).el("orderid", h[3]).close("datail");
		}
		if (date != null)
			o.close("detaillist").close("trace");
	}

	// ---- helpers ----

	private User user(String uid) {
		User u = users.get(uid);
		if (u == null)
			users.put(uid, u = new User(uid));
		return u;
	}

	/** The user of a request: its uid, else the uid given to its imei, else a new one for the imei. */
	private User user(Element atom) {
		String uid = text(atom, "uid"), imei = text(atom, "imei");
		if (uid.isEmpty())
			uid = uidByImei.get(imei);
		if (uid == null)
			while (users.containsKey(uid = String.valueOf(nextUid++)))
				;
		if (!uidByImei.containsKey(imei))
			uidByImei.put(imei, uid);
		return user(uid);
	}

	private static int pages(int n) {
		return Math.max(1, (n + PAGE_SIZE - 1) / PAGE_SIZE);
	}

	private static int page(Element root) {
		String p = text(root, "page");
		return p.matches("\\d+") && Integer.parseInt(p) > 0 ? Integer.parseInt(p) : 1;
	}

	/** true when version a (dotted numbers) is older than b. */
	static boolean older(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int p = i < x.length && x[i].trim().matches("\\d+") ? Integer.parseInt(x[i].trim()) : 0;
			int q = i < y.length && y[i].trim().matches("\\d+") ? Integer.parseInt(y[i].trim()) : 0;
			if (p != q)
				return p < q;
		}
		return false;
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date());
	}

	private static Element child(Element e, String name) {
		if (e != null)
			for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
				if (n instanceof Element && n.getNodeName().equals(name))
					return (Element) n;
		return null;
	}

	private static List<Element> children(Element e, String name) {
		List<Element> l = new ArrayList<Element>();
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && n.getNodeName().equals(name))
				l.add((Element) n);
		return l;
	}

	/** The trimmed text of a direct child, "" when absent or blank. */
	private static String text(Element e, String name) {
		Element c = child(e, name);
		return c == null ? "" : c.getTextContent().trim();
	}
}
