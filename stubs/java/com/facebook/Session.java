/*
 * Stand-in for the Facebook Android SDK 3 (a sign-in service, not rebuilt here): only the members
 * this app calls. A sign-in opens the session for the account given in the system property
 * facebook.account (its Graph "me" object as JSON); without one, the login fails.
 */
package com.facebook;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class Session {

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	/** The system property that holds the account to sign in. */
	private static final String ACCOUNT = "facebook.account";

	private static Session activeSession;

	private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
	private SessionState state = SessionState.CREATED;
	/** The signed-in account's "me" object, as JSON. */
	String account;

	public Session(Context context) {
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	/** As with the SDK's UiLifecycleHelper, the screens' callbacks follow the new active session. */
	public static void setActiveSession(Session session) {
		if (activeSession != null && session != null && session != activeSession) {
			for (StatusCallback callback : activeSession.callbacks) {
				session.addCallback(callback);
			}
			activeSession.callbacks.clear();
		}
		activeSession = session;
	}

	/** The active session, made and set first when there is none. */
	static Session activeOrNew(Context context) {
		if (activeSession == null) {
			setActiveSession(new Session(context));
		}
		return activeSession;
	}

	/**
	 * A sign-in attempt: opens the active session (a new one when it was closed) for the given
	 * account; without an account, the active session reports a failed login.
	 */
	public static void logIn(Context context) {
		Session session = activeOrNew(context);
		String account = System.getProperty(ACCOUNT);
		if (account == null) {
			session.changeState(SessionState.CLOSED_LOGIN_FAILED, new Exception("No Facebook account to sign in"));
			return;
		}
		if (session.isClosed()) {
			session = new Session(context);
			setActiveSession(session);
		}
		session.account = account;
		session.changeState(SessionState.OPENED, null);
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
		account = null;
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
