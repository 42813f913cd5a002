/*
 * Opens a screen with a toolbar, a title and a web view, all filled from the launching intent's
 * "titulo" and "url" extras; the back button only finishes the activity.
 */
package br.com.cyroto.radio100fm;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import br.com.cyroto.rcappmundo.base.util.Tools;

/**
 * Shows the page given in the "url" extra under the title given in "titulo".
 */
public class WebViewActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		// Tints the toolbar with the app's layout colour when RCAppApplication has one.
		Tools.ViewHelper.changeBackgroundColor(findViewById(R.id.toolbar));

		((TextView) findViewById(R.id.title_view)).setText(getIntent().getStringExtra("titulo"));
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		WebView webView = (WebView) findViewById(R.id.webview);
		// Without a client set here, link taps would be handed to another app.
		webView.setWebViewClient(new WebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}
