/*
 * Runs the screen orientation and utility plugins through exec on a launched MainActivity and
 * checks their effects with Robolectric: the requested orientation, the import flag and the
 * activities they start. For external links, installViewer controls which view intents resolve, so
 * a test decides which target the plugin is able to open.
 */
package com.samsung.mobileauthor.application;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;

import com.samsung.mobileauthor.application.manager.DataManager;

import org.junit.Test;

public class PluginsTest extends AppTestSupport {

	@Test
	public void setOrientationFollowsTheGivenValueAndKeepsItForAnUnknownOne() throws Exception {
		MainActivity main = launchMain().get();
		// The cases run in order, and the order matters. Sideways is not a known value, so the
		// portrait set just before it stays, while the plugin still answers success.
		String[][] cases = { { "landscape", "" + ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE },
				{ "portrait", "" + ActivityInfo.SCREEN_ORIENTATION_PORTRAIT },
				{ "sideways", "" + ActivityInfo.SCREEN_ORIENTATION_PORTRAIT },
				{ "unspecified", "" + ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED } };
		for (String[] c : cases) {
			Answers answers = exec(main, "ScreenOrientationPlugin", "setOrientation", "[\"" + c[0] + "\"]");
			assertEquals("success", answers.await(1));
			assertEquals(c[0], Integer.parseInt(c[1]), main.getRequestedOrientation());
		}
	}

	@Test
	public void isImportRequiredAnswersZeroBeforeAnyDownload() throws Exception {
		// Clears the download flag before launch so the answer does not depend on an earlier test.
		DataManager.getInstance().setDownloaded(false);
		MainActivity main = launchMain().get();
		Answers answers = exec(main, "UtilityManagerHandler", "isImportRequired", "\"\"");
		assertEquals("0", answers.await(1));
	}

	@Test
	public void openWiFiSettingsOpensThePicker() throws Exception {
		MainActivity main = launchMain().get();
		exec(main, "UtilityManagerHandler", "openWiFiSettings", "\"\"");
		// The Wi-Fi picker shows up as the next activity the plugin started.
		assertEquals(WifiManager.ACTION_PICK_WIFI_NETWORK, shadowOf(main).getNextStartedActivity().getAction());
	}

	private void installViewer(String uri) {
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = "viewer";
		info.activityInfo.name = "Viewer";
		// Registers a resolver for a view intent on exactly this URI, so only that link can be
		// resolved.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)), info);
	}

	@Test
	public void openYouTubeVideoUsesTheAppLinkAndFallsBackToTheWebPage() throws Exception {
		MainActivity main = launchMain().get();
		// With activity checks on, Robolectric throws when an intent resolves to no activity, so
		// only registered links can be started.
		shadowOf(app).checkActivities(true);
		installViewer("http://www.youtube.com/watch?v=e0ABdnJAHLI");
		exec(main, "UtilityManagerHandler", "openYouTubeVideo", "\"\"");
		// Only the web page resolves at this point, so the plugin falls back to it.
		assertEquals("http://www.youtube.com/watch?v=e0ABdnJAHLI", shadowOf(main).getNextStartedActivity().getDataString());

		installViewer("vnd.youtube:e0ABdnJAHLI");
		exec(main, "UtilityManagerHandler", "openYouTubeVideo", "\"\"");
		// Once the app link resolves too, the plugin prefers it over the web page.
		assertEquals("vnd.youtube:e0ABdnJAHLI", shadowOf(main).getNextStartedActivity().getDataString());
	}
}
