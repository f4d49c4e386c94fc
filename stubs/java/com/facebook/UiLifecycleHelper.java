/*
 * Stand-in for the Facebook SDK 3.x UiLifecycleHelper (a sign-in service, not rebuilt here).
 * It registers the screen's StatusCallback on the active session while the screen lives, and
 * hands the result of a tracked share dialog to the dialog callback.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.widget.FacebookDialog;

public class UiLifecycleHelper {

	private final Session.StatusCallback callback;
	private FacebookDialog.PendingCall pendingCall;

	public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
		this.callback = callback;
	}

	public void onCreate(Bundle savedInstanceState) {
		Session.getActiveSession().addCallback(callback);
	}

	public void onResume() {
		Session.getActiveSession().addCallback(callback);
	}

	public void onPause() {
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		onActivityResult(requestCode, resultCode, data, null);
	}

	/**
	 * Calls only onComplete, never onError as the SDK does for a failed dialog, and does not pass
	 * the result on to the session as the SDK does.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data, FacebookDialog.Callback dialogCallback) {
		if (pendingCall != null && pendingCall.getRequestCode() == requestCode) {
			FacebookDialog.PendingCall call = pendingCall;
			pendingCall = null;
			if (dialogCallback != null) {
				dialogCallback.onComplete(call, FacebookDialog.resultBundle(resultCode));
			}
		}
	}

	public void onDestroy() {
		Session.getActiveSession().removeCallback(callback);
	}

	public void trackPendingDialogCall(FacebookDialog.PendingCall pendingCall) {
		this.pendingCall = pendingCall;
	}
}
