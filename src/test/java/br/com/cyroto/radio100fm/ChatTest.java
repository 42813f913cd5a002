/*
 * Exercises the chat against the web service replacement: after logging in, the test opens the
 * chat from MainLayout's menu, sends through the real field and button, and checks the adapter's
 * rows, while a second listener sends from outside the screen.
 */
package br.com.cyroto.radio100fm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import br.com.cyroto.rcappmundo.base.adapter.ChatAdapter;
import br.com.cyroto.rcappmundo.base.models.ChatMessage;
import br.com.cyroto.rcappmundo.base.models.User;
import br.com.cyroto.rcappmundo.base.webservice.Downloader;

public class ChatTest extends AppHarness {

	/**
	 * Fails unless the menu tap put a ChatFragment in the content slot.
	 */
	static ChatAdapter openChat(MainLayout main) {
		MainLayoutTest.tapMenu(main, R.id.chatFrame);
		assertTrue(content(main) instanceof ChatFragment);
		return (ChatAdapter) ((ListView) main.findViewById(R.id.list_view)).getAdapter();
	}

	static boolean shows(ChatAdapter chat, String text) {
		for (int i = 0; i < chat.getCount(); i++) {
			// Exact match on the text, so the nanoTime suffixes below keep a message from an
			// earlier test on the shared server from matching.
			if (text.equals(chat.getItem(i).getMessage())) {
				return true;
			}
		}
		return false;
	}

	static void send(MainLayout main, String text) {
		((EditText) main.findViewById(R.id.chat_message_field)).setText(text);
		main.findViewById(R.id.btn_chat_send).performClick();
	}

	@Test
	public void chatLoadsSendsAndRefreshesMessages() throws Exception {
		MainLayout main = (MainLayout) runSplash();
		ScheduleTest.logIn();
		ChatAdapter chat = openChat(main);
		waitFor(() -> shows(chat, "Bem-vindos ao chat da Rádio 100 FM!"));

		String mine = "Toca Aquarela, por favor! " + System.nanoTime();
		send(main, mine);
		waitFor(() -> shows(chat, mine));

		String other = "Bom dia a todos " + System.nanoTime();
		String otherEmail = LoginTest.newListener();
		// Sent directly through Downloader as another listener, so it can reach the list only by
		// way of the server.
		assertTrue(Downloader.sendChatMessage(null, chat, otherEmail, other));
		// Five seconds of main-looper time pass first, so anything the chat schedules within that
		// time comes due.
		idleFor(5000);
		waitFor(() -> shows(chat, other));

		ListView list = main.findViewById(R.id.list_view);
		for (int i = 0; i < chat.getCount(); i++) {
			// Each row is built fresh, with no view to recycle.
			ViewGroup row = (ViewGroup) chat.getView(i, null, list);
			boolean radio = chat.getItem(i).getType() == ChatMessage.MessageType.RADIO.ordinal();
			// The radio's messages sit on the left, the avatar first; the listeners' on the right.
			assertEquals(radio, row.getChildAt(0) instanceof ImageView);
			assertEquals(chat.getItem(i).getMessage(), ((TextView) row.findViewById(R.id.chat_message_baloon)).getText().toString());
			// Every row, the radio's or a listener's, must show an avatar drawable.
			assertNotNull(((ImageView) row.findViewById(R.id.chat_sender_pic)).getDrawable());
		}
	}

	@Test
	public void chatIgnoresAnEmptyMessageAndReportsAFailedSend() throws Exception {
		MainLayout main = (MainLayout) runSplash();
		User user = ScheduleTest.logIn();
		ChatAdapter chat = openChat(main);
		waitFor(() -> chat.getCount() > 0);
		int count = chat.getCount();

		// An empty message must add nothing; settle gives a send that started anyway time to show
		// up.
		send(main, "");
		settle(500);
		assertEquals(count, chat.getCount());

		// Changing the returned user's e-mail to one the server does not know makes the next send
		// be refused.
		user.setEmail("desconhecido@example.com");
		send(main, "Alguém aí?");
		waitFor(() -> ShadowToast.showedToast("Não foi possível enviar, tente novamente."));
		assertEquals(count, chat.getCount());
		// Even a refused send leaves the field empty.
		assertEquals("", ((EditText) main.findViewById(R.id.chat_message_field)).getText().toString());
		assertEquals(View.VISIBLE, main.findViewById(R.id.small_player).getVisibility());

		// Leaving the chat while a failing send runs crashes nothing.
		List<Throwable> crashes = watchCrashes();
		// Cleared so only this send's log line can end the wait below.
		ShadowLog.clear();
		send(main, "Ainda aí?");
		// Switches away while the send is still running.
		MainLayoutTest.tapMenu(main, R.id.radioFrame);
		waitFor(() -> logged("RCAppMundoChat", "Mensagem não enviada"));
		assertEquals(List.of(), crashes);
	}
}
