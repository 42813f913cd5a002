/*
 * Robolectric tests of the schedule screen and favourites: today's shows, marking and unmarking
 * favourites for a logged listener, the favourites tab, favourites already stored on the server,
 * the login prompt for anonymous listeners, the empty-day message and Downloader.doFavShow. logIn
 * signs up a fresh listener, openSchedule switches to the schedule tab, and row builds a row view
 * to click.
 */
package br.com.cyroto.radio100fm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import br.com.cyroto.rcappmundo.base.RCAppApplication;
import br.com.cyroto.rcappmundo.base.adapter.ScheduleAdapter;
import br.com.cyroto.rcappmundo.base.models.Schedule;
import br.com.cyroto.rcappmundo.base.models.User;
import br.com.cyroto.rcappmundo.base.webservice.Downloader;

public class ScheduleTest extends AppHarness {

	/**
	 * Computed once when the class loads, in the dd/MM/yyyy form shown in txtData and returned by
	 * each Schedule's getData.
	 */
	static final String TODAY = new SimpleDateFormat("dd/MM/yyyy").format(new Date());

	/** Signs a new listener up on the server and keeps them as the app's logged user. */
	static User logIn() {
		// nanoTime makes the address unique per call, so a repeated sign-up never meets an
		// existing account.
		String email = "ouvinte" + System.nanoTime() + "@example.com";
		User user = RCAppApplication.getInstance().getUserDetails();
		user.setId_ouvinte(Downloader.sendNovoCadastro("Ouvinte", email, "segredo1"));
		user.setEmail(email);
		user.setLogged(true);
		return user;
	}

	static ListView openSchedule(MainLayout main) {
		MainLayoutTest.tapMenu(main, R.id.scheduleFrame);
		return main.findViewById(R.id.schedule_listview);
	}

	static View row(ListView list, int position) {
		// Asks the adapter for a new view with no recycled one, so a row can be clicked without
		// the ListView laying it out.
		return list.getAdapter().getView(position, null, list);
	}

	@Test
	public void scheduleShowsTodaysShowsAndKeepsAListenersFavourites() throws Exception {
		MainLayout main = (MainLayout) runSplash();
		logIn();
		ListView list = openSchedule(main);

		assertEquals(TODAY, ((TextView) main.findViewById(R.id.txtData)).getText().toString());
		assertEquals(View.VISIBLE, main.findViewById(R.id.fake_tabbar).getVisibility());
		ScheduleAdapter shows = (ScheduleAdapter) list.getAdapter();
		assertTrue(shows.getCount() > 0);
		for (int i = 0; i < shows.getCount(); i++) {
			// Date.getDay counts Sunday as 0, and every listed show must fall on today's weekday
			// and date.
			assertEquals(new Date().getDay(), shows.getItem(i).getDiaSemana());
			assertEquals(TODAY, shows.getItem(i).getData());
		}

		Schedule first = shows.getItem(0);
		row(list, 0).findViewById(R.id.fav).performClick();
		assertTrue(first.isFavoritado());

		row(list, 0).findViewById(R.id.share).performClick();
		Intent share = shadowOf(app()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Estou ouvindo " + first.getNomePrograma() + " na Rádio 100 FM", share.getStringExtra(Intent.EXTRA_TEXT));

		// The favourites tab swaps in a new adapter holding only the show just marked; unmarking
		// it there removes it from that same adapter at once.
		main.findViewById(R.id.btn_favoritos).performClick();
		ScheduleAdapter favourites = (ScheduleAdapter) list.getAdapter();
		assertEquals(1, favourites.getCount());
		assertEquals(first.getId(), favourites.getItem(0).getId());
		row(list, 0).findViewById(R.id.fav).performClick();
		assertEquals(0, favourites.getCount());

		main.findViewById(R.id.btn_programacao).performClick();
		assertFalse(((ScheduleAdapter) list.getAdapter()).getItem(0).isFavoritado());
	}

	@Test
	public void favouritesDownloadedForAListenerAreMarkedWhenTheScheduleOpens() throws Exception {
		MainLayout main = (MainLayout) runSplash();
		User user = logIn();
		Schedule today = null;
		for (Schedule show : RCAppApplication.getInstance().getRadioDetails().getProgramacao()) {
			// Keeps the last of today's shows; the test needs at least one, or today stays null.
			if (show.getDiaSemana() == new Date().getDay()) {
				today = show;
			}
		}
		// The favourite is stored on the server before the schedule opens, so the marks checked
		// below come from the download.
		assertTrue(Downloader.novoFavoritar(user.getId_ouvinte(), String.valueOf(today.getId()), true));

		ScheduleAdapter shows = (ScheduleAdapter) openSchedule(main).getAdapter();
		for (int i = 0; i < shows.getCount(); i++) {
			assertEquals(shows.getItem(i).getId() == today.getId(), shows.getItem(i).isFavoritado());
		}
	}

	@Test
	public void withoutALoginTheHeartOpensTheLoginScreenAndTabsStayHidden() throws Exception {
		MainLayout main = (MainLayout) runSplash();
		ListView list = openSchedule(main);

		// Without a logged listener the tab bar is invisible, and the heart starts the login
		// activity instead of marking the show.
		assertEquals(View.INVISIBLE, main.findViewById(R.id.fake_tabbar).getVisibility());
		row(list, 0).findViewById(R.id.fav).performClick();
		assertEquals(NewLoginActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
		assertFalse(((ScheduleAdapter) list.getAdapter()).getItem(0).isFavoritado());
	}

	@Test
	public void aDayWithoutShowsShowsTheEmptyMessage() throws Exception {
		MainLayout main = (MainLayout) runSplash();
		ArrayList<Schedule> otherDays = new ArrayList<>();
		for (Schedule show : RCAppApplication.getInstance().getRadioDetails().getProgramacao()) {
			if (show.getDiaSemana() != new Date().getDay()) {
				otherDays.add(show);
			}
		}
		// Only today's shows are removed, so today's schedule has no rows and the empty message
		// shows.
		RCAppApplication.getInstance().getRadioDetails().setProgramacao(otherDays);

		assertNotNull(openSchedule(main));
		assertEquals(View.VISIBLE, main.findViewById(R.id.emptyList).getVisibility());
	}

	@Test
	public void devicesFavouriteShowsByIdOrByTheirDetailsForAnAutomaticSchedule() {
		Schedule show = new Schedule();
		show.setNomePrograma("Acorda 100");
		show.setDiaSemana(1);
		show.setHoraInicio("06:00");
		show.setHoraFinal("10:00");

		// With a fixed schedule the show is found by id, so 2 can be marked and unmarked while 999
		// is refused; with the automatic schedule id 0 is accepted and the show's name, weekday
		// and hours are what matter.
		RCAppApplication.getInstance().getRadioDetails().setProgramacaoAutomatica(false);
		assertTrue(Downloader.doFavShow(2, true, show));
		assertTrue(Downloader.doFavShow(2, false, show));
		assertFalse(Downloader.doFavShow(999, true, show));

		RCAppApplication.getInstance().getRadioDetails().setProgramacaoAutomatica(true);
		assertTrue(Downloader.doFavShow(0, true, show));
	}
}
