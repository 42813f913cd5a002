/*
 * Tests login and sign-up through the chat gate inside MainLayout and through the separate login
 * and sign-up screens, all against the web service replacement. Each test makes its own listener
 * with a nanoTime e-mail, so no two tests or runs ask for the same account. Facebook login is
 * steered through the facebook.account system property, which the test that sets it clears again.
 */
package br.com.cyroto.radio100fm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import br.com.cyroto.rcappmundo.base.RCAppApplication;
import br.com.cyroto.rcappmundo.base.models.User;
import br.com.cyroto.rcappmundo.base.webservice.Downloader;

public class LoginTest extends AppHarness {

	/** A listener the server knows, with the password "segredo1". */
	static String newListener() {
		// nanoTime makes the e-mail new on every call, so the sign-up does not meet an existing
		// account.
		String email = "ouvinte" + System.nanoTime() + "@example.com";
		assertNotNull(Downloader.sendNovoCadastro("Ouvinte", email, "segredo1"));
		return email;
	}

	static void fill(Activity screen, int field, String text) {
		((EditText) screen.findViewById(field)).setText(text);
	}

	static void submit(Activity screen, String email, String password) {
		fill(screen, R.id.ed_email, email);
		fill(screen, R.id.ed_pass, password);
		// The fields are filled before the click, which is when the form reads them.
		screen.findViewById(R.id.btn_login).performClick();
	}

	static void signUp(Activity form, String name, String email, String password, String confirmation) {
		fill(form, R.id.ed_nome, name);
		fill(form, R.id.ed_email, email);
		fill(form, R.id.ed_pass, password);
		fill(form, R.id.ed_confirmPass, confirmation);
		form.findViewById(R.id.btn_cadastrar).performClick();
	}

	@Test
	public void chatGateLogsAListenerInAndOpensTheChat() throws Exception {
		MainLayout main = (MainLayout) runSplash();
		String email = newListener();
		MainLayoutTest.tapMenu(main, R.id.chatFrame);
		// Logged out, the chat item shows the login gate in place of the chat.
		assertTrue(content(main) instanceof NewLoginFragment);

		submit(main, email, "segredo1");
		// The login answers on another thread, so the switch to the chat has to be waited for.
		waitFor(() -> content(main) instanceof ChatFragment);
		User user = RCAppApplication.getInstance().getUserDetails();
		assertTrue(user.isLogged());
		assertEquals(email, user.getEmail());

		// Logged, the chat item goes straight to the chat.
		MainLayoutTest.tapMenu(main, R.id.radioFrame);
		MainLayoutTest.tapMenu(main, R.id.chatFrame);
		assertTrue(content(main) instanceof ChatFragment);

		// Leaving the gate while the login runs keeps the login and crashes nothing.
		main.toggleDrawer();
		MainLayoutTest.tapRow(main, "LOGOUT");
		MainLayoutTest.tapMenu(main, R.id.chatFrame);
		// Watching starts just before the login that will finish after the gate is gone.
		List<Throwable> crashes = watchCrashes();
		submit(main, email, "segredo1");
		MainLayoutTest.tapMenu(main, R.id.radioFrame);
		waitFor(() -> RCAppApplication.getInstance().getUserDetails().isLogged());
		settle(500);
		assertEquals(List.of(), crashes);
		// The finished login does not bring the chat back over the radio screen.
		assertTrue(content(main) instanceof RadioFragment);
	}

	@Test
	public void chatGateLinksToSignUpTermsAndFacebook() throws Exception {
		MainLayout main = (MainLayout) runSplash();
		MainLayoutTest.tapMenu(main, R.id.chatFrame);

		main.findViewById(R.id.btn_cadastrar).performClick();
		// Only the started intents are checked; the screens themselves are not run.
		assertEquals(CadastrarActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.termos_uso).performClick();
		assertEquals("https://legal.example/terms/app.html", shadowOf(app()).getNextStartedActivity().getDataString());
	}

	@Test
	public void bothLoginFormsAskForEmailAndPasswordAndReportARefusedLogin() throws Exception {
		MainLayout main = (MainLayout) runSplash();
		MainLayoutTest.tapMenu(main, R.id.chatFrame);
		Activity screen = start(new Intent(app(), NewLoginActivity.class));
		String email = newListener();

		// The gate inside MainLayout and NewLoginActivity are held to the same messages.
		for (Activity form : new Activity[] {main, screen}) {
			submit(form, "", "segredo1");
			// The empty-field checks show their toast at once, before any request is made.
			assertEquals("Informe o e-mail.", ShadowToast.getTextOfLatestToast());
			submit(form, email, "");
			assertEquals("Informe sua senha.", ShadowToast.getTextOfLatestToast());
			submit(form, email, "errada");
			waitFor(() -> ShadowToast.showedToast("Não foi possível fazer o Login, tente novamente."));
			// Reset so the next form's wait cannot match this form's toast.
			ShadowToast.reset();
		}
		assertFalse(RCAppApplication.getInstance().getUserDetails().isLogged());
		// A refused login leaves the login screen open.
		assertFalse(screen.isFinishing());
	}

