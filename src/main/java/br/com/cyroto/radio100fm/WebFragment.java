/*
 * Builds a bare WebView as the fragment's whole view and loads url into it; url is read only when
 * the view is created, so it must be set by then.
 */
package br.com.cyroto.radio100fm;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows url in a web view. Subclasses set url before calling super.onCreate.
 */
public class WebFragment extends Fragment {
	/**
	 * Read once, in onCreateView; changing it later does not reload the page.
	 */
	protected String url;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		WebView webView = new WebView(getActivity());
		// Links open inside the app's web view rather than in a browser.
		webView.setWebViewClient(new WebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(url);
		return webView;
	}
}
