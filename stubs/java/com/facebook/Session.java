/*
 * Stand-in for the Facebook Android SDK 3 (a sign-in service, not rebuilt here): only the members
 * this app calls. A session is created, fails to log in or is closed; it never opens.
 */
package com.facebook;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class Session {

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	private static Session activeSession;

	private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
	private SessionState state = SessionState.CREATED;

	public Session(Context context) {
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	public static void setActiveSession(Session session) {
		activeSession = session;
	}

	/** The active session, made and set first when there is none. */
	static Session activeOrNew(Context context) {
		if (activeSession == null) {
			setActiveSession(new Session(context));
		}
		return activeSession;
	}

	/** What a sign-in attempt comes to here: the active session reports a failed login. */
	public static void failLogin(Context context) {
		activeOrNew(context).changeState(SessionState.CLOSED_LOGIN_FAILED,
				new Exception("Facebook sign-in is not available"));
	}

	public SessionState getState() {
		return state;
	}

	public boolean isOpened() {
		return state.isOpened();
	}

	public boolean isClosed() {
		return state.isClosed();
	}

	public void closeAndClearTokenInformation() {
		changeState(SessionState.CLOSED, null);
	}

	void addCallback(StatusCallback callback) {
		if (!callbacks.contains(callback)) {
			callbacks.add(callback);
		}
	}

	void removeCallback(StatusCallback callback) {
		callbacks.remove(callback);
	}

	void changeState(SessionState newState, Exception exception) {
		state = newState;
		for (StatusCallback callback : new ArrayList<StatusCallback>(callbacks)) {
			callback.call(this, newState, exception);
		}
	}
}
