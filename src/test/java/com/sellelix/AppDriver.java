/*
 * Static helpers that let tests act as the phone: preparePhone resets the device state for each
 * test, setNetwork turns connectivity on or off, and waitFor and settle pump the main looper while
 * the app's background threads finish. started, take and follow share one static list of launched
 * intents, so each start the app makes is seen once and can be followed into a real activity.
 * texts flattens what a screen shows for assertions, and savePng renders a screen to a file.
 * preparePhone must run before the app starts, because it clears that list and the database
 * singleton.
 */
package com.sellelix;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Test helper: plays the phone for the app under Robolectric. It grants what the manifest asks
 * for (as a phone does at install for this target SDK), mounts the SD card, launches activities
 * from the intents the app itself sends, and runs the main looper while background tasks work.
 */
public class AppDriver {

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** The phone's state before the launcher starts the app. */
	public static void preparePhone() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.INTERNET,
				Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		setNetwork(true);
		// the phone's proxy setting: on a failed connection the app retries through the system
		// proxy (a fixed address when none is set); it points at this machine
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "18080");
		// Drops intents left over from an earlier test, so take and follow see only this run's
		// starts.
		started.clear();
		// a new process: the app's database helper is a process-wide singleton
		ReflectionHelpers.setStaticField(com.sellelix.DataBase.DataBaseHelper.class, "dh", null);
	}

	/** The phone's Wi-Fi connection, up or down. */
	public static void setNetwork(boolean up) {
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		// Sets the type name as well, so code that reads it sees WIFI rather than an unset value.
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(up ? wifi : null);
	}

	/** Runs the main looper until the condition holds, or fails after the timeout. */
	public static void waitFor(String what, long millis, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			// Idles first so work already posted runs before each check. The condition is checked
			// at least once even with a zero timeout, and the timeout is tested only after a
			// failed check.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what);
			// The sleep gives background threads time to post their results to the main looper.
			Thread.sleep(20);
		}
	}

	/** Runs the main looper for a while. */
	public static void settle(long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	private static final List<Intent> started = new ArrayList<Intent>();

	/**
	 * The activities the app started that no follow() has taken yet, oldest first (Robolectric
	 * hands them out newest first).
	 */
	public static List<Intent> started() {
		List<Intent> newer = new ArrayList<Intent>();
		Intent i;
		// Inserting at the front reverses the order: starts A then B come out as B, A and end up
		// as [A, B].
		while ((i = shadowOf(app()).getNextStartedActivity()) != null)
			newer.add(0, i);
		started.addAll(newer);
		// Returns the live list, so callers see and can change the shared state; take relies on
		// this.
		return started;
	}

	/** Takes the oldest start of an activity of the given class, or null. */
	public static Intent take(Class<?> type) {
		for (Intent i : started()) {
			// Intents with no component, such as SENDTO or a chooser, are never taken and stay in
			// the list.
			if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) {
				// Removing during the loop works only because the method returns straight away.
				started.remove(i);
				return i;
			}
		}
		return null;
	}

	/** Waits for the app to start an activity of the given class and starts it as the phone does. */
	public static <T extends Activity> T follow(final Class<T> type, long millis) throws Exception {
		// A one-slot array lets the lambda hand the found intent out.
		final Intent[] found = new Intent[1];
		waitFor("start of " + type.getSimpleName(), millis, () -> (found[0] = take(type)) != null);
		// setup() runs the activity through create, start and resume, so its views are ready.
		ActivityController<T> c = Robolectric.buildActivity(type, found[0]).setup();
		return c.get();
	}

	/** Texts of the shown TextViews (buttons included) under a view, in layout order. */
	public static List<String> texts(View v) {
		List<String> out = new ArrayList<String>();
		collect(v, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		// A hidden or gone view hides its whole subtree, so nothing under it is collected.
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			if (t != null && t.toString().trim().length() > 0)
				out.add(t.toString());
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++)
				collect(g.getChildAt(i), out);
		}
	}

	/** Draws the activity's window into a PNG file. */
	public static void savePng(Activity activity, File file) throws Exception {
		View root = activity.getWindow().getDecorView();
		// A fixed 480x800 size, matching the frame the catalogue tests lay out.
		int w = 480, h = 800;
		root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, w, h);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
