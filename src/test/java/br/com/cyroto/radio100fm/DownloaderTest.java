/*
 * Checks Downloader's now-playing text and its loader of radio data against the web service
 * replacement, using the app's own Radio once the splash has filled it.
 */
package br.com.cyroto.radio100fm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;

import java.io.File;

import br.com.cyroto.rcappmundo.base.RCAppApplication;
import br.com.cyroto.rcappmundo.base.db.ConBancoDeDados;
import br.com.cyroto.rcappmundo.base.models.Radio;
import br.com.cyroto.rcappmundo.base.webservice.Downloader;

public class DownloaderTest extends AppHarness {

	/** What an InformacoesRodape reported: the songs, then the programme. */
	static String[] footer(Activity activity, int whatToShow) {
		String[] shown = new String[2];
		new Downloader.InformacoesRodape(whatToShow) {
			@Override
			public void onUI(String musica, String radio) {
				// radio is stored before musica and the wait watches only shown[0], so both are
				// set by the time the wait ends.
				shown[1] = radio;
				shown[0] = musica;
			}
		}.run(activity);
		waitFor(() -> shown[0] != null);
		return shown;
	}

	@Test
	public void nowPlayingTextReadsTheRdsLinkAndFallsBackToTheScrollingText() throws Exception {
		Activity main = runSplash();
		Radio radio = RCAppApplication.getInstance().getRadioDetails();

		// 2 asks for the songs alone, leaving the programme empty; 0 asks for both.
		String[] songs = footer(main, 2);
		assertTrue(songs[0], songs[0].contains(" - ") && songs[0].contains("    Próx: "));
		assertEquals("", songs[1]);
		String[] both = footer(main, 0);
		assertTrue(both[0].contains("    Próx: "));
		assertEquals(Downloader.downloadProgramaAtual().getNomePrograma(), both[1]);

		// radio is the app's own object, so changing its RDS link steers the next footer; a host
		// that cannot resolve makes it fall back to the rotating text.
		radio.setLinkRDS("https://rds.invalid/agora");
		assertEquals(radio.getTextoRotativo(), footer(main, 2)[0]);
		// An answer without the songs.
		radio.setLinkRDS("https://radio-services.example/sem-musicas");
		assertEquals(radio.getTextoRotativo(), footer(main, 2)[0]);
		radio.setLinkRDS("");
		assertEquals(radio.getTextoRotativo(), Downloader.getInformacoesRDS(main));
	}

	@Test
	public void loaderStoresTheRadiosDataAndLogo() throws Exception {
		String path = app().getFilesDir().getPath();
		// An array so the listener lambda can set it.
		boolean[] done = {false};
		Downloader.DownloadDados loader = new Downloader.DownloadDados(app(), app().getString(R.string.idRadio), path);
		loader.registerListener(0, (l, data) -> done[0] = true);
		loader.startLoading();
		waitFor(() -> done[0]);

		// The stored date must be the one the replacement serves.
		assertEquals("2026-12-01 10:00:00", new ConBancoDeDados(app()).getDate());
		assertTrue(new File(path, "logo.jpg").length() > 0);
		assertTrue(new File(path, "logo_splash.png").length() > 0);
	}
}
