/*
 * Tests of the options popup on the top screens, using ScoreTest's phone reset and score tab. Each
 * test opens the menu through menu(), then follows or captures the resulting screen or intent
 * through next() or AppDriver. It checks what came of it: toasts, the stub server's recorded
 * feedback, saved preferences, or the statistics kept when the store closes.
 */
package com.sellelix;

import static com.sellelix.ScoreTest.scoreTab;
import static com.sellelix.ScoreTest.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.sellelix.Data.PageData;
import com.sellelix.Data.SettingData;
import com.sellelix.DataBase.DataBaseHelper;
import com.sellelix.stub.StoreServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Map;

/** The menu popup of the top screens: feedback, settings, share, about, exit. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {
	/**
	 * Started without ManageTest's port retry, so a busy port fails the test at once.
	 */
	StoreServer server;

	@Before
	public void phone() throws Exception {
		ScoreTest.newPhone();
		server = StoreServer.start(18080);
	}

	@After
	public void stop() {
		server.stop();
	}

	/** Opens the menu as the MENU key does and presses one of its buttons. */
	static PopupWindow menu(Activity screen, int button) {
		// The menu is opened by calling onMenuOpened directly, since there is no MENU key to
		// press; the popup it shows is then the latest one.
		screen.onMenuOpened(Window.FEATURE_OPTIONS_PANEL, null);
		PopupWindow menu = shadowOf(AppDriver.app()).getLatestPopupWindow();
		menu.getContentView().findViewById(button).performClick();
		// Returns the popup that is latest after the click, which for exit is the confirmation
		// rather than the menu.
		return shadowOf(AppDriver.app()).getLatestPopupWindow();
	}

	static Intent next(final String action) throws Exception {
		// A one-element array because the lambda can only capture effectively final locals; the
		// loop keeps the last match, so the newest intent with the action wins.
		final Intent[] found = new Intent[1];
		AppDriver.waitFor(action, 1000, () -> {
			for (Intent i : AppDriver.started())
				if (action.equals(i.getAction()))
					found[0] = i;
			return found[0] != null;
		});
		return found[0];
	}

	@Test
	public void feedbackIsRefusedEmptyAndKeptWhenSent() throws Exception {
		menu(scoreTab(), R.id.menufeedback);
		final FeedbackActivity feedback = AppDriver.follow(FeedbackActivity.class, 1000);
		feedback.findViewById(R.id.bt_submit).performClick();
		// An empty feedback is refused with a toast before anything is sent.
		assertEquals("请填写反馈内容", ShadowToast.getTextOfLatestToast());
		((EditText) feedback.findViewById(R.id.et_usercontact)).setText("QQ 12345");
		((EditText) feedback.findViewById(R.id.et_userfeedback)).setText("希望多些棋类游戏");
		feedback.findViewById(R.id.bt_submit).performClick();
		AppDriver.waitFor("sent", 10000, () -> "提交成功，感谢您的反馈！".equals(ShadowToast.getTextOfLatestToast()));
		// The server records each submitted form, with the fields ufeed and ucontact.
		Map<String, String> got = server.feedback().get(0);
		assertEquals("希望多些棋类游戏", got.get("ufeed"));
		assertEquals("QQ 12345", got.get("ucontact"));
		// Advances the main looper two seconds so the screen's delayed close can run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(feedback.isFinishing());
	}

	@Test
	public void feedbackCanBeSentAgainAfterANetworkError() throws Exception {
		// Built on its own rather than reached from the menu.
		final FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		((EditText) feedback.findViewById(R.id.et_userfeedback)).setText("你好");
		feedback.findViewById(R.id.bt_submit).performClick();
		// The submit button is disabled while a send is under way and enabled again after the
		// error toast, so the user can send again.
		assertFalse(feedback.findViewById(R.id.bt_submit).isEnabled());
		AppDriver.waitFor("error", 20000, () -> "网络连接失败，请检查网络设置".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(feedback.findViewById(R.id.bt_submit).isEnabled());
	}

	@Test
	public void settingsAreKeptWhenLeft() throws Exception {
		menu(scoreTab(), R.id.menusetting);
		AppDriver.waitFor("settings", 1000, () -> AppDriver.started().size() > 0);
		// AppDriver.take hands back the intent the menu started, and the screen is built from it.
		ActivityController<SettingActivity> c = Robolectric.buildActivity(SettingActivity.class, AppDriver.take(SettingActivity.class)).setup();
		ListView list = (ListView) c.get().findViewById(R.id.setting_listview);
		// "版本更新" (on by default) is switched off
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertFalse(SettingData.setting_update);
		c.pause().stop().destroy();
		// The read defaults to true, so false proves the setting was written when the screen was
		// destroyed.
		assertFalse(AppDriver.app().getSharedPreferences("config2", 0).getBoolean("setting_update", true));
	}

	@Test
	public void shareAboutAndExit() throws Exception {
		MyscoreActivity score = scoreTab();
		menu(score, R.id.menurecommend);
		// The chooser wraps the share intent in EXTRA_INTENT.
		Intent share = next(Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("我在用示例市场"));
		menu(score, R.id.menuabout);
		assertEquals("http://www.example.com/about.html", next(Intent.ACTION_VIEW).getDataString());
		PopupWindow exit = menu(score, R.id.menuexit);
		assertTrue(AppDriver.texts(exit.getContentView()).contains("确定要退出应用商店吗？"));
		// the store closes, and its logout keeps the day's tab statistics
		exit.getContentView().findViewById(R.id.dialog_positive).performClick();
		// the tab that closes finishes its host, as on a phone
		MainTabActivity main = (MainTabActivity) PageData.getMainList().stream().filter(i -> i instanceof MainTabActivity).findFirst().get();
		// finish alone does not run onDestroy here; calling it through the activity's
		// Instrumentation runs the logout that saves the statistics and takes the host out of
		// PageData's list.
		main.finish();
		((Instrumentation) ReflectionHelpers.getField(main, "mInstrumentation")).callActivityOnDestroy(main);
		// The statistics are saved in config2 under the id of the first ftab row.
		final String tab = DataBaseHelper.getInstance(AppDriver.app()).getTabData("ftab", "0").get(0).id;
		AppDriver.waitFor("statistics", 5000, () -> AppDriver.app().getSharedPreferences("config2", 0).contains(tab));
		assertFalse(PageData.getMainList().contains(main));
	}
}
