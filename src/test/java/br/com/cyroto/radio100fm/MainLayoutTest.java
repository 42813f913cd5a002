/*
 * Robolectric tests of the main screen reached through the splash: the side drawer and its
 * back-press handling, the drawer rows and bottom menu that swap the content fragment or start
 * other activities, and how a logged-in listener changes the drawer. The static helpers rows,
 * tapRow and tapMenu read and drive the drawer list and the bottom menu, and the other screen
 * tests reuse them. Reading a started activity with getNextStartedActivity removes it from the
 * application's queue, so each check sees the intent of the tap just before it.
 */
package br.com.cyroto.radio100fm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;

import com.facebook.Session;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import br.com.cyroto.rcappmundo.base.RCAppApplication;
import br.com.cyroto.rcappmundo.base.adapter.DrawerAdapter;
import br.com.cyroto.rcappmundo.base.models.User;

public class MainLayoutTest extends AppHarness {

	@Test
	public void mainScreenTogglesDrawerOpensSessionsAndReportsLeaving() throws Exception {
		MainLayout main = (MainLayout) runSplash();
		assertTrue(content(main) instanceof RadioFragment);

		// One button both opens and closes the drawer, so three clicks leave it open for the back
		// press below.
		main.findViewById(R.id.btOpenDrawer).performClick();
		animate(main);
		assertTrue(main.isDrawerOpen());
		main.findViewById(R.id.btOpenDrawer).performClick();
		animate(main);
		assertFalse(main.isDrawerOpen());
		main.findViewById(R.id.btOpenDrawer).performClick();
		animate(main);
		// With the drawer open, back closes the drawer instead of finishing the activity, which is
		// why both isDrawerOpen and isFinishing are false afterwards.
		main.onBackPressed();
		animate(main);
		assertFalse(main.isDrawerOpen());
		assertFalse(main.isFinishing());

		LocationManager locations = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		// Location updates stop while the screen is paused and start again when it resumes.
		controllers.get(main).pause();
		// An empty listener list shows that pause unregistered every location listener; resume
		// must register them again before the simulated fix can reach the screen.
		assertEquals(List.of(), shadowOf(locations).getLocationUpdateListeners());
		controllers.get(main).resume();
		Location fix = new Location(locations.getBestProvider(new Criteria(), false));
		fix.setLatitude(-22.9);
		fix.setLongitude(-43.2);
		shadowOf(locations).simulateLocation(fix);
		waitFor(() -> logged("RCAppMundoDownload", "sessionOpened with ID"));

		// Leaving the screen is reported as a click named sair in the RCAppMundo log.
		leave(main);
		waitFor(() -> logged("RCAppMundo", "\"click\":\"sair\""));
	}

