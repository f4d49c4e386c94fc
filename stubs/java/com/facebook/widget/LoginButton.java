/*
 * Stand-in for the Facebook SDK 3.x LoginButton (a sign-in service, not rebuilt here).
 * A click opens the active session for the stand-in user with the read permissions set, or
 * closes it when it is open; then the fetched user (null once logged out) reaches the
 * UserInfoChangedCallback.
 */
package com.facebook.widget;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphUser;

public class LoginButton extends Button {

	public interface UserInfoChangedCallback {
		void onUserInfoFetched(GraphUser user);
	}

	private List<String> readPermissions = new ArrayList<String>();
	private UserInfoChangedCallback userInfoChangedCallback;

	public LoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		showState();
	}

	public void setReadPermissions(List<String> permissions) {
		readPermissions = new ArrayList<String>(permissions);
	}

	public void setUserInfoChangedCallback(UserInfoChangedCallback callback) {
		userInfoChangedCallback = callback;
	}

	@Override
	public boolean performClick() {
		Session session = Session.getActiveSession();
		if (session.isOpened()) {
			session.closeAndClearTokenInformation();
		} else {
			// Opens the session at once, with no login activity or activity result as the SDK's
			// button uses.
			session.open(readPermissions);
		}
		showState();
		Request.executeMeRequestAsync(Session.getActiveSession(), new Request.GraphUserCallback() {
			public void onCompleted(GraphUser user, Response response) {
				if (userInfoChangedCallback != null) {
					userInfoChangedCallback.onUserInfoFetched(user);
				}
			}
		});
		return super.performClick();
	}

	private void showState() {
		setText(Session.getActiveSession().isOpened() ? "Log out" : "Log in with Facebook");
	}
}
