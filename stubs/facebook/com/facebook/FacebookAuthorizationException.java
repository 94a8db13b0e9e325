// Stand-in for the Facebook SDK's FacebookAuthorizationException: a login the user was not
// authorized for (the SDK drops the Facebook session on it).
package com.facebook;

public class FacebookAuthorizationException extends FacebookException {
	public FacebookAuthorizationException(String message) {
		super(message);
	}
}
