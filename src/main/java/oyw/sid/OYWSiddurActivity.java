/*
 * Shows the bundled index.html in a JavaScript-enabled WebView with a bridge object named
 * "Android". When started with an "oyw.sid.load" extra, it loads that URL once, after the first
 * page finishes.
 */
package oyw.sid;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class OYWSiddurActivity extends Activity {
	WebView webView;
	String load;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		load = getIntent().getStringExtra("oyw.sid.load");
		webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.addJavascriptInterface(new JavaScriptInterface(this), "Android");
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				if (load != null) {
					view.loadUrl(load);
					// Cleared so that the finish event of the loaded URL itself doesn't load it
					// again.
					load = null;
				}
			}
		});
		setContentView(webView);
		webView.loadUrl("file:///android_asset/index.html");
	}
}
