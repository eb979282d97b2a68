/*
 * Robolectric tests of the catalogue screens. Each test launches the store from LoginActivity
 * against a local StoreServer and follows the app's own activity starts into lists, search, detail
 * and the screenshot viewer. Helpers read the first category's ListCommand through reflection,
 * scroll it to the bottom, and use frame to lay the window out as a 480x800 screen; rows must be
 * laid out this way before row() can find a shown view. Page failures are set on the server before
 * the step that fetches that page. The last test parses a detail reply directly, with no activity.
 */
package com.sellelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.sellelix.Adapter.ProductsAdapter;
import com.sellelix.Data.DetailData;
import com.sellelix.Data.ProductData;
import com.sellelix.Protocol.Parse;
import com.sellelix.UI.CustomGallery;
import com.sellelix.stub.StoreServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Catalogue: browse a category, sub-lists, search, app detail and the screenshot viewer. */
@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {
	StoreServer server;

	@Before
	public void up() throws Exception {
		AppDriver.preparePhone();
		server = StoreServer.start(18080);
	}

	@After
	public void down() {
		server.stop();
	}

	/** Launches the store as the phone does. */
	private MainTabActivity launch() throws Exception {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(AppDriver.app(), LoginActivity.class);
		Robolectric.buildActivity(LoginActivity.class, launcher).setup();
		// Waits up to 20 seconds for the login screen to start the main tabs.
		return AppDriver.follow(MainTabActivity.class, 20000);
	}

	/** Launches the store and waits for the first category page. */
	private MainTabActivity store() throws Exception {
		final MainTabActivity main = launch();
		// 快记笔记 is an app on the first page, so seeing its text shows that page has loaded.
		AppDriver.waitFor("first page", 10000, () -> shows(main, "快记笔记"));
		frame(main);
		return main;
	}

	private static boolean shows(Activity a, String text) {
		return AppDriver.texts(a.getWindow().getDecorView()).contains(text);
	}

	/** A frame of the screen: the window measured and laid out as on a 480x800 phone. */
	private static void frame(Activity a) {
		View root = a.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		// Advancing the main looper clock by 200 ms runs anything the layout posted or delayed by
		// up to that long.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
	}

	private static ListCommand firstCategory(MainTabActivity main) {
		// listCommands is a private field of the current tab activity; index 0 is the first
		// category's list.
		List<ListCommand> l = ReflectionHelpers.getField(main.getCurrentActivity(), "listCommands");
		return l.get(0);
	}

	private static void toBottom(MainTabActivity main, ListCommand list) {
		// Selecting the last row and laying out again moves the list to its bottom, the scroll
		// that the tests expect to load the next page.
		list.listView.setSelection(list.listAdapter.getCount() - 1);
		frame(main);
	}

	private static int lastRowType(ListCommand list) {
		// Row view types tell rows apart: the tests expect 4 when the next page failed to load and
		// 6 once the last page is in.
		return list.listAdapter.getItemViewType(list.listAdapter.getCount() - 1);
	}

	/** The apps a list holds, both halves of paired rows. */
	private static List<String> names(ProductsAdapter adapter) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			ProductData d = adapter.getItem(i);
			// A row can hold two apps, so two paired rows, for example, give four names.
			out.add(d.strName);
			if (d.rightProductData != null)
				out.add(d.rightProductData.strName);
		}
		return out;
	}

	/** The shown row view of an adapter position. */
	private static View row(ListView lv, int position) {
		// getChildAt counts only shown rows, starting from the first visible one; a position off
		// screen gives null.
		return lv.getChildAt(position - lv.getFirstVisiblePosition());
	}

	@Test
	public void browseShowsBannerAndPagesToTheEnd() throws Exception {
		final MainTabActivity main = store();
		final ListCommand list = firstCategory(main);
		// the looping banner of the category's two ads, the first one's dot lit
		assertEquals(View.VISIBLE, list.AdvView.getVisibility());
		assertEquals(2, list.AdvIndex.getChildCount());
		assertEquals(R.drawable.adv_dot_s, shadowOf(((ImageView) list.AdvIndex.getChildAt(0)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.adv_dot_n, shadowOf(((ImageView) list.AdvIndex.getChildAt(1)).getDrawable()).getCreatedFromResId());
		// the bottom of page 1 of 2 brings page 2; the bottom of the last page asks for nothing
		toBottom(main, list);
		// 闹钟 appears only on page 2, so its arrival shows that page has loaded.
		AppDriver.waitFor("second page", 10000, () -> names(list.listAdapter).contains("闹钟"));
		int rows = list.listAdapter.getCount();
		toBottom(main, list);
		// No page should load after the last one, so a fixed wait is followed by a check that the
		// row count has not changed.
		AppDriver.settle(500);
		assertEquals(rows, list.listAdapter.getCount());
		assertEquals(6, lastRowType(list));
	}

	@Test
	public void failedPageShowsRetryFooterThatLoadsIt() throws Exception {
		// Page 2 is set to fail before the store opens, so the first scroll to the bottom gets a
		// failed load.
		server.failPage(2);
		final MainTabActivity main = store();
		final ListCommand list = firstCategory(main);
		toBottom(main, list);
		AppDriver.waitFor("retry footer", 10000, () -> lastRowType(list) == 4);
		assertFalse(names(list.listAdapter).contains("闹钟"));
		// After failPage(0) the retry is expected to succeed; the list is scrolled again so the
		// footer row is laid out and row() can find it.
		server.failPage(0);
		toBottom(main, list);
		row(list.listView, list.listAdapter.getCount() - 1).findViewById(R.id.loadfailed_info).performClick();
		AppDriver.waitFor("second page", 10000, () -> names(list.listAdapter).contains("闹钟"));
		assertEquals(6, lastRowType(list));
	}

	@Test
	public void failedFirstPageIsLoadedByTheFailureScreensRetry() throws Exception {
		server.failPage(1);
		final MainTabActivity main = launch();
		// There is no first page to wait for, so the test waits until the category tab exists with
		// its list before reading it.
		AppDriver.waitFor("first category", 20000, () -> main.getCurrentActivity() instanceof SubTabActivity
				&& !((List<?>) ReflectionHelpers.getField(main.getCurrentActivity(), "listCommands")).isEmpty());
		final ListCommand list = firstCategory(main);
		AppDriver.waitFor("failure screen", 10000, () -> list.loadfailedView.getVisibility() == View.VISIBLE);
		server.failPage(0);
		// Tapping the failure text retries the first page.
		list.loadfailed_info.performClick();
		AppDriver.waitFor("first page", 10000, () -> names(list.listAdapter).contains("快记笔记"));
	}

	@Test
	public void listAdOpensItsSubList() throws Exception {
		MainTabActivity main = store();
		ListView lv = firstCategory(main).listView;
		// row 0 is the category's list ad for the sub-list 401
		lv.performItemClick(row(lv, 0), 0, 0);
		final ProductsList sub = AppDriver.follow(ProductsList.class, 5000);
		AppDriver.waitFor("sub-list", 10000, () -> shows(sub, "数独大师"));
		List<String> shown = AppDriver.texts(sub.getWindow().getDecorView());
		// The assertion message holds all shown texts; 快记笔记 being absent shows this is the
		// sub-list and not the category.
		assertTrue(shown.toString(), shown.contains("天气通") && shown.contains("相册") && !shown.contains("快记笔记"));
	}

	private ProductsSearch searchTab(MainTabActivity main) throws Exception {
		// radioButton4 switches the main tabs to search, and the settle lets the tab activity come
		// up.
		main.findViewById(R.id.radioButton4).performClick();
		AppDriver.settle(300);
		return (ProductsSearch) main.getCurrentActivity();
	}

	@Test
	public void searchByHotWordListsMatches() throws Exception {
		MainTabActivity main = store();
		final ProductsSearch search = searchTab(main);
		// the first hot word fills the box, the others are the tags
		assertEquals("笔记", ((EditText) search.findViewById(R.id.search_edit)).getText().toString());
		TextView tag = (TextView) search.findViewById(R.id.s_key2);
		assertEquals("消消乐", tag.getText().toString());
		tag.performClick();
		AppDriver.waitFor("results", 10000, () -> search.listAdapter.getCount() > 0);
		// A tag tap runs the search and switches to the second results subtab.
		assertTrue(((RadioButton) search.findViewById(R.id.search_subtab2)).isChecked());
		assertEquals("消消乐", search.listAdapter.getItem(0).strName);
		assertEquals(1, search.listAdapter.getCount());
	}

	@Test
	public void searchWithoutMatchesShowsNoResultsAndEmptyKeywordIsRefused() throws Exception {
		MainTabActivity main = store();
		final ProductsSearch search = searchTab(main);
		EditText edit = (EditText) search.findViewById(R.id.search_edit);
		// An empty box is refused: the first subtab stays checked and page stays 0.
		edit.setText("");
		search.findViewById(R.id.search_submit).performClick();
		AppDriver.settle(300);
		assertTrue(((RadioButton) search.findViewById(R.id.search_subtab1)).isChecked());
		assertEquals(0, search.page);
		edit.setText("不存在的应用");
		search.findViewById(R.id.search_submit).performClick();
		// A search with no matches shows the failure view with the no-results text and leaves the
		// list empty.
		AppDriver.waitFor("no results", 10000, () -> search.loadfailedView.getVisibility() == View.VISIBLE);
		assertEquals("没有找到相关的应用", ((TextView) search.findViewById(R.id.loadfailed_info)).getText().toString());
		assertEquals(0, search.listAdapter.getCount());
	}

	@Test
	public void searchWordOutsideTheBasicPlaneReachesTheServer() throws Exception {
		final ProductsSearch search = searchTab(store());
		((EditText) search.findViewById(R.id.search_edit)).setText("笔记\uD83D\uDE00");
		// The word ends in a surrogate pair, one character outside the Basic Multilingual Plane;
		// getting the no-results answer back shows the request reached the server and returned.
		search.findViewById(R.id.search_submit).performClick();
		AppDriver.waitFor("answer", 10000, () -> search.loadfailedView.getVisibility() == View.VISIBLE);
		assertEquals("没有找到相关的应用", search.loadfailed_info.getText().toString());
	}

	private ProductDetail openDetail(MainTabActivity main) throws Exception {
		ListView lv = firstCategory(main).listView;
		// row 1 pairs the first two apps; the left one is 快记笔记
		row(lv, 1).findViewById(R.id.resource_list_item_left).performClick();
		final ProductDetail detail = AppDriver.follow(ProductDetail.class, 5000);
		// detailView becomes visible once the detail reply is shown.
		AppDriver.waitFor("detail", 10000, () -> detail.detailView.getVisibility() == View.VISIBLE);
		frame(detail);
		return detail;
	}

	@Test
	public void detailShowsInfoCommentsRecommendsAndTakesAComment() throws Exception {
		MainTabActivity main = store();
		final ProductDetail detail = openDetail(main);
		assertEquals("快记笔记", detail.info_name.getText().toString());
		assertEquals("免费", detail.info_fee.getText().toString());
		assertEquals("版本:V1.2", detail.info_version.getText().toString());
		assertEquals("更新:2026-11-20", detail.info_updatetime.getText().toString());
		assertEquals("下载次数:1520", detail.info_downloadcounts.getText().toString());
		assertEquals(4.0f, detail.info_score.getRating(), 0.01);
		assertTrue(detail.info_content.getText().toString().startsWith("快记笔记是一款"));
		assertEquals(2, detail.info_screenshots.getChildCount());
		// names counts both halves of paired rows, so 3 can come from fewer rows.
		assertEquals(3, names(detail.recommendAdapter).size());
		// a free app is shared with its name and download address
		detail.findViewById(R.id.detail_share).performClick();
		// The chooser is the newest start, so it is the last entry in started().
		Intent chooser = AppDriver.started().get(AppDriver.started().size() - 1);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		String shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
		// Checks that the share text begins with the greeting and ends with the app's apk path.
		assertTrue(shared, shared.startsWith("Hi，我正在用快记笔记") && shared.endsWith("/files/apk/com.sellelix.demo.notes.apk"));
		// three of four comments, then "more" brings all
		assertEquals(3, detail.commentAdapter.getCount());
		detail.comment_more.performClick();
		AppDriver.waitFor("all comments", 10000, () -> detail.commentAdapter.getCount() == 4);
		// a comment with 4.5 stars goes out as score 9 and comes back first
		Button submit = (Button) ((View) ReflectionHelpers.getField(detail, "viewComment")).findViewById(R.id.detail_comments_button);
		detail.comment_edit.setText("很实用");
		detail.comment_score.setRating(4.5f);
		submit.performClick();
		// The button is disabled while the comment is being sent and enabled again once the reply
		// adds it.
		assertFalse(submit.isEnabled());
		AppDriver.waitFor("my comment", 10000, () -> detail.commentAdapter.getCount() == 5);
		assertTrue(submit.isEnabled());
		DetailData.Comment mine = (DetailData.Comment) detail.commentAdapter.getItem(0);
		assertEquals("很实用", mine.strContent);
		// The test expects 4.5 stars to be stored as score 9.
		assertEquals(9, mine.strCscore);
	}

	@Test
	public void screenshotOpensViewerWhoseDotFollowsSwipe() throws Exception {
		MainTabActivity main = store();
		ProductDetail detail = openDetail(main);
		// Opens the viewer at the second screenshot.
		detail.info_screenshots.getChildAt(1).performClick();
		ProductPicture picture = AppDriver.follow(ProductPicture.class, 5000);
		frame(picture);
		CustomGallery gallery = (CustomGallery) picture.findViewById(R.id.p_p_screenshots);
		View selecter = picture.findViewById(R.id.p_p_selecter);
		assertEquals(2, gallery.getChildCount());
		// The viewer starts on screenshot 1: the dot index is 1 and the gallery is scrolled one
		// width over.
		assertEquals(1, (int) ReflectionHelpers.getField(selecter, "mSelect"));
		assertEquals(gallery.getWidth(), gallery.getScrollX());
		// Dragging right from x 100 to x 400 goes back to the first screenshot, so the dot moves
		// to 0.
		swipe(gallery, 100, 400);
		frame(picture);
		assertEquals(0, (int) ReflectionHelpers.getField(selecter, "mSelect"));
	}

	private static void swipe(View v, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
		// Five moves split the drag evenly: from 100 to 400 they land at 160, 220, 280, 340 and
		// 400, 40 ms apart.
		for (int i = 1; i <= 5; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 40 * i, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 5, 100, 0));
		// The up event comes 40 ms after the last move and ends the gesture at the target x.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 240, MotionEvent.ACTION_UP, toX, 100, 0));
	}

	@Test
	public void screenshotWithoutBigPictureLeavesTheRestOfTheDetail() {
		// Two screenshots but only one big picture: the test expects the big picture on the second
		// screenshot's entry, with the description and the comment still parsed.
		String reply = "<data><atom><state>1</state></atom><act>rsdetail</act><res><rid>1</rid><rname>A</rname></res>"
				+ "<rpics>http://h/s1.png</rpics><rpics>http://h/s2.png</rpics><rbpic>http://h/b2.png</rbpic>"
				+ "<rdesc>desc</rdesc><rcomment><rcuser>u</rcuser><rcscore>8</rcscore><rcontent>c</rcontent><rctime>t</rctime></rcomment></data>";
		DetailData data = new DetailData();
		data.proData = new ProductData();
		Parse.Rsdetail(new ByteArrayInputStream(("" + reply).getBytes(StandardCharsets.UTF_8)), data);
		assertEquals(2, data.picList.size());
		assertEquals("http://h/b2.png", data.picList.get(1).strType);
		assertEquals("desc", data.strDesc);
		assertEquals(1, data.commentList.size());
	}
}