	@Test
	public void loginScreenSavesTheListenerAndCloses() throws Exception {
		MainLayout main = (MainLayout) runSplash();
		MainLayoutTest.tapRow(main, "LOGIN");
		// The LOGIN row only starts the login screen; follow runs it.
		Activity screen = follow();
		String email = newListener();

		screen.findViewById(R.id.btn_cadastrar).performClick();
		assertEquals(CadastrarActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
		submit(screen, email, "segredo1");
		waitFor(screen::isFinishing);
		// Reloading the user from storage shows the login was saved, not only held in memory.
		RCAppApplication.getInstance().restoreUserDetails();
		assertEquals(email, RCAppApplication.getInstance().getUserDetails().getEmail());
		assertTrue(RCAppApplication.getInstance().getUserDetails().isLogged());

		Activity again = start(new Intent(app(), NewLoginActivity.class));
		again.findViewById(R.id.btn_back).performClick();
		assertTrue(again.isFinishing());
	}

	@Test
	public void signUpSavesTheListenerAndOpensTheMainScreen() throws Exception {
		Activity form = start(new Intent(app(), CadastrarActivity.class));
		String email = "novo" + System.nanoTime() + "@example.com";
		signUp(form, "Maria", email, "segredo1", "segredo1");

		waitFor(form::isFinishing);
		Intent main = shadowOf(app()).getNextStartedActivity();
		assertEquals(MainLayout.class.getName(), main.getComponent().getClassName());
		// CLEAR_TOP must be among the flags; other flags may be set as well.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
		RCAppApplication.getInstance().restoreUserDetails();
		assertEquals(email, RCAppApplication.getInstance().getUserDetails().getEmail());
		// The new account must also work for a plain login afterwards.
		assertNotNull(Downloader.sendNovoLogin(email, "segredo1"));
	}

	@Test
	public void signUpChecksItsFieldsAndReportsARefusal() throws Exception {
		Activity form = start(new Intent(app(), CadastrarActivity.class));
		// Each row holds name, e-mail, password, confirmation and the expected toast; the last
		// uses an e-mail already signed up, so only the server can refuse it.
		String[][] cases = {
				{"", "ana@example.com", "segredo1", "segredo1", "Todos os campos são obrigatórios"},
				{"Ana", "ana@example.com", "curta", "curta", "A senha deve ter no mínimo 6 caracteres. Tente novamente."},
				{"Ana", "ana@example.com", "segredo1", "segredo2", "A confirmação da senha está errada. Tente novamente."},
				{"Ana", newListener(), "segredo1", "segredo1", "Não foi possível fazer o cadastro, tente novamente."}};
		for (String[] c : cases) {
			signUp(form, c[0], c[1], c[2], c[3]);
			// waitFor suits both kinds: the local checks show their toast at once, while the
			// server's refusal arrives later.
			waitFor(() -> c[4].equals(ShadowToast.getTextOfLatestToast()));
		}
		assertFalse(form.isFinishing());
		form.findViewById(R.id.btn_back).performClick();
		assertTrue(form.isFinishing());
	}

	@Test
	public void facebookSignsTheGivenAccountUpOnBothScreensAndFailsWithoutOne() throws Exception {
		MainLayout main = (MainLayout) runSplash();
		MainLayoutTest.tapRow(main, "LOGIN");
		Activity screen = follow();
		screen.findViewById(R.id.authButton).performClick();
		// With no account set in facebook.account, the Facebook login fails at once.
		assertEquals("Ocorreu um erro ao fazer login com facebook.", ShadowToast.getTextOfLatestToast());
		assertFalse(RCAppApplication.getInstance().getUserDetails().isLogged());

		String email = "social" + System.nanoTime() + "@example.com";
		try {
			System.setProperty("facebook.account",
					"{\"id\":\"7001\",\"name\":\"Joana Silva\",\"first_name\":\"Joana\",\"last_name\":\"Silva\",\"email\":\"" + email + "\"}");
			screen.findViewById(R.id.authButton).performClick();
			waitFor(screen::isFinishing);
			assertEquals(MainLayout.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
			// Runs the finished screen through the rest of its lifecycle before the user is
			// reloaded.
			leave(screen);
			RCAppApplication.getInstance().restoreUserDetails();
			User user = RCAppApplication.getInstance().getUserDetails();
			assertTrue(user.isLogged());
			assertEquals(email, user.getEmail());
			// Signing the same name and e-mail up again must give the id already stored, so a
			// repeated sign-up returns the existing listener.
			assertEquals(Downloader.sendSignup("Joana Silva", email, "", "", "", "{}"), user.getId_ouvinte());

			// After LOGOUT, an account without an e-mail signs in anew on the chat gate.
			main.toggleDrawer();
			MainLayoutTest.tapRow(main, "LOGOUT");
			String id = String.valueOf(System.nanoTime());
			// No e-mail this time, and an id that is new on every run.
			System.setProperty("facebook.account", "{\"id\":\"" + id + "\",\"name\":\"Rui Souza\",\"first_name\":\"Rui\",\"last_name\":\"Souza\"}");
			MainLayoutTest.tapMenu(main, R.id.chatFrame);
			main.findViewById(R.id.authButton).performClick();
			waitFor(() -> content(main) instanceof ChatFragment);
			// Without an e-mail the app builds one from the account id followed by the fixed
			// suffix checked here.
			assertEquals(id + "@facebook.com.br", RCAppApplication.getInstance().getUserDetails().getEmail());
			assertTrue(RCAppApplication.getInstance().getUserDetails().isLogged());
		} finally {
			// Cleared even when the test fails, since a system property outlives the test in the
			// JVM.
			System.clearProperty("facebook.account");
		}
	}
}
