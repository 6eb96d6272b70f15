/* Stand-in for the old Facebook Android SDK's FacebookError (a sign-in service that can't be had here). */
package com.facebook.android;

public class FacebookError extends RuntimeException {

	public FacebookError(String message) {
		super(message);
	}
}
