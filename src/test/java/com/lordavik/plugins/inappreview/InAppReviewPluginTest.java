/*
 * Checks that requestReview, once the host's pending work has run, shows a dialog built on the
 * host's game activity.
 */
package com.lordavik.plugins.inappreview;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ContextWrapper;

import com.syvora.game.ScriptHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class InAppReviewPluginTest {
	@Test
	public void requestReviewLaunchesTheReviewFlowOverTheGame() throws Exception {
		ScriptHost host = new ScriptHost();
		InAppReviewPlugin plugin = host.plugin("InAppReviewPlugin");

		plugin.requestReview();
		host.idle();

		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The dialog's context wraps the activity, so its base context is compared to the activity
		// by identity.
		assertSame(host.activity(), ((ContextWrapper) dialog.getContext()).getBaseContext());
	}
}
