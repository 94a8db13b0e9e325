// Stand-in for the Helpshift SDK, the player support service, which cannot be reached here.
// install keeps the app id, domain and config (and refuses Android below API 24); showFAQs shows a
// plain help screen built from the config it gets (SupportScreens); the conversations live in the
// service's own message store (MessageStore), and requestUnreadMessageCount answers through the
// listener's "receivedUnreadMessageCount" event with the count of support messages the user has
// not read (fetch = false answers the count last fetched). A user's message needs a well-formed
// email as their identity, else the service reports the rejection to the listener's
// onUserAuthenticationFailure. With "enableLogging" it logs its work.
package com.helpshift;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONException;

public final class Helpshift {
	private static final String TAG = "Helpshift";
	private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");

	private static MessageStore store;
	private static String domain;
	private static Map<String, Object> installConfig;
	private static HelpshiftEventsListener listener;
	private static int fetchedUnread;

	private Helpshift() {
	}

	public static synchronized void install(Application application, String appId, String domain,
			Map<String, Object> config) throws UnsupportedOSVersionException {
		if (Build.VERSION.SDK_INT < 24) {
			throw new UnsupportedOSVersionException("Helpshift needs API 24, this is API " + Build.VERSION.SDK_INT);
		}
		Helpshift.domain = domain;
		installConfig = new HashMap<>(config);
		store = new MessageStore(application, appId);
		fetchedUnread = 0;
		log("installed app " + appId + " on " + domain + " with " + installConfig);
	}

	public static synchronized void setHelpshiftEventsListener(HelpshiftEventsListener eventsListener) {
		listener = eventsListener;
	}

	public static void showFAQs(Activity activity, Map<String, Object> config) {
		if (store == null) {
			Log.e(TAG, "showFAQs called before install");
			return;
		}
		activity.runOnUiThread(() -> SupportScreens.showFaqs(activity, domain, config));
	}

	public static void requestUnreadMessageCount(boolean fetch) {
		if (store == null) {
			Log.e(TAG, "requestUnreadMessageCount called before install");
			return;
		}
		if (fetch) {
			fetchedUnread = store.unreadCount();
		}
		Map<String, Object> data = new HashMap<>();
		data.put("count", fetchedUnread);
		data.put("fromCache", !fetch);
		log("unread message count " + data);
		HelpshiftEventsListener l = listener;
		if (l != null) {
			l.onEventOccurred("receivedUnreadMessageCount", data);
		}
	}

	static MessageStore store() {
		return store;
	}

	/**
	 * The service takes a message from the anonymous user only with a well-formed email as their
	 * identity, else it reports the rejection. A new conversation gets the service's
	 * acknowledgement, unread until the user opens the conversation.
	 */
	static void sendMessage(String email, String text, Map<String, Object> config) {
		if (email.isEmpty()) {
			authenticationFailed(HelpshiftAuthenticationFailureReason.IDENTITY_NOT_PROVIDED);
			return;
		}
		if (!EMAIL.matcher(email).matches()) {
			authenticationFailed(HelpshiftAuthenticationFailureReason.INVALID_IDENTITY);
			return;
		}
		try {
			boolean newConversation = store.messages().isEmpty();
			store.addUserMessage(email, text, config.get("customMetadata"), config.get("cifs"));
			log("message from " + email + " sent to " + domain);
			if (newConversation) {
				store.addSupportMessage("Your conversation with " + domain + " is open; we will answer here.");
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void authenticationFailed(HelpshiftAuthenticationFailureReason reason) {
		log("user identity rejected: " + reason);
		HelpshiftEventsListener l = listener;
		if (l != null) {
			l.onUserAuthenticationFailure(reason);
		}
	}

	static void log(String message) {
		if (installConfig != null && Boolean.TRUE.equals(installConfig.get("enableLogging"))) {
			Log.d(TAG, message);
		}
	}
}
