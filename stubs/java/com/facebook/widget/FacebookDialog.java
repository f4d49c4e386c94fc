/*
 * Stand-in for the Facebook SDK 3.x FacebookDialog share dialog (a sign-in service, not rebuilt
 * here). present() hands the post to the system share sheet for a result; the result comes back
 * through UiLifecycleHelper as a completed dialog whose gesture is "post", or "cancel" when the
 * sheet was left without sharing.
 */
package com.facebook.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class FacebookDialog {

	public static final int REQUEST_CODE = 0xface;
	private static final String DID_COMPLETE = "com.facebook.platform.extra.DID_COMPLETE";
	private static final String COMPLETION_GESTURE = "com.facebook.platform.extra.COMPLETION_GESTURE";

	public interface Callback {
		void onError(PendingCall pendingCall, Exception error, Bundle data);

		void onComplete(PendingCall pendingCall, Bundle data);
	}

	public static class PendingCall {
		private final int requestCode;

		PendingCall(int requestCode) {
			this.requestCode = requestCode;
		}

		public int getRequestCode() {
			return requestCode;
		}
	}

	public static class ShareDialogBuilder {
		private final Activity activity;
		private String name, description, picture;

		public ShareDialogBuilder(Activity activity) {
			this.activity = activity;
		}

		public ShareDialogBuilder setName(String name) {
			this.name = name;
			return this;
		}

		public ShareDialogBuilder setDescription(String description) {
			this.description = description;
			return this;
		}

		public ShareDialogBuilder setPicture(String picture) {
			this.picture = picture;
			return this;
		}

		public FacebookDialog build() {
			Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain")
					.putExtra(Intent.EXTRA_SUBJECT, name)
					.putExtra(Intent.EXTRA_TEXT, description + "\n" + picture);
			return new FacebookDialog(activity, share);
		}
	}

	private final Activity activity;
	private final Intent share;

	private FacebookDialog(Activity activity, Intent share) {
		this.activity = activity;
		this.share = share;
	}

	public PendingCall present() {
		// Always presents through the system chooser, while the SDK's share dialog needs the
		// Facebook app, which canPresentShareDialog checks.
		activity.startActivityForResult(Intent.createChooser(share, null), REQUEST_CODE);
		return new PendingCall(REQUEST_CODE);
	}

	public static Bundle resultBundle(int resultCode) {
		Bundle data = new Bundle();
		data.putBoolean(DID_COMPLETE, true);
		data.putString(COMPLETION_GESTURE, resultCode == Activity.RESULT_OK ? "post" : "cancel");
		return data;
	}

	public static boolean getNativeDialogDidComplete(Bundle result) {
		return result.getBoolean(DID_COMPLETE);
	}

	public static String getNativeDialogCompletionGesture(Bundle result) {
		return result.getString(COMPLETION_GESTURE);
	}
}
