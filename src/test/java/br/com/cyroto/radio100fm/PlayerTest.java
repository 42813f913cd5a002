/*
 * Robolectric tests of playback: the radio screen's toggle, the footer player on other screens,
 * the player service and its notification, and when the intro clip and the clip checked by
 * updateAudioWhats are fetched again. A tap queues a service intent, runService is called to run
 * it, and the result is read from sticky PlayerStatus events, IsPlaying or IsGone, rather than
 * from the media player. The intro clip plays only before the first stream start; after that, taps
 * start the stream directly.
 */
package br.com.cyroto.radio100fm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.net.ServerSocket;
import java.util.List;

import br.com.cyroto.rcappmundo.base.RCAppApplication;
import br.com.cyroto.rcappmundo.base.events.PlayerStatus;
import br.com.cyroto.rcappmundo.base.servico.PlayerService;
import br.com.cyroto.rcappmundo.base.webservice.Downloader;

public class PlayerTest extends AppHarness {

	@Test
	public void radioScreenPlaysTheIntroClipOnceBeforeTheStream() throws Exception {
		MainLayout main = (MainLayout) runSplash();
		RadioFragment radio = (RadioFragment) content(main);
		File clip = new File(Environment.getExternalStorageDirectory(), "rcapp100/audio_play.mp3");
		// Gives the clip's path a 1000 ms duration so the shadow media player can prepare and
		// finish it; the idleFor(1000) below lets it end.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));

		radio.btnPlayToggle.performClick();
		// While the clip plays the toggle is disabled and no service has been started yet.
		waitFor(() -> !radio.btnPlayToggle.isEnabled());
		assertTrue(clip.length() > 0);
		assertNull(shadowOf(app()).peekNextStartedService());
		idleFor(1000);
		// Once the clip has finished, the toggle is enabled again and the queued player service
		// start can run.
		assertTrue(radio.btnPlayToggle.isEnabled());
		runService();
		waitFor(() -> sticky(PlayerStatus.IsPlaying.class));

		radio.btnPlayToggle.performClick();
		runService();
		assertTrue(sticky(PlayerStatus.IsGone.class));
		assertFalse(radio.btnPlayToggle.isChecked());

		// Played once: the next tap goes straight to the stream.
		radio.btnPlayToggle.performClick();
		assertTrue(shadowOf(app()).getNextStartedService().getBooleanExtra("Play", false));

		// Leaving the radio screen while the clip downloads again crashes nothing.
		List<Throwable> crashes = watchCrashes();
		// Deleting the local clip forces a new download on the next tap, and switching to the
		// schedule while its dialog shows is what must not crash.
		clip.delete();
		radio.btnPlayToggle.performClick();
		MainLayoutTest.tapMenu(main, R.id.scheduleFrame);
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		// settle(300) leaves time for late callbacks to run before the crash list is checked.
		settle(300);
		assertEquals(List.of(), crashes);
	}

