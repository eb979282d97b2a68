/*
 * Checks what the launcher's LoginActivity does on start-up. With a StoreServer on 18080, login
 * must reach MainTabActivity, show the tabs and sub tabs named by the server, and open the
 * first-run guide. With no server and no cached data, it must open DialogActivity with the
 * exit-on-network-failure type. Only the first test starts a server, inside try/finally, so the
 * second finds nothing listening on the port.
 */
package com.sellelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import com.sellelix.stub.StoreServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Start-up: the launcher's LoginActivity logs the device in and opens the store's tabs. */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {

	@Before
	public void phone() {
		// Prepares only the phone; each test decides for itself whether a server runs.
		AppDriver.preparePhone();
	}

	private void launch() {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(AppDriver.app(), LoginActivity.class);
		Robolectric.buildActivity(LoginActivity.class, launcher).setup();
	}

	@Test
	public void loginOpensTabsAndFirstCategoryPage() throws Exception {
		StoreServer server = StoreServer.start(18080);
		try {
			launch();
			// Login has up to 20 s to open the main tabs.
			final MainTabActivity main = AppDriver.follow(MainTabActivity.class, 20000);
			AppDriver.waitFor("first page", 10000, () -> AppDriver.texts(main.getWindow().getDecorView()).contains("快记笔记"));
			List<String> shown = AppDriver.texts(main.getWindow().getDecorView());
			// the five bottom tabs, named by the server's ftab icons, and the first ftab's sub tabs
			assertEquals("精品", shown.get(0));
			assertTrue(shown.toString(), shown.contains("推荐"));
			// the first run opens the guide above the tabs
			AppDriver.follow(FristGuideActivity.class, 1000);
		} finally {
			server.stop();
		}
	}

	@Test
	public void noServerAndNothingCachedShowsNetworkDialog() throws Exception {
		launch();
		DialogActivity dialog = AppDriver.follow(DialogActivity.class, 20000);
		// The intent's type must be the network-failure exit dialog; 0 is the default when the
		// extra is missing.
		assertEquals(DialogActivity.TYPE_NETWORKFAILED_EXIT, dialog.getIntent().getIntExtra(DialogActivity.TYPE, 0));
		Dialog shown = ShadowDialog.getLatestDialog();
		assertEquals("连接失败", ((TextView) shown.findViewById(R.id.dialog_title)).getText().toString());
		// a key other than back leaves the dialog and the store open
		shown.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertTrue(shown.isShowing());
		// The activity behind the dialog must not be finishing after the key.
		assertFalse(dialog.isFinishing());
	}
}
