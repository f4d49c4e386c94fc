/*
 * Stand-in for the Facebook SDK 3.x Session (a sign-in service, not rebuilt here).
 * The active session starts closed; the stand-in LoginButton opens it for the one stand-in user
 * (see Request) and closes it again. Status changes reach every registered StatusCallback; a request
 * for more read permissions is granted a moment later, as the SDK's permission dialog answers.
 */
package com.facebook;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class Session {

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static class NewPermissionsRequest {
		final List<String> permissions;

		public NewPermissionsRequest(Activity activity, List<String> permissions) {
			this.permissions = permissions;
		}
	}

	private static Session activeSession;

	private SessionState state = SessionState.CLOSED;
	private final List<String> permissions = new ArrayList<String>();
	private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();

	/**
	 * Never returns null here: the first call makes a closed session, whereas the SDK returns null
	 * until a session is set.
	 */
	public static synchronized Session getActiveSession() {
		if (activeSession == null) {
			activeSession = new Session();
		}
		return activeSession;
	}

	public boolean isOpened() {
		return state == SessionState.OPENED;
	}

	public List<String> getPermissions() {
		return new ArrayList<String>(permissions);
	}

	public void addCallback(StatusCallback callback) {
		if (callback != null && !callbacks.contains(callback)) {
			callbacks.add(callback);
		}
	}

	public void removeCallback(StatusCallback callback) {
		callbacks.remove(callback);
	}

	public void requestNewReadPermissions(final NewPermissionsRequest request) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				grant(request.permissions);
				// The state is reported unchanged, where the SDK reports OPENED_TOKEN_UPDATED once
				// new permissions are granted.
				changeState(state);
			}
		});
	}

	public void open(List<String> readPermissions) {
		grant(readPermissions);
		changeState(SessionState.OPENED);
	}

	public void closeAndClearTokenInformation() {
		permissions.clear();
		changeState(SessionState.CLOSED);
	}

	private void grant(List<String> requested) {
		for (String permission : requested) {
			if (!permissions.contains(permission)) {
				permissions.add(permission);
			}
		}
	}

	private void changeState(SessionState newState) {
		state = newState;
		for (StatusCallback callback : new ArrayList<StatusCallback>(callbacks)) {
			callback.call(this, newState, null);
		}
	}
}
