/*
 * Stand-in for the Facebook SDK 3.x Request (a sign-in service, not rebuilt here).
 * The "me" request answers on the main thread with the one stand-in user while the session is
 * open, and with null while it is closed.
 */
package com.facebook;

import java.util.HashMap;
import java.util.Map;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

public class Request {

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	/** The stand-in user that every login opens the session for. */
	static final GraphUser STAND_IN_USER = new GraphUser() {
		public String getId() {
			return "100000000000001";
		}

		public String getName() {
			return "Stand-in User";
		}

		public String getBirthday() {
			return "01/02/2003";
		}

		public Map<String, Object> asMap() {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("id", getId());
			map.put("name", getName());
			map.put("birthday", getBirthday());
			map.put("email", "stand-in.user@example.com");
			return map;
		}
	};

	/**
	 * Returns nothing and never contacts the Graph API, unlike the SDK, which sends the request
	 * and returns its RequestAsyncTask.
	 */
	public static void executeMeRequestAsync(final Session session, final GraphUserCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				callback.onCompleted(session.isOpened() ? STAND_IN_USER : null, new Response());
			}
		});
	}
}
