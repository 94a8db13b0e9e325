package com.lordavik.plugins.helpshift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;

import com.syvora.game.ScriptHost;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HelpshiftPluginTest {
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private ScriptHost host;

	@Before
	public void installHelpshift() throws Exception {
		host = new ScriptHost(new PrintStream(out, true));
		run("HelpshiftPlugin.install(\"app_1\", \"game.helpshift.com\", false, true)");
	}

	private String run(String... lines) {
		out.reset();
		assertEquals(0, host.run(Arrays.asList(lines)));
		return out.toString();
	}

	@Test
	public void showFaqsBuildsTheScreenFromContactUsMetadataAndCifs() {
		run("HelpshiftPlugin.showFAQs(\"always\", {\"level\": 12}, {\"vip\": \"yes\"})");
		AlertDialog faqs = (AlertDialog) ShadowDialog.getLatestDialog();
		String text = String.valueOf(((ShadowAlertDialog) shadowOf(faqs)).getMessage());
		assertTrue(text, text.contains("level = 12") && text.contains("vip = yes"));
		assertEquals(View.VISIBLE, faqs.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());

		run("click \"Close\"", "HelpshiftPlugin.showFAQs(\"never\", {}, {})");
		faqs = (AlertDialog) ShadowDialog.getLatestDialog();
		assertFalse(String.valueOf(((ShadowAlertDialog) shadowOf(faqs)).getMessage()).contains("Custom"));
		assertEquals(View.GONE, faqs.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
	}

	@Test
	public void unreadMessageCountComesFromTheMessageStore() {
		assertTrue(run("HelpshiftPlugin.requestUnreadMessageCount(true)")
				.contains("signal HelpshiftPlugin.unread_message_count(0)"));
		String output = run("HelpshiftPlugin.showFAQs(\"always\", {}, {})", "click \"Contact Us\"",
				"enter \"Email\" \"cat@example.com\"", "enter \"Message\" \"Lost my coins\"", "click \"Send\"",
				"HelpshiftPlugin.requestUnreadMessageCount(true)");
		assertTrue(output, output.contains("signal HelpshiftPlugin.unread_message_count(1)"));
	}

	@Test
	public void rejectedIdentityReachesGodotAsAuthFailure() {
		String output = run("HelpshiftPlugin.showFAQs(\"always\", {}, {})", "click \"Contact Us\"",
				"enter \"Email\" \"cat-at-example\"", "enter \"Message\" \"Lost my coins\"", "click \"Send\"",
				"HelpshiftPlugin.requestUnreadMessageCount(true)");
		assertTrue(output, output.contains("signal HelpshiftPlugin.auth_failure(\"INVALID_IDENTITY\")"));
		assertTrue(output, output.contains("signal HelpshiftPlugin.unread_message_count(0)"));
	}
}
