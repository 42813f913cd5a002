package br.com.cyroto.radio100fm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

import br.com.cyroto.rcappmundo.base.RCAppApplication;

public class WhatsAppTest extends AppHarness {

	static void installWhatsApp() {
		PackageInfo whatsApp = new PackageInfo();
		whatsApp.packageName = "com.whatsapp";
		shadowOf(app().getPackageManager()).installPackage(whatsApp);
	}

	static void assertOpensWhatsApp() {
		Intent chooser = shadowOf(app()).getNextStartedActivity();
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("com.whatsapp", share.getPackage());
		assertEquals(Intent.ACTION_SEND, share.getAction());
	}

	@Test
	public void whatsAppItemPlaysItsClipOnceThenOpensWhatsApp() throws Exception {
		installWhatsApp();
		MainLayout main = (MainLayout) runSplash();
		File clip = new File(Environment.getExternalStorageDirectory(), "rcapp100/audio_whats.mp3");
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));

		MainLayoutTest.tapMenu(main, R.id.smsFrame);
		waitFor(() -> RCAppApplication.getInstance().isPlaingWhatsapp);
		assertTrue(clip.length() > 0);
		assertFalse(((RadioFragment) content(main)).btnPlayToggle.isEnabled());
		assertNull(shadowOf(app()).peekNextStartedActivity());
		idleFor(1000);
		assertOpensWhatsApp();

		MainLayoutTest.tapMenu(main, R.id.smsFrame);
		assertFalse(RCAppApplication.getInstance().isPlaingWhatsapp);
		assertOpensWhatsApp();
	}

	@Test
	public void withoutAClipTheNumberShowsAndWithoutWhatsAppAToastExplains() throws Exception {
		MainLayout main = (MainLayout) runSplash();
		RCAppApplication.getInstance().getRadioDetails().setAudio_whatsapp("");

		MainLayoutTest.tapMenu(main, R.id.smsFrame);
		assertTrue(ShadowToast.showedToast("Whatsapp: 5511999992000"));
		assertEquals("É preciso instalar o Whatsapp para utilizar este recurso.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app()).getNextStartedActivity());

		installWhatsApp();
		MainLayoutTest.tapMenu(main, R.id.smsFrame);
		assertOpensWhatsApp();
	}
}
