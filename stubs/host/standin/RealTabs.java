package standin;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Stand-in for the phone's tab screens: Robolectric's own shadows of TabActivity, TabHost and
 * TabSpec replace them with a detached TabHost that neither shows a content view nor starts the
 * tabs' activities. These shadows implement nothing, so the framework's real classes run as on a
 * phone; the tab's activity then starts through the real ActivityThread, whose check for the SDK
 * sandbox Robolectric can't answer: this phone has no SDK sandbox. Registered in
 * src/test/resources/robolectric.properties.
 */
public class RealTabs {

	@Implements(TabActivity.class)
	public static class Activity extends ShadowActivityGroup {
	}

	@Implements(TabHost.class)
	public static class Host extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}

	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class NoSandbox {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			return false;
		}
	}
}
