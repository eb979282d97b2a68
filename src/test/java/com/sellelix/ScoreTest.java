package com.sellelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.sellelix.Common.AppStoreUtil;
import com.sellelix.Data.AppinstallData;
import com.sellelix.Data.AtomData;
import com.sellelix.Data.PageData;
import com.sellelix.Data.UserData;
import com.sellelix.Protocol.Parse;
import com.sellelix.stub.StoreServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Score store (tab 5): the header, products in pairs, paging, refresh; exchange, product and order
 * detail, score history, rules.
 */
@RunWith(RobolectricTestRunner.class)
public class ScoreTest {
	/**
	 * The phone that bind registers. In the bound header it appears masked as 138****8000: the
	 * first three digits, four stars, then the last four.
	 */
	static final String PHONE = "13800138000";
	StoreServer server;

	@Before
	public void phone() throws Exception {
		newPhone();
		// A new server for each test, so that scores, stock, orders and users all start again from
		// its data file. The server is stopped in stop() so the port is free for the next test.
		server = StoreServer.start(18080);
	}

	static void newPhone() {
		AppDriver.preparePhone();
		// a new process: no screens of an earlier test listen, no user is bound, no popup or menu is up
		((List<?>) ReflectionHelpers.getStaticField(PageData.class, "mainIlist")).clear();
		PageData.hasPop = false;
		ReflectionHelpers.setStaticField(AppStoreUtil.class, "mPopupWindow", null);
		UserData.userphone = null;
	}

	@After
	public void stop() {
		server.stop();
	}

	/** Launches the app and opens tab 5, the score store, once its first page is shown. */
	static MyscoreActivity scoreTab() throws Exception {
		// The same launcher intent a home screen sends, so the app starts through LoginActivity as
		// it does on a phone.
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(AppDriver.app(), LoginActivity.class);
		Robolectric.buildActivity(LoginActivity.class, launcher).setup();
		MainTabActivity main = AppDriver.follow(MainTabActivity.class, 20000);
		main.findViewById(R.id.radioButton5).performClick();
		// Tab contents are activities hosted by the LocalActivityManager. After the click on tab
		// 5, the current one must be the score store, or the cast throws.
		final MyscoreActivity score = (MyscoreActivity) main.getLocalActivityManager().getCurrentActivity();
		// The product list arrives from the server asynchronously. The first product's name marks
		// the first page as shown.
		AppDriver.waitFor("score products", 10000, () -> shows(score, "话费充值卡10元"));
		return score;
	}

	static boolean shows(Activity a, String text) {
		return AppDriver.texts(a.getWindow().getDecorView()).contains(text);
	}

	/** Clicks the view of this id in the nearest block around the shown text. */
	static void clickNear(Activity a, String text, int id) {
		// Takes the first visible TextView, in depth-first order, whose whole text matches. It
		// then climbs parents until one holds the id, so a row of two products resolves to the
		// block of the named product rather than its neighbour. The test fails with an exception
		// if the text is not shown or no ancestor holds the id.
		View v = find(a.getWindow().getDecorView(), text);
		while (v.findViewById(id) == null)
			v = (View) v.getParent();
		v.findViewById(id).performClick();
	}