	@Test
	public void drawerRowsOpenTheirScreens() throws Exception {
		MainLayout main = (MainLayout) runSplash();
		// For a listener who is not logged in, the drawer lists the schedule and ends with LOGIN.
		assertEquals(List.of("ESTAÇÃO", "CHAT", "PROGRAMAÇÃO", "REDES SOCIAIS + INFO", "CRÉDITOS", "COMPARTILHAR", "SMS", "LOGIN"), rows(main));

		tapRow(main, "CHAT");
		assertTrue(content(main) instanceof NewLoginFragment);
		tapRow(main, "PROGRAMAÇÃO");
		assertTrue(content(main) instanceof ScheduleFragment);
		tapRow(main, "ESTAÇÃO");
		assertTrue(content(main) instanceof RadioFragment);

		tapRow(main, "REDES SOCIAIS + INFO");
		Intent info = shadowOf(app()).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), info.getComponent().getClassName());
		assertEquals("http://radioapp.example/ws/app/informacoes/info.php?app=100", info.getStringExtra("url"));
		assertEquals("Sobre a Rádio", info.getStringExtra("titulo"));
		tapRow(main, "CRÉDITOS");
		assertEquals("Créditos", shadowOf(app()).getNextStartedActivity().getStringExtra("titulo"));

		tapRow(main, "COMPARTILHAR");
		// The started intent wraps the real share intent in its EXTRA_INTENT, so the text is read
		// from the inner one.
		Intent share = shadowOf(app()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Estou ouvindo a Rádio 100 FM!", share.getStringExtra(Intent.EXTRA_TEXT));

		tapRow(main, "SMS");
		Intent sms = shadowOf(app()).getNextStartedActivity();
		assertEquals("sms:5511999991000", sms.getDataString());
		assertEquals("Alô 100 FM! ", sms.getStringExtra("sms_body"));

		tapRow(main, "LOGIN");
		assertEquals(NewLoginActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void drawerOffersLogoutToALoggedListenerAndHidesScheduleWithoutALink() throws Exception {
		// The user is marked logged before the main screen is started directly, without the
		// splash, so the drawer shows logout from its first build.
		User user = RCAppApplication.getInstance().getUserDetails();
		user.setLogged(true);
		user.setId_ouvinte("1");
		RCAppApplication.getInstance().getRadioDetails().setLinkAccess("");
		MainLayout main = (MainLayout) start(new Intent(app(), MainLayout.class));

		// PROGRAMAÇÃO is missing, the last row reads LOGOUT, and the bottom schedule frame is
		// hidden as well.
		assertEquals(List.of("ESTAÇÃO", "CHAT", "REDES SOCIAIS + INFO", "CRÉDITOS", "COMPARTILHAR", "SMS", "LOGOUT"), rows(main));
		assertEquals(View.GONE, main.findViewById(R.id.scheduleFrame).getVisibility());

		// Opening CHAT first moves the content away from the radio, so the RadioFragment check
		// after logout shows that logout returns to it.
		tapRow(main, "CHAT");
		tapRow(main, "LOGOUT");
		assertFalse(RCAppApplication.getInstance().getUserDetails().isLogged());
		assertTrue(Session.getActiveSession().isClosed());
		assertTrue(content(main) instanceof RadioFragment);
		assertEquals("Usuário desconectado", ShadowToast.getTextOfLatestToast());
		main.toggleDrawer();
		assertEquals("LOGIN", rows(main).get(rows(main).size() - 1));
	}

	@Test
	public void bottomMenuSwapsContentAndMovesTheHighlight() throws Exception {
		MainLayout main = (MainLayout) runSplash();
		// Each bottom frame holds its own menu_highlight, and only the selected frame's is
		// visible, starting with the radio.
		assertEquals(View.VISIBLE, main.findViewById(R.id.radioFrame).findViewById(R.id.menu_highlight).getVisibility());

		tapMenu(main, R.id.chatFrame);
		assertTrue(content(main) instanceof NewLoginFragment);
		assertEquals(View.VISIBLE, main.findViewById(R.id.chatFrame).findViewById(R.id.menu_highlight).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.radioFrame).findViewById(R.id.menu_highlight).getVisibility());

		tapMenu(main, R.id.scheduleFrame);
		assertTrue(content(main) instanceof ScheduleFragment);
		tapMenu(main, R.id.radioFrame);
		assertTrue(content(main) instanceof RadioFragment);
		assertEquals(View.GONE, main.findViewById(R.id.scheduleFrame).findViewById(R.id.menu_highlight).getVisibility());
	}

	/**
	 * Titles come back in adapter order, so an index in this list is the row position that tapRow
	 * clicks.
	 */
	static List<String> rows(MainLayout main) {
		ListView list = main.findViewById(R.id.list_slidermenu);
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			titles.add(((DrawerAdapter) list.getAdapter()).getItem(i).getTitle());
		}
		return titles;
	}

	static void tapRow(MainLayout main, String title) {
		ListView list = main.findViewById(R.id.list_slidermenu);
		// indexOf turns the title into its row position, so the title must be in the current list.
		shadowOf(list).performItemClick(rows(main).indexOf(title));
		idleFor(500);
	}

	/**
	 * Every bottom frame reuses the same menu_button id, so the button is looked up inside the
	 * given frame.
	 */
	static void tapMenu(Activity main, int frame) {
		main.findViewById(frame).findViewById(R.id.menu_button).performClick();
		idleFor(500);
	}
}
