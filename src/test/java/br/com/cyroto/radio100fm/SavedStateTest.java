/*
 * Checks that radio and listener details outlive an application restart simulated by calling
 * onCreate again: the radio comes back as a new object with the same content, the saved listener
 * keeps email and login, and the player intent carries the radio as JSON under RadioObj.
 */
package br.com.cyroto.radio100fm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import org.junit.Test;

import br.com.cyroto.rcappmundo.base.RCAppApplication;
import br.com.cyroto.rcappmundo.base.models.Radio;
import br.com.cyroto.rcappmundo.base.models.User;

public class SavedStateTest extends AppHarness {

	@Test
	public void radioAndListenerDetailsSurviveARestart() throws Exception {
		runSplash();
		RCAppApplication application = RCAppApplication.getInstance();
		Radio before = application.getRadioDetails();
		User user = application.getUserDetails();
		user.setId_ouvinte("7");
		user.setEmail("ana@example.com");
		user.setLogged(true);
		application.saveUserDetails();

		// onCreate reloads stored state, so saveUserDetails must run before it.
		application.onCreate();

		Radio radio = application.getRadioDetails();
		assertNotSame(before, radio);
		assertEquals("Rádio 100 FM", radio.getNomeFantasia());
		assertEquals(before.getProgramacao().size(), radio.getProgramacao().size());
		assertEquals("ana@example.com", application.getUserDetails().getEmail());
		assertTrue(application.getUserDetails().isLogged());
		Radio forPlayer = new Gson().fromJson(application.getPlayerIntent().getStringExtra("RadioObj"), Radio.class);
		assertEquals("https://radio-services.example/stream", forPlayer.getStreaming());
	}
}
