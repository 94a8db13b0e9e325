/*
 * Drives UniKitPlugin's ad calls through a ScriptHost, which starts the app anew for each test,
 * and checks the signals the plugin sends back, along with the views and dialogs it leaves. Most
 * tests load a placement and use "wait 600" to let 600 ms of app time pass so the fill arrives,
 * then show the ad and read what play returned. Each play call returns only what its own lines
 * printed, so an assertion never sees signals from an earlier play.
 */
package com.lordavik.plugins.unikit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.drarania.unikit.module.AdModule;
import com.syvora.game.ScriptHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class UniKitPluginAdsTest {
	private ScriptHost host;

	@Before
	public void startTheGame() throws Exception {
		host = new ScriptHost();
	}

	@Test
	public void theKitStartsTheAdsAtLaunch() throws Exception {
		// AdModule's flag is already true before any script runs because the app's start
		// initializes the ads; the test then looks for ad_init_success among the signals recorded
		// from the start on.
		assertTrue(AdModule.isIsInitialized());
		host.signals.next("UniKitPlugin.ad_init_success");
	}

	@Test
	public void loadAdFillsThePlacementsOfTheConfigAndNoOther() {
		// Interstitial, rewarded and banner fill within the 600 ms wait, while popup is answered
		// with an ad_error; only the head of its text, up to the no-fill message, is matched.
		String output = host.play("UniKitPlugin.loadAd(\"interstitial\")", "UniKitPlugin.loadAd(\"rewarded\")",
				"UniKitPlugin.loadAd(\"banner\")", "UniKitPlugin.loadAd(\"popup\")", "wait 600");
		assertTrue(output, output.contains("signal UniKitPlugin.ad_loaded(\"interstitial\")"));
		assertTrue(output, output.contains("signal UniKitPlugin.ad_loaded(\"rewarded\")"));
		assertTrue(output, output.contains("signal UniKitPlugin.ad_loaded(\"banner\")"));
		assertTrue(output, output.contains("signal UniKitPlugin.ad_error(\"popup\", \"AdError{code=3, message=no fill"));
	}

	@Test
	public void createShowIdGivesANewIdEachCall() {
		UniKitPlugin plugin = host.plugin("UniKitPlugin");
		// The id must not be empty and must differ from the one the next call returns.
		String first = plugin.createShowId();
		assertFalse(first.isEmpty());
		assertNotEquals(first, plugin.createShowId());
	}

	@Test
	public void anAdIsReadyAndValidFromItsFillUntilItIsShown() {
		String ready = "UniKitPlugin.isAdReady(\"interstitial\", \"level_end\", \"s1\")";
		String valid = "UniKitPlugin.isAdValid(\"interstitial\", \"level_end\")";
		// Requiring "= false" and no "= true" means both the ready call and the valid call printed
		// false; the later checks swap the values and require both to be true.
		String before = host.play(ready, valid);
		assertTrue(before, before.contains("= false") && !before.contains("= true"));
		// After a fill both turn true; showing the ad with show id s1 consumes it, so both fall
		// back to false until the next loadAd.
		String loaded = host.play("UniKitPlugin.loadAd(\"interstitial\")", "wait 600", ready, valid);
		assertTrue(loaded, loaded.contains("= true") && !loaded.contains("= false"));
		String shown = host.play("UniKitPlugin.showAd(\"interstitial\", \"level_end\", \"s1\")", ready, valid);
		assertTrue(shown, shown.contains("= false") && !shown.contains("= true"));
	}

	@Test
	public void showAdShowsTheAdReportsItsImpressionAndClosesItWhenDismissed() {
		// The impression listener is registered before the load, so the impression sent at show
		// time reaches the game as an ad_impression signal with a JSON payload.
		host.play("UniKitPlugin.setAdImpressionListener()", "UniKitPlugin.loadAd(\"interstitial\")", "wait 600");
		String shown = host.play("UniKitPlugin.showAd(\"interstitial\", \"level_end\", \"s1\")");
		assertTrue(shown, shown.contains("signal UniKitPlugin.ad_shown(\"interstitial\")"));
		// Only the head of the payload is matched, up to ecpm 4.2, so later fields are not
		// checked; the escaped quotes are the ones the printed signal shows inside its string
		// argument.
		assertTrue(shown, shown.contains("signal UniKitPlugin.ad_impression(\"{\\\"placement_id\\\":\\\"interstitial\\\","
				+ "\\\"position\\\":\\\"level_end\\\",\\\"platform\\\":\\\"MAX\\\",\\\"ad_unit_id\\\":\\\"meowdoku_interstitial_01\\\","
				+ "\\\"ad_type\\\":\\\"INTERSTITIAL\\\",\\\"ecpm\\\":4.2"));
		// Closing is left to the user, so no ad_closed appears until the script clicks the view
		// showing "Close".
		assertFalse(shown, shown.contains("ad_closed"));
		assertTrue(host.play("click \"Close\"").contains("signal UniKitPlugin.ad_closed(\"interstitial\")"));
	}

	@Test
	public void noImpressionReachesTheGameBeforeSetAdImpressionListener() {
		String shown = host.play("UniKitPlugin.loadAd(\"interstitial\")", "wait 600",
				"UniKitPlugin.showAd(\"interstitial\", \"level_end\", \"s1\")");
		assertTrue(shown, shown.contains("signal UniKitPlugin.ad_shown(\"interstitial\")"));
		assertFalse(shown, shown.contains("ad_impression"));
	}

	@Test
	public void aRewardedAdRewardsOnlyWhenWatchedToTheEnd() {
		host.play("UniKitPlugin.loadAd(\"rewarded\")", "wait 600");
		// Closing 300 ms into the rewarded ad ends it without ad_rewarded, and the extra 1000 ms
		// wait shows that no reward arrives late.
		String early = host.play("UniKitPlugin.showAd(\"rewarded\", \"double_coins\", \"s1\")", "wait 300", "click \"Close\"",
				"wait 1000");
		assertTrue(early, early.contains("signal UniKitPlugin.ad_closed(\"rewarded\")"));
		assertFalse(early, early.contains("ad_rewarded"));
		// A new load is needed because the show consumed the first ad; after 1200 ms of viewing,
		// the reward must be printed before ad_closed, and the check also fails if ad_closed is
		// missing, since indexOf then returns -1.
		String watched = host.play("UniKitPlugin.loadAd(\"rewarded\")", "wait 600",
				"UniKitPlugin.showAd(\"rewarded\", \"double_coins\", \"s2\")", "wait 1200", "click \"Close\"");
		assertTrue(watched, watched.indexOf("signal UniKitPlugin.ad_rewarded(\"rewarded\")") >= 0
				&& watched.indexOf("signal UniKitPlugin.ad_rewarded(\"rewarded\")") < watched.indexOf("ad_closed"));
	}

	@Test
	public void showBannerPutsTheBannerInAContainerThatDestroyAdRemoves() {
		FrameLayout content = host.activity().findViewById(android.R.id.content);
		// The child count before the show marks the index where the banner's container is added to
		// the content view.
		int before = content.getChildCount();
		String shown = host.play("UniKitPlugin.loadAd(\"banner\")", "wait 600",
				"UniKitPlugin.showBanner(\"banner\", \"home\", true, 40, 150)");
		assertTrue(shown, shown.contains("signal UniKitPlugin.ad_shown(\"banner\")"));
		// With the arguments true, 40 and 150, the container sits bottom-centered with a bottom
		// margin of 40 and a height of 150, and it holds one child.
		FrameLayout container = (FrameLayout) content.getChildAt(before);
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) container.getLayoutParams();
		assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, params.gravity);
		assertEquals(40, params.bottomMargin);
		assertEquals(150, params.height);
		assertEquals(1, container.getChildCount());

		// destroyAd both detaches the container and empties it, so the content view's child count
		// returns to where it started.
		host.play("UniKitPlugin.destroyAd(\"banner\")");
		assertEquals(before, content.getChildCount());
		assertNull(container.getParent());
		assertEquals(0, container.getChildCount());
	}

	@Test
	public void openAdDebugViewListsThePlacementsAndTheirState() {
		host.play("UniKitPlugin.loadAd(\"rewarded\")", "wait 600", "UniKitPlugin.openAdDebugView()");
		// openAdDebugView shows an AlertDialog whose message lists placements with their platform,
		// ad unit and state; after loading only rewarded, its line reads ready and interstitial's
		// reads not loaded.
		AlertDialog debugger = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(debugger.isShowing());
		String text = String.valueOf(((ShadowAlertDialog) shadowOf(debugger)).getMessage());
		assertTrue(text, text.contains("interstitial · interstitial · MAX meowdoku_interstitial_01: not loaded"));
		assertTrue(text, text.contains("rewarded · rewarded · MAX meowdoku_rewarded_01: ready"));
	}
}