	static View find(View v, String text) {
		// A view that is not VISIBLE hides its whole subtree, so hidden text never matches.
		if (v.getVisibility() != View.VISIBLE)
			return null;
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null)
					return f;
			}
		return null;
	}

	/** The phone as bound: the SMS gateway took the text and the app holds the number. */
	void bind() {
		// The server binds the phone only when the text is the bind text plus a uid it already
		// knows, which login has created. The app side is then set directly, with no pass through
		// BindPhoneActivity.
		server.sms(PHONE, "12114", "开奇#绑#" + AtomData.uid);
		UserData.userphone = PHONE;
	}

	@Test
	public void storeShowsHeaderPairsPagesAndRefreshes() throws Exception {
		final MyscoreActivity score = scoreTab();
		// not bound: the header offers binding
		assertTrue(shows(score, "绑定手机，赚取积分"));
		final ListView list = (ListView) score.findViewById(R.id.reslist);
		// Each adapter item pairs two products. The row at position 1 must carry 定制T恤 on its
		// right.
		com.sellelix.Data.ProductData row = (com.sellelix.Data.ProductData) list.getAdapter().getItem(1);
		assertEquals("定制T恤", row.rightProductData.strName);
		// the second page (8 products, 6 a page) follows at the bottom
		list.setSelection(list.getAdapter().getCount() - 1);
		AppDriver.waitFor("page 2", 10000, () -> {
			// The selection is repeated on every poll because the count grows once page 2 arrives.
			list.setSelection(list.getAdapter().getCount() - 1);
			return shows(score, "音乐会员月卡");
		});
		bind();
		// Binding plus 120 points on the server. The refresh must reload both the header's phone
		// and its score.
		server.setScore(AtomData.uid, 120);
		score.findViewById(R.id.refresh_all).performClick();
		AppDriver.waitFor("bound header", 10000, () -> shows(score, "138****8000"));
		assertTrue(shows(score, "120"));
	}

	/** Opens the exchange dialog with the extras a score row's button sends. */
	static ExChangeDialog exchange(String id, String cost, String name, String stock) {
		Intent i = new Intent(AppDriver.app(), ExChangeDialog.class).putExtra("id", id).putExtra("score", cost)
				.putExtra("name", name).putExtra("num", stock);
		return Robolectric.buildActivity(ExChangeDialog.class, i).setup().get();
	}

	/** Sets the points on the stand-in and lets the store's refresh bring them to the app. */
	void refreshWith(final MyscoreActivity score, int points) throws Exception {
		// The wait requires both the new UserData.currentscore and the first product shown again.
		// Later steps then click in a list that has finished rebuilding after the refresh.
		server.setScore(AtomData.uid, points);
		score.findViewById(R.id.refresh_all).performClick();
		AppDriver.waitFor("points " + points, 10000, () -> String.valueOf(points).equals(UserData.currentscore) && shows(score, "话费充值卡10元"));
	}

	@Test
	public void exchangeGivesCodeAndDeductsScoreAndStock() throws Exception {
		final MyscoreActivity score = scoreTab();
		bind();
		refreshWith(score, 120);
		// The state button of the block that holds 话费充值卡10元 opens the exchange dialog for that
		// product.
		clickNear(score, "话费充值卡10元", R.id.resource_list_item_left_statebutton);
		final ExChangeDialog dialog = AppDriver.follow(ExChangeDialog.class, 1000);
		assertTrue(shows(dialog, "您确定要消耗100积分兑换话费充值卡10元"));
		dialog.findViewById(R.id.dialogexchange_layoutbuttons_left).performClick();
		AppDriver.waitFor("exchange", 10000, () -> shows(dialog, "恭喜您,兑换成功"));
		// The code follows the prefix 兑换码： and consists only of digits and upper-case letters.
		assertTrue(((TextView) dialog.findViewById(R.id.dialogexchange_content_midtextview)).getText().toString().matches("兑换码：[0-9A-Z]+"));
		// Worked through: 120 points minus the cost of 100 leaves 20, and stock 5 drops to 4. The
		// app's score must match the server's 20.
		assertEquals(20, server.score(AtomData.uid));
		assertEquals(4, server.stock("2001"));
		assertEquals("20", UserData.currentscore);
	}

	@Test
	public void exchangeRefusals() throws Exception {
		final MyscoreActivity score = scoreTab();
		// not bound: the dialog offers binding
		ExChangeDialog d = exchange("2001", "100", "话费充值卡10元", "5");
		assertTrue(shows(d, "兑换商品需要进行账户与手机绑定,您现在要绑定手机号码?"));
		// When the phone is unbound, the left button leads to BindPhoneActivity.
		d.findViewById(R.id.dialogexchange_layoutbuttons_left).performClick();
		AppDriver.follow(BindPhoneActivity.class, 1000);
		// bound with 50 points: too few for 100, the dialog points at the rules
		bind();
		refreshWith(score, 50);
		d = exchange("2001", "100", "话费充值卡10元", "5");
		assertTrue(shows(d, "亲积分不够啦，赶紧去多赚些积分吧！"));
		// When points are short, the right button leads to the rules screen.
		d.findViewById(R.id.dialogexchange_layoutbuttons_right).performClick();
		AppDriver.follow(CreditRuleActivity.class, 1000);
		// enough points, no stock
		refreshWith(score, 1000);
		assertTrue(shows(exchange("2003", "800", "蓝牙耳机", "0"), "提交失败，商品库存不足"));
		// the app still believes 1000 points, the stand-in has 10: it refuses with its reason
		server.setScore(AtomData.uid, 10);
		final ExChangeDialog late = exchange("2001", "100", "话费充值卡10元", "5");
		late.findViewById(R.id.dialogexchange_layoutbuttons_left).performClick();
		AppDriver.waitFor("refusal", 10000, () -> shows(late, "积分不足，赶紧去多赚些积分吧"));
		// A refused order leaves both stock and points unchanged.
		assertEquals(5, server.stock("2001"));
		assertEquals(10, server.score(AtomData.uid));
	}

	@Test
	public void productDetailFromTheStoreLeadsToExchange() throws Exception {
		MyscoreActivity score = scoreTab();
		// Clicking the product block itself, not its state button, opens the product detail.
		clickNear(score, "话费充值卡10元", R.id.resource_list_item_left);
		final OrderDetailActivity detail = AppDriver.follow(OrderDetailActivity.class, 1000);
		AppDriver.waitFor("product detail", 10000, () -> shows(detail, "商品编号：2001"));
		assertTrue(shows(detail, "商品详情") && shows(detail, "库存数量：5"));
		detail.findViewById(R.id.orderdetail_info_exchangebtn).performClick();
		AppDriver.follow(ExChangeDialog.class, 1000);
	}

	@Test
	public void productDetailRetriesAfterANetworkError() throws Exception {
		scoreTab();
		// With the server down, the detail request fails and the failed view must appear within 20
		// s.
		server.stop();
		Intent i = new Intent(AppDriver.app(), OrderDetailActivity.class).putExtra("type", "type_product").putExtra("id", "2001");
		final OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class, i).setup().get();
		final View failed = detail.findViewById(R.id.activityorderdetail_loadfailed);
		AppDriver.waitFor("failure", 20000, () -> failed.getVisibility() == View.VISIBLE);
		// The field takes the new server so that stop() in @After closes it. Clicking
		// loadfailed_info must then load the detail.
		server = StoreServer.start(18080);
		detail.findViewById(R.id.loadfailed_info).performClick();
		AppDriver.waitFor("product detail", 10000, () -> shows(detail, "商品编号：2001"));
	}

	@Test
	public void historyListsWhatWasEarnedAndSpentAndOpensTheOrder() throws Exception {
		MyscoreActivity score = scoreTab();
		bind();
		// an install reported as ManagerUtil reports it earns the app's points and pops the toast
		AppinstallData installed = new AppinstallData();
		installed.appid = "1001";
		installed.pkgname = "com.sellelix.demo.notes";
		installed.actfrom = "IB";
		installed.phone = PHONE;
		installed.statisticparam = "res1001";
		// The server adds an app's earn points only the first time a user installs it. Its score
		// toast comes back in the reply and the app shows it in PopImageDlg.
		AppStoreUtil.Appinstall_Request(score, installed, false);
		assertTrue(shows(AppDriver.follow(PopImageDlg.class, 10000), "安装快记笔记，获得10积分"));
		// the earned 10 points buy the wallpaper pack
		refreshWith(score, 10);
		final ExChangeDialog x = exchange("2004", "10", "精美壁纸包", "20");
		x.findViewById(R.id.dialogexchange_layoutbuttons_left).performClick();
		AppDriver.waitFor("exchange", 10000, () -> shows(x, "恭喜您,兑换成功"));
		// substring(4) drops the four characters of 兑换码：, leaving only the code.
		final String code = ((TextView) x.findViewById(R.id.dialogexchange_content_midtextview)).getText().toString().substring(4);
		// personal centre, then my score details
		clickNear(score, "个人中心", R.id.userpagetext1);
		AppDriver.follow(PersonaCenterActivity.class, 1000).findViewById(R.id.myscorelist).performClick();
		final MyScoreDetailActivity history = AppDriver.follow(MyScoreDetailActivity.class, 1000);
		AppDriver.waitFor("income", 10000, () -> shows(history, "安装快记笔记"));
		// The second sub tab switches the history from income to consumption.
		history.findViewById(R.id.activitymyscoredetail_subtab2).performClick();
		AppDriver.waitFor("consume", 10000, () -> shows(history, "兑换精美壁纸包"));
		View row = find(history.getWindow().getDecorView(), "兑换精美壁纸包");
		// Climbs to the direct child of the ListView. performItemClick then gets the row and its
		// position, as a tap on the row would.
		while (!(row.getParent() instanceof ListView))
			row = (View) row.getParent();
		ListView list = (ListView) row.getParent();
		list.performItemClick(row, list.getPositionForView(row), 0);
		final OrderDetailActivity order = AppDriver.follow(OrderDetailActivity.class, 1000);
		// The order detail must belong to this exchange: its stock field ends with the code
		// received above.
		AppDriver.waitFor("order", 10000, () -> shows(order, "订单详情")
				&& ((TextView) order.findViewById(R.id.orderdetail_info_tvstock)).getText().toString().endsWith(code));
	}

	@Test
	public void rulesFromTheStoreHeader() throws Exception {
		clickNear(scoreTab(), "积分规则", R.id.userpagetext2);
		final CreditRuleActivity rules = AppDriver.follow(CreditRuleActivity.class, 1000);
		AppDriver.waitFor("rules", 10000, () -> shows(rules, "如何获得积分") && shows(rules, "注意事项"));
	}

	static InputStream xml(String s) {
		return new ByteArrayInputStream(s.getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void brokenRepliesParseToNothing() throws Exception {
		// A well-formed atom with state 1, so that only the broken body after it can make each
		// parse fail.
		String head = "<data><atom><state>1</state></atom>";
		// Each reply closes a tag other than the one it opened, so the XML is not well-formed and
		// each parser returns null.
		assertNull(Parse.orderdetail(xml(head + "<currentpage>1</totalpage>")));
		assertNull(Parse.productorder(xml(head + "<result>OK</result><resultmsg>AB12</result>")));
		assertNull(Parse.updateInforelust(xml(head + "<result>OK</resultmsg>")));
		// rules read before the break are kept
		assertEquals(1, Parse.ScoreruleParse(xml(head + "<rulecontent><title>a</title><content>b</content><title>c</content>")).size());
	}
}
