// Stand-in for the Helpshift SDK: its help screens as plain dialogs over the activity. The FAQ
// screen is built from the config showFAQs gets: it lists the custom metadata and CIFs that go with
// a conversation, and offers "Contact Us" when "enableContactUs" is "always" (the other modes
// depend on FAQs the user has viewed or marked, which this plain screen has none of). "Contact Us"
// opens the conversation: it shows the messages so far (marking the support's read), asks for the
// user's email (their identity) and a message, and sends them to the service.
package com.helpshift;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

final class SupportScreens {
	private SupportScreens() {
	}

	static void showFaqs(Activity activity, String domain, Map<String, Object> config) {
		StringBuilder text = new StringBuilder("Frequently asked questions of ").append(domain).append('.');
		appendEntries(text, "Custom metadata", config.get("customMetadata"));
		appendEntries(text, "Custom issue fields", config.get("cifs"));
		AlertDialog.Builder builder = new AlertDialog.Builder(activity)
				.setTitle("Help Center")
				.setMessage(text)
				.setNegativeButton("Close", null);
		boolean contactUs = "always".equalsIgnoreCase(String.valueOf(config.get("enableContactUs")));
		if (contactUs) {
			builder.setPositiveButton("Contact Us", (d, w) -> showConversation(activity, config));
		}
		builder.show();
		Helpshift.log("FAQ screen shown" + (contactUs ? " with Contact Us: " : ": ") + text.toString().replace("\n", " | "));
	}

	static void showConversation(Activity activity, Map<String, Object> config) {
		MessageStore store = Helpshift.store();
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		StringBuilder transcript = new StringBuilder();
		for (JSONObject m : store.messages()) {
			transcript.append(m.optString("author")).append(": ").append(m.optString("text")).append('\n');
		}
		TextView messages = new TextView(activity);
		messages.setText(transcript);
		EditText email = new EditText(activity);
		email.setHint("Email");
		email.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		EditText message = new EditText(activity);
		message.setHint("Message");
		layout.addView(messages);
		layout.addView(email);
		layout.addView(message);
		try {
			store.markAllRead();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		new AlertDialog.Builder(activity)
				.setTitle("Contact Us")
				.setView(layout)
				.setPositiveButton("Send", (d, w) -> Helpshift.sendMessage(
						email.getText().toString().trim(), message.getText().toString(), config))
				.setNegativeButton("Cancel", null)
				.show();
	}

	private static void appendEntries(StringBuilder text, String title, Object entries) {
		if (!(entries instanceof Map)) {
			return;
		}
		text.append("\n\n").append(title).append(':');
		for (Map.Entry<?, ?> e : ((Map<?, ?>) entries).entrySet()) {
			text.append('\n').append(e.getKey()).append(" = ").append(e.getValue());
		}
	}
}
