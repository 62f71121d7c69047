/*
 * Opens Activity_Help and checks that its WebView loaded G.HELP_FILE_NAME from the assets, then
 * that the page text contains the main task item string.
 */
package com.vallalor.android.inds.client.biz.ui.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.vallalor.android.inds.client.R;
import com.vallalor.android.inds.client.global.G;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class Activity_HelpTest {

	/** The help screen shows the help page from the app's assets. */
	@Test
	public void opensHelpPageFromAssets() throws Exception {
		Activity_Help help = Robolectric.buildActivity(Activity_Help.class).setup().get();
		WebView webview = (WebView) help.findViewById(R.id.webview);
		assertEquals("file:///android_asset/" + G.HELP_FILE_NAME, shadowOf(webview).getLastLoadedUrl());

		InputStream page = help.getAssets().open(G.HELP_FILE_NAME);
		// The \A delimiter matches only at the start of input, so next() returns the whole stream.
		String text = new Scanner(page, "UTF-8").useDelimiter("\\A").next();
		// Ties the asset's content to the app's string resources, so a renamed label shows up as a
		// failure.
		assertTrue(text.contains(help.getString(R.string.main_taskItem)));
	}
}
