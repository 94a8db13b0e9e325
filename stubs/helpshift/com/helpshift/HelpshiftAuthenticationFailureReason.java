// Stand-in for the Helpshift SDK: why the support service rejected the user's identity (the email
// an anonymous user gives when contacting support).
package com.helpshift;

public enum HelpshiftAuthenticationFailureReason {
	IDENTITY_NOT_PROVIDED,
	INVALID_IDENTITY
}
