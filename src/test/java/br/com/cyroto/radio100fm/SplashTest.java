/*
 * Robolectric tests of the splash activity: the first start opens a session, downloads the radio
 * settings, schedule and images, then opens the main screen; a later start shows the stored splash
 * image, whose tap opens a link and logs the click; with no network a dialog asks whether to go
 * on. It also checks Radio's splash time default and how its logo flag is parsed.
 */
package br.com.cyroto.radio100fm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import br.com.cyroto.rcappmundo.base.RCAppApplication;
import br.com.cyroto.rcappmundo.base.models.Radio;
import br.com.cyroto.rcappmundo.base.webservice.Downloader;

public class SplashTest extends AppHarness {

	@Test
	public void splashOpensSessionDownloadsSettingsAndScheduleThenMainLayout() throws Exception {
		knowLocation();
		Activity main = runSplash();

		assertTrue(main instanceof MainLayout);
		waitFor(() -> logged("RCAppMundoDownload", "sessionOpened with ID"));
		Radio radio = RCAppApplication.getInstance().getRadioDetails();
		assertEquals("Rádio 100 FM", radio.getNomeFantasia());
		assertEquals("https://radio-services.example/stream", radio.getStreaming());
		assertFalse(radio.getProgramacao().isEmpty());
		// An address with no schedule makes downloadProgramacao return null.
		assertNull(Downloader.downloadProgramacao(main, "https://radio-services.example/sem-programacao"));
		// Each image from the settings must be saved as a non-empty file in the app's files
		// directory.
		for (String image : new String[] {"cor_app.png", "logo.png", "splash.png", "logo_splash.png"}) {
			assertTrue(image, new File(app().getFilesDir(), image).length() > 0);
		}

		// The next start shows the stored splash image and the logo over it.
		Activity splash = launch();
		// Idling 2000 ms lets the later start show its stored image before the checks.
		idleFor(2000);
		assertNotNull(((ImageView) splash.findViewById(R.id.image_splash)).getDrawable());
		assertEquals(View.VISIBLE, splash.findViewById(R.id.logo).getVisibility());
	}

	@Test
	public void tappingTheSplashOpensItsLinkAndRecordsTheClick() throws Exception {
		knowLocation();
		runSplash();
		waitFor(() -> logged("RCAppMundoDownload", "sessionOpened with ID"));

		Activity splash = launch();
		idleFor(2000);
		splash.findViewById(R.id.image_splash).performClick();

		Intent browser = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("https://radio-services.example/promocao", browser.getDataString());
		waitFor(() -> logged("RCAppMundo", "\"click\":\"click_splash\""));
	}

	@Test
	public void offlineSplashAsksFirstThenOkOpensMainLayoutAndCancelCloses() throws Exception {
		ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the device look offline.
		shadowOf(connectivity).setActiveNetworkInfo(null);

		launch();
		idleFor(3000);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Sem internet!", shadowOf(dialog).getTitle());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleFor(100);
		// OK goes on to the main screen anyway; the second launch below checks that Cancel
		// finishes the splash and starts nothing.
		assertEquals(MainLayout.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());

		Activity splash = launch();
		idleFor(3000);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idleFor(100);
		assertTrue(splash.isFinishing());
		assertNull(shadowOf(app()).getNextStartedActivity());
	}

	@Test
	public void splashTimeAndLogoSettingsFollowTheirRules() {
		Radio radio = new Radio();
		radio.setTempoSplash(0);
		// Zero falls back to 3000 ms, while any other value set is kept.
		assertEquals(3000, radio.getTempoSplash());
		radio.setTempoSplash(2500);
		assertEquals(2500, radio.getTempoSplash());
		radio.setShowLogoAtSplash("true");
		assertTrue(radio.showLogoAtSplash());
		radio.setShowLogoAtSplash("TRUE");
		// Only the exact lower-case "true" turns the logo on, since TRUE is rejected.
		assertFalse(radio.showLogoAtSplash());
	}
}
