// Stand-in for the Helpshift SDK: receives the support service's events (such as
// "receivedUnreadMessageCount" with its "count") and its rejections of the user's identity.
package com.helpshift;

import java.util.Map;

public interface HelpshiftEventsListener {
	void onEventOccurred(String eventName, Map<String, Object> data);

	void onUserAuthenticationFailure(HelpshiftAuthenticationFailureReason reason);
}
