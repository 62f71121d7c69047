/*
 * Shows a web page whose address arrives as an intent extra, in a WebView with JavaScript, image
 * loading and zoom turned on. onCreate wires the views and clients, and onStart loads the address.
 * A chrome client drives a ProgressBarView that is shown when a page starts and hidden when it
 * finishes. Tapped links stay inside the WebView, the back key walks its history, and a three-item
 * options menu reloads, rewinds to the first history entry or closes the activity.
 */
package com.vallalor.android.inds.client.common.activity.webbrowser;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.vallalor.android.inds.client.R;

public class WebBrowserActivity extends Activity {
	/**
	 * Consecutive menu ids starting at Menu.FIRST; onCreateOptionsMenu adds the items with them
	 * and onOptionsItemSelected switches on them.
	 */
	public static final int ITEM0 = Menu.FIRST;
	public static final int ITEM1 = ITEM0 + 1;
	public static final int ITEM2 = ITEM1 + 1;

	public static final String INTENTPARAMS_WEBBROWSER_URL = "IntentParams_webbrowser_url";

	private String mainurl;
	WebView ww;
	String currentUrl = "";

	private static final TextView Item0 = null;

	private ProgressBarView pb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.webbrowser);

		// Read once here. If the extra is absent this is null, and it is still passed to loadUrl
		// in onStart.
		mainurl = getIntent().getStringExtra(INTENTPARAMS_WEBBROWSER_URL);

		ww = (WebView) findViewById(R.id.webView_b);
		pb = (ProgressBarView) findViewById(R.id.progressbar_pb);

		ww.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				WebBrowserActivity.this.setWindowFeatureInt(Window.FEATURE_PROGRESS);
				// newProgress runs from 0 to 100 and is passed to the bar unchanged.
				pb.setProgress(newProgress);
				super.onProgressChanged(view, newProgress);

			}
			
		});
		ww.getSettings().setJavaScriptEnabled(true);
		ww.getSettings().setLoadsImagesAutomatically(true);
		ww.requestFocus();
		ww.getSettings().setBuiltInZoomControls(true);

		ww.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				pb.setVisibility(View.INVISIBLE);
				pb.setVisibility(View.GONE);
				super.onPageFinished(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				pb.setVisibility(View.VISIBLE);
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void doUpdateVisitedHistory(WebView view, String url,
					boolean isReload) {
				super.doUpdateVisitedHistory(view, url, isReload);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				Toast.makeText(WebBrowserActivity.this, "错误处理",
						2).show();
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 如果不需要其他对点击链接事件的处理返回true，否则返回false
				view.loadUrl(url);
				// Loading the URL here and returning true keeps tapped links inside this WebView;
				// currentUrl records the last link loaded this way.
				currentUrl = url;
				return true;
			}

		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// onStart also runs when the activity comes back from the background, so the start address
		// is loaded again each time that happens.
		ww.loadUrl(mainurl);
	}

	protected void setWindowFeatureInt(int featureProgress) {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps to the previous page while the history allows it; otherwise the key falls
		// through to the default Activity handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (ww.canGoBack()) {
				ww.goBack(); // goBack()表示返回webView的上一页面
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(0, ITEM0, 0, "刷新");
		menu.add(0, ITEM1, 0, "返回首页");
		menu.add(0, ITEM2, 0, "关闭");
		menu.findItem(ITEM1);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case ITEM0:
			this.actionClickMenuItem0();
			break;
		case ITEM1:
			this.actionClickMenuItem1();
			break;
		case ITEM2:
			this.actionClickMenuItem2();
			break;
		default:
		}
		return super.onOptionsItemSelected(item);
	}

	private void actionClickMenuItem2() {
		this.finish();

	}

	private void actionClickMenuItem1() {
		// Bound to the "返回首页" item; steps the WebView back to the first entry of its history.
		ww.goBackOrForward(-ww.copyBackForwardList().getCurrentIndex());
	}

	private void actionClickMenuItem0() {
		ww.reload();
	}
}
