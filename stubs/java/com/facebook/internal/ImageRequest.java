/*
 * Stand-in for the Facebook SDK 3.x ImageRequest (a sign-in service, not rebuilt here):
 * a profile-picture request of a given size; ImageDownloader answers it.
 */
package com.facebook.internal;

import java.net.URI;
import java.net.URISyntaxException;

import android.content.Context;

public class ImageRequest {

	public interface Callback {
		void onCompleted(ImageResponse response);
	}

	final URI imageUri;
	final Callback callback;

	private ImageRequest(Builder builder) {
		imageUri = builder.imageUri;
		callback = builder.callback;
	}

	public static URI getProfilePictureUrl(String userId, int width, int height) throws URISyntaxException {
		return new URI("https", "graph.facebook.com", "/" + userId + "/picture", "width=" + width + "&height=" + height, null);
	}

	public static class Builder {
		private final URI imageUri;
		private Callback callback;

		public Builder(Context context, URI imageUri) {
			this.imageUri = imageUri;
		}

		/**
		 * This and setCallerTag drop their argument, which the SDK's builder keeps.
		 */
		public Builder setAllowCachedRedirects(boolean allowCachedRedirects) {
			return this;
		}

		public Builder setCallerTag(Object callerTag) {
			return this;
		}

		public Builder setCallback(Callback callback) {
			this.callback = callback;
			return this;
		}

		public ImageRequest build() {
			return new ImageRequest(this);
		}
	}
}