	@Test
	public void radioScreenShowsProgrammeLogoColourAndShares() throws Exception {
		MainLayout main = (MainLayout) runSplash();
		String onAir = Downloader.downloadProgramaAtual().getNomePrograma();
		TextView programme = main.findViewById(R.id.txtRadio);
		waitFor(() -> onAir.equals(programme.getText().toString()));
		assertEquals("Rádio 100 FM: a música que você gosta, o dia inteiro.", ((TextView) main.findViewById(R.id.txtMusica)).getText().toString());
		assertTrue(((ImageView) main.findViewById(R.id.ivLogo)).getDrawable() instanceof BitmapDrawable);
		assertTrue(main.findViewById(R.id.llPlayer).getBackground() instanceof BitmapDrawable);

		main.findViewById(R.id.btn_share).performClick();
		Intent share = shadowOf(app()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Estou ouvindo a Rádio 100 FM!", share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void playerServicePlaysTheStreamAndItsNotificationStopsIt() throws Exception {
		MainLayout main = (MainLayout) runSplash();
		RCAppApplication.getInstance().getRadioDetails().setAudio_play("");
		RadioFragment radio = (RadioFragment) content(main);

		radio.btnPlayToggle.performClick();
		PlayerService service = runService();
		waitFor(() -> sticky(PlayerStatus.IsPlaying.class));
		Notification notification = shadowOf(service).getLastForegroundNotification();
		assertEquals("Rádio 100 FM", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Parar", notification.actions[0].title);

		// Sending the notification's first action, titled Parar, stops playback, unchecks the
		// toggle and takes the service out of the foreground.
		notification.actions[0].actionIntent.send();
		waitFor(() -> !radio.btnPlayToggle.isChecked());
		assertTrue(sticky(PlayerStatus.IsGone.class));
		assertTrue(shadowOf(service).isForegroundStopped());

		// A second play while a slow stream has yet to answer fails: the player is gone, with no
		// notification left.
		try (ServerSocket slow = new ServerSocket(0)) {
			RCAppApplication.getInstance().getRadioDetails().setStreaming("http://localhost:" + slow.getLocalPort() + "/");
			// updatePlayerIntent rebuilds the player intent with the new streaming address before
			// it is copied below.
			RCAppApplication.getInstance().updatePlayerIntent();
			Intent play = new Intent(RCAppApplication.getInstance().getPlayerIntent()).putExtra("Play", true);
			// Two start commands with the same Play intent, start ids 2 and 3, model a second play
			// arriving while the first is still waiting for the stream.
			PlayerService again = createService(play).startCommand(0, 2).startCommand(0, 3).get();
			assertTrue(sticky(PlayerStatus.IsGone.class));
			assertTrue(shadowOf(again).isForegroundStopped());
		}
	}

	@Test
	public void footerPlayerTogglesTheServiceAndShowsTheProgramme() throws Exception {
		MainLayout main = (MainLayout) runSplash();
		MainLayoutTest.tapMenu(main, R.id.scheduleFrame);
		ToggleButton toggle = main.findViewById(R.id.btn_play);
		TextView programme = main.findViewById(R.id.small_player).findViewById(R.id.txtRadio);
		waitFor(() -> programme.getText().length() > 0);

		toggle.performClick();
		runService();
		waitFor(() -> sticky(PlayerStatus.IsPlaying.class));
		toggle.performClick();
		// peek leaves the stop intent queued so runService can still run it; its Play extra is
		// false.
		assertFalse(shadowOf(app()).peekNextStartedService().getBooleanExtra("Play", true));
		runService();
		assertTrue(sticky(PlayerStatus.IsGone.class));
		assertFalse(toggle.isChecked());
	}

	@Test
	public void aNewPlayerServiceTellsBothTogglesThePlayersState() throws Exception {
		MainLayout main = (MainLayout) runSplash();
		RadioFragment radio = (RadioFragment) content(main);
		radio.btnPlayToggle.setChecked(true);
		// A service created with no intent reports that nothing plays, which unchecks a toggle
		// that was checked by hand.
		createService(null);
		assertFalse(radio.btnPlayToggle.isChecked());

		MainLayoutTest.tapMenu(main, R.id.scheduleFrame);
		ToggleButton footer = main.findViewById(R.id.btn_play);
		footer.setChecked(true);
		createService(null);
		assertFalse(footer.isChecked());
	}

	@Test
	public void introAndWhatsAppClipsAreFetchedAgainOnlyForANewAddress() {
		RCAppApplication application = RCAppApplication.getInstance();
		// updateAudioPlay returns true only for a new address: the upper-case variant counts as
		// the same address and an empty one is refused, and updateAudioWhats refuses a repeat of
		// its last address.
		assertTrue(application.updateAudioPlay("https://radio-services.example/a.wav"));
		assertFalse(application.updateAudioPlay("https://radio-services.example/A.WAV"));
		assertFalse(application.updateAudioPlay(""));
		assertTrue(application.updateAudioWhats("https://radio-services.example/w.wav"));
		assertFalse(application.updateAudioWhats("https://radio-services.example/w.wav"));
	}
}
