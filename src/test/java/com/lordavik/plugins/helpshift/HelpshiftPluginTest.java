/*
 * Robolectric tests for the support plugin. Setup installs it with an app id and a domain, and
 * each test plays script lines that call its methods and then click and type in the dialogs it
 * opens. The FAQ screen is an AlertDialog whose message lists the fields passed in and whose
 * positive button is the contact option. The unread count and identity failures arrive as signals
 * in the play output.
 */
package com.lordavik.plugins.helpshift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;

import com.syvora.game.ScriptHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HelpshiftPluginTest {
	private ScriptHost host;

	@Before
	public void installHelpshift() throws Exception {
		host = new ScriptHost();
		host.play("HelpshiftPlugin.install(\"app_1\", \"game.helpshift.com\", false, true)");
	}

	@Test
	public void showFaqsBuildsTheScreenFromContactUsMetadataAndCifs() {
		// The first argument controls the contact button: "always" shows it, and "never" hides it
		// below.
		host.play("HelpshiftPlugin.showFAQs(\"always\", {\"level\": 12}, {\"vip\": \"yes\"})");
		AlertDialog faqs = (AlertDialog) ShadowDialog.getLatestDialog();
		String text = String.valueOf(((ShadowAlertDialog) shadowOf(faqs)).getMessage());
		assertTrue(text, text.contains("level = 12") && text.contains("vip = yes"));
		assertEquals(View.VISIBLE, faqs.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());

		host.play("click \"Close\"", "HelpshiftPlugin.showFAQs(\"never\", {}, {})");
		faqs = (AlertDialog) ShadowDialog.getLatestDialog();
		// "never" with empty dictionaries leaves no Custom section in the message.
		assertFalse(String.valueOf(((ShadowAlertDialog) shadowOf(faqs)).getMessage()).contains("Custom"));
		assertEquals(View.GONE, faqs.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
	}

	@Test
	public void unreadMessageCountComesFromTheMessageStore() {
		assertTrue(host.play("HelpshiftPlugin.requestUnreadMessageCount(true)")
				.contains("signal HelpshiftPlugin.unread_message_count(0)"));
		// Sending a message with a valid email adds one unread message to the store, raising the
		// count from 0 to 1.
		String output = host.play("HelpshiftPlugin.showFAQs(\"always\", {}, {})", "click \"Contact Us\"",
				"enter \"Email\" \"cat@example.com\"", "enter \"Message\" \"Lost my coins\"", "click \"Send\"",
				"HelpshiftPlugin.requestUnreadMessageCount(true)");
		assertTrue(output, output.contains("signal HelpshiftPlugin.unread_message_count(1)"));
	}

	@Test
	public void rejectedIdentityReachesGodotAsAuthFailure() {
		// An email with no @ is rejected as an identity, so the send reports INVALID_IDENTITY and
		// the count stays 0.
		String output = host.play("HelpshiftPlugin.showFAQs(\"always\", {}, {})", "click \"Contact Us\"",
				"enter \"Email\" \"cat-at-example\"", "enter \"Message\" \"Lost my coins\"", "click \"Send\"",
				"HelpshiftPlugin.requestUnreadMessageCount(true)");
		assertTrue(output, output.contains("signal HelpshiftPlugin.auth_failure(\"INVALID_IDENTITY\")"));
		assertTrue(output, output.contains("signal HelpshiftPlugin.unread_message_count(0)"));
	}
}
