/*
 * Shows a page image with a Facebook login button and keeps the SDK session in step with this
 * fragment's lifecycle through a UiLifecycleHelper. The arguments must hold useImage, a drawable
 * id, and viewLogin, and the host must be an FBLoginActivity. Once a session opens, callback
 * fetches the user and saves the email under UserMail in the default preferences.
 */
package com.lorritix.iqschool.facebook;

import java.util.Arrays;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.facebook.widget.LoginButton;
import com.lorritix.iqschool.MyApplication;
import com.lorritix.iqschool.R;
import com.lorritix.iqschool.Utils;

public class FBLoginFragment extends Fragment {

	LoginButton login_button;
	boolean bool_loginbutton = false;
	/**
	 * Each lifecycle method forwards to it after super, which keeps the session state and the
	 * login result in step with the screen.
	 */
	private UiLifecycleHelper uiHelper;

	// Also used by screens that never attach this fragment: no activity or views here.
	public Session.StatusCallback callback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			// Only an opened session starts the request; closing or failed states are ignored.
			if (session.isOpened()) {
				Request.executeMeRequestAsync(session, new Request.GraphUserCallback() {
					@Override
					public void onCompleted(GraphUser user, Response response) {
						if (user != null && user.asMap().get("email") != null) {
							// Uses MyApplication's instance rather than an activity, so the write
							// doesn't depend on a screen still being alive.
							Utils.setStringSet(MyApplication.Instance(), "UserMail", user.asMap().get("email").toString());
						}
					}
				});
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		uiHelper = new UiLifecycleHelper(getActivity(), callback);
		uiHelper.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_fblogin, container, false);
		Bundle args = getArguments();
		ImageView img = (ImageView) view.findViewById(R.id.img_fblogin_page);
		img.setImageResource(args.getInt("useImage"));
		login_button = (LoginButton) view.findViewById(R.id.login_button);
		// Asks for read permissions only, email among them, so the request can return the address
		// that callback saves.
		login_button.setReadPermissions(Arrays.asList("email", "user_birthday"));
		login_button.setUserInfoChangedCallback(new LoginButton.UserInfoChangedCallback() {
			@Override
			public void onUserInfoFetched(GraphUser user) {
				// Once the user's info arrives on an open session, the host's next button is set
				// with false; the cast fails unless the host is an FBLoginActivity.
				if (user != null && Session.getActiveSession().isOpened()) {
					((FBLoginActivity) getActivity()).showBtnNext(false);
				}
			}
		});
		// When viewLogin is false the button is hidden and only the image remains.
		if (!args.getBoolean("viewLogin")) {
			login_button.setVisibility(View.GONE);
		}
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		uiHelper.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		uiHelper.onPause();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		uiHelper.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		uiHelper.onDestroy();
	}
}
