/*
 * Launches the app once against a fresh StoreServer and reports the main screen it reaches,
 * printing its texts and saving a picture. The server is stopped in finally, so port 18080 is
 * freed even when the main screen never appears.
 */
package com.sellelix;

import android.app.Activity;
import android.content.Intent;

import com.sellelix.stub.StoreServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start command (see README): starts the server stand-in, launches the app from its launcher
 * activity as the phone would, waits for start-up to end, prints the texts that the screen shows
 * and saves a picture of it to target/start.png. Not a test: surefire runs it only by name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		StoreServer server = StoreServer.start(18080);
		try {
			AppDriver.preparePhone();
			Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
					.setClass(AppDriver.app(), LoginActivity.class);
			Robolectric.buildActivity(LoginActivity.class, launcher).setup();
			Activity main = AppDriver.follow(MainTabActivity.class, 20000);
			AppDriver.settle(3000);
			System.out.println("== screen: " + main.getClass().getSimpleName());
			for (String t : AppDriver.texts(main.getWindow().getDecorView()))
				System.out.println(t);
			// The path is relative to the working directory, under target.
			File png = new File("target/start.png");
			AppDriver.savePng(main, png);
			System.out.println("== picture: " + png.getAbsolutePath());
		} finally {
			server.stop();
		}
	}
}
