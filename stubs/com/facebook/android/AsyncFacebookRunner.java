/*
 * Stand-in for the old Facebook Android SDK's AsyncFacebookRunner (a sign-in service that can't be
 * had here): answers request("me") off the main thread with the profile a test handed to
 * Facebook.signInForTest, or a FacebookError when nobody is signed in. No network.
 */
package com.facebook.android;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public class AsyncFacebookRunner {

	Facebook facebook;

	public AsyncFacebookRunner(Facebook facebook) {
		this.facebook = facebook;
	}

	public void request(final String graphPath, final RequestListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (Facebook.signedInProfile == null || facebook.getAccessToken() == null || !graphPath.equals("me")) {
					listener.onFacebookError(new FacebookError("Not signed in"), null);
				} else {
					listener.onComplete(Facebook.signedInProfile.toString(), null);
				}
			}
		}).start();
	}

	public interface RequestListener {
		void onComplete(String response, Object state);

		void onIOException(IOException e, Object state);

		void onFileNotFoundException(FileNotFoundException e, Object state);

		void onMalformedURLException(MalformedURLException e, Object state);

		void onFacebookError(FacebookError e, Object state);
	}
}
