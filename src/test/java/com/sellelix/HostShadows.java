/*
 * Shadow classes that Robolectric uses in place of its defaults. The four empty ones declare no
 * @Implementation methods, so calls on TabHost, TabSpec, TabActivity and ActivityGroup run the
 * framework's real code. The last one answers the sandbox question with a constant.
 */
package com.sellelix;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Host fixes for Robolectric (robolectric.properties names them). MainTabActivity's tabs are
 * activities that a TabHost starts through its LocalActivityManager, as on a phone. Robolectric's
 * own shadows of TabHost, TabSpec, TabActivity and ActivityGroup replace that with fakes that start
 * nothing, so these empty shadows put the platform's code back; and ActivityThread asks on each
 * such launch whether the intent is for the SDK sandbox, which Robolectric's package manager
 * cannot answer: no intent of this app is.
 */
public class HostShadows {

	/**
	 * The superclass mirrors TabHost's own parent, so its ViewGroup behaviour keeps the usual
	 * shadow; TabActivity and ActivityGroup likewise extend ShadowActivity.
	 */
	@Implements(android.widget.TabHost.class)
	public static class TabHost extends ShadowViewGroup {
	}

	@Implements(android.widget.TabHost.TabSpec.class)
	public static class TabSpec {
	}

	@Implements(android.app.TabActivity.class)
	public static class TabActivity extends ShadowActivity {
	}

	@Implements(android.app.ActivityGroup.class)
	public static class ActivityGroup extends ShadowActivity {
	}

	/**
	 * Named by string with isInAndroidSdk false because the class is not part of the public SDK.
	 */
	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class SandboxAuthority {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			// Always false, so every activity launch takes the ordinary path.
			return false;
		}
	}
}
