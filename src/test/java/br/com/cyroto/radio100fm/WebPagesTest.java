/*
 * Checks that each of the four web fragments loads the radio's matching address into its WebView,
 * the about page being the aboutURL string followed by the app colour, and that the CRÉDITOS row
 * opens the web screen with its title, page and back button.
 */
package br.com.cyroto.radio100fm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;

import br.com.cyroto.rcappmundo.base.RCAppApplication;
import br.com.cyroto.rcappmundo.base.models.Radio;

public class WebPagesTest extends AppHarness {

	@Test
	public void webFragmentsAndTheWebScreenShowTheirPages() throws Exception {
		MainLayout main = (MainLayout) runSplash();
		Radio radio = RCAppApplication.getInstance().getRadioDetails();
		Fragment[] pages = {new FacebookFragment(), new TwitterFragment(), new SiteFragment(), new AboutFragment()};
		String[] urls = {radio.getFacebook(), radio.getTwitter(), radio.getWebsite(),
				main.getString(R.string.aboutURL) + radio.getCorApp()};
		for (int i = 0; i < pages.length; i++) {
			// commitNow runs the replace at once, so the fragment's WebView exists for the check
			// on the next line.
			main.getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, pages[i], "content").commitNow();
			assertEquals(urls[i], shadowOf((WebView) pages[i].getView()).getLastLoadedUrl());
		}

		MainLayoutTest.tapRow(main, "CRÉDITOS");
		Activity page = follow();
		assertEquals("Créditos", ((TextView) page.findViewById(R.id.title_view)).getText().toString());
		assertEquals("http://radioapp.example/ws/app/creditos/info.php", shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
		// The back button finishes the web screen.
		page.findViewById(R.id.btn_back).performClick();
		assertTrue(page.isFinishing());
	}
}
