/*
 * Stand-in for the Facebook Android SDK 3 (a sign-in service, not rebuilt here): only the members
 * this app calls. The "me" request answers, on the main thread, with the open session's account;
 * on a session that isn't open, with an error and no user.
 */
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

import org.json.JSONException;
import org.json.JSONObject;

public class Request {

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	private final Session session;
	private final GraphUserCallback callback;

	private Request(Session session, GraphUserCallback callback) {
		this.session = session;
		this.callback = callback;
	}

	public static Request newMeRequest(Session session, GraphUserCallback callback) {
		return new Request(session, callback);
	}

	public void executeAsync() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				execute();
			}
		});
	}

	private void execute() {
		if (session == null || !session.isOpened()) {
			callback.onCompleted(null, new Response(null, new FacebookRequestError("The session is not open")));
			return;
		}
		try {
			Me me = new Me(new JSONObject(session.account));
			callback.onCompleted(me, new Response(me, null));
		} catch (JSONException e) {
			callback.onCompleted(null, new Response(null, new FacebookRequestError(e.getMessage())));
		}
	}

	/** The account's "me" object. */
	private static class Me implements GraphUser {
		private final JSONObject json;

		Me(JSONObject json) {
			this.json = json;
		}

		@Override
		public Object getProperty(String propertyName) {
			return json.opt(propertyName);
		}

		@Override
		public JSONObject getInnerJSONObject() {
			return json;
		}

		@Override
		public String getId() {
			return text("id");
		}

		@Override
		public String getName() {
			return text("name");
		}

		@Override
		public String getFirstName() {
			return text("first_name");
		}

		@Override
		public String getLastName() {
			return text("last_name");
		}

		private String text(String key) {
			Object value = getProperty(key);
			return value == null ? null : value.toString();
		}
	}
}
