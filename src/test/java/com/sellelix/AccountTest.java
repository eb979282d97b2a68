/*
 * Robolectric tests that drive the score tab through phone binding and the personal info screens
 * against a local StoreServer. Each test starts from a new phone, starts the server on port 18080
 * (the proxy port AppDriver sets for the app) and stops it afterwards. bindDialog and smsApp
 * follow the app's own intents from the score screen to the binding dialog and then to the SMS
 * app, and pick drives the list dialogs of the info screen. The assertions read the server's
 * records, the UserData statics and the config2 preferences.
 */
package com.sellelix;

import static com.sellelix.ScoreTest.PHONE;
import static com.sellelix.ScoreTest.clickNear;
import static com.sellelix.ScoreTest.scoreTab;
import static com.sellelix.ScoreTest.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.sellelix.Data.AtomData;
import com.sellelix.Data.UserData;
import com.sellelix.stub.StoreServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Binding a phone by SMS, and the personal centre with its personal info. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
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

	/** BindPhoneActivity's button opens the binding dialog, which opens the phone's SMS app. */
	static ActivityController<BindphoneDialog> bindDialog(MyscoreActivity score) throws Exception {
		clickNear(score, "绑定手机，赚取积分", R.id.userpagetext1);
		AppDriver.follow(BindPhoneActivity.class, 1000).findViewById(R.id.ok_btn).performClick();
		// Any started intent ends the wait; it only has to make sure the dialog's start is queued
		// before take looks for it by class.
		AppDriver.waitFor("binding dialog", 1000, () -> AppDriver.started().size() > 0);
		return Robolectric.buildActivity(BindphoneDialog.class, AppDriver.take(BindphoneDialog.class)).setup();
	}

	static Intent smsApp() {
		// started() keeps the intents it returns, so the SMS intent found here stays in the shared
		// list.
		for (Intent i : AppDriver.started())
			if (Intent.ACTION_SENDTO.equals(i.getAction()))
				return i;
		return null;
	}

	@Test
	public void bindingBySms() throws Exception {
		final MyscoreActivity score = scoreTab();
		ActivityController<BindphoneDialog> dialog = bindDialog(score);
		Intent sms = smsApp();
		assertEquals("smsto:12114", sms.getDataString());
		assertEquals("开奇#绑#" + AtomData.uid, sms.getStringExtra("sms_body"));
		// the phone's SMS app sends the text; the gateway hands it to the server
		server.sms(PHONE, "12114", sms.getStringExtra("sms_body"));
		// Pausing and resuming replays the user's return from the SMS app, which is the point
		// where the dialog is expected to pick up the binding.
		dialog.pause().resume();
		AppDriver.waitFor("bound", 10000, () -> PHONE.equals(UserData.userphone));
		assertTrue(shows(dialog.get(), "绑定成功"));
		assertEquals(PHONE, AppDriver.app().getSharedPreferences("config2", 0).getString("userphone", null));
		AppDriver.waitFor("store header", 10000, () -> shows(score, "138****8000"));
	}

	@Test
	public void bindingNotConfirmedLeavesThePhoneUnbound() throws Exception {
		ActivityController<BindphoneDialog> dialog = bindDialog(scoreTab());
		// back from the SMS app without sending: the server knows no phone
		dialog.pause().resume();
		// A fixed wait instead of waitFor, because the expected outcome is that nothing changes.
		AppDriver.settle(2000);
		assertEquals("", UserData.userphone.trim());
		assertNull(server.phone(AtomData.uid));
		assertTrue(shows(dialog.get(), "绑定中,请稍候..."));
		assertFalse(dialog.get().isFinishing());
	}

	static void pick(Dialog d, int list, int position, int ok) {
		AdapterView<?> v = (AdapterView<?>) d.findViewById(list);
		// Takes a new row view from the adapter, since performItemClick only needs a view to pass
		// on; the id passed is the position itself.
		v.performItemClick(v.getAdapter().getView(position, null, v), position, position);
		// An ok of 0 means the dialog has no confirm button and the item click alone makes the
		// choice, as with the icon grid.
		if (ok != 0)
			d.findViewById(ok).performClick();
	}

	@Test
	public void personalInfoIsSavedOnTheServer() throws Exception {
		final MyscoreActivity score = scoreTab();
		// Binds on the server directly and sets the local phone, skipping the dialog, so the
		// refresh shows the bound header.
		server.sms(PHONE, "12114", "开奇#绑#" + AtomData.uid);
		UserData.userphone = PHONE;
		score.findViewById(R.id.refresh_all).performClick();
		AppDriver.waitFor("bound header", 10000, () -> shows(score, "个人中心"));
		clickNear(score, "个人中心", R.id.userpagetext1);
		PersonaCenterActivity centre = AppDriver.follow(PersonaCenterActivity.class, 1000);
		assertTrue(shows(centre, "已绑定手机(138****8000)"));
		centre.findViewById(R.id.userinfo).performClick();
		final PersonalInfoActivity info = AppDriver.follow(PersonalInfoActivity.class, 1000);
		((EditText) info.findViewById(R.id.name_edit)).setText("张三");
		info.findViewById(R.id.gender_view).performClick();
		pick(ShadowDialog.getLatestDialog(), R.id.genderlistview, 1, R.id.genderdialog_positive);
		assertEquals("女", ((TextView) info.findViewById(R.id.gender_text)).getText().toString());
		info.findViewById(R.id.user_icon_view).performClick();
		// The test expects grid position 2 to be saved as usericon 3.
		pick(ShadowDialog.getLatestDialog(), R.id.gridview, 2, 0);
		info.findViewById(R.id.submit_button).performClick();
		AppDriver.waitFor("saved", 10000, () -> info.isFinishing());
		assertEquals("3", UserData.usericon);
		// the store's next reply gives them back from the server
		UserData.username = null;
		// username was cleared above, so the wait passes only once the server's reply fills it in
		// again.
		score.findViewById(R.id.refresh_all).performClick();
		AppDriver.waitFor("user info", 10000, () -> "张三".equals(UserData.username));
		assertEquals("女", UserData.gender);
	}
}
