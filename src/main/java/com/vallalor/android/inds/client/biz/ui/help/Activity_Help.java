package com.vallalor.android.inds.client.biz.ui.help;

import android.os.Bundle;
import android.webkit.WebView;

import com.vallalor.android.inds.client.R;
import com.vallalor.android.inds.client.common.activity.BaseSimpleActivity;
import com.vallalor.android.inds.client.global.G;

/**
 * Shows the help page G.HELP_FILE_NAME from the app's assets.
 */
public class Activity_Help extends BaseSimpleActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		setTitle(getString(R.string.help_title));
		WebView webview = (WebView) findViewById(R.id.webview);
		webview.loadUrl("file:///android_asset/" + G.HELP_FILE_NAME);
	}
}
