/*
 * Robolectric tests for AuthPlugin, run against the auth server started in setup. They check
 * initSdk's return codes, guest login and the login event it reports, and access tokens, both on
 * demand and through the scheduled refresh. They also check that the device id persists across
 * relaunches and that a saved login can expire. A relaunch replays the host's relaunch step and
 * asks the host for the plugin again, so later calls go to the new instance. Results are read as
 * JSON signal payloads.
 */
package com.lordavik.plugins.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.syvora.game.ScriptHost;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AuthPluginTest {
	private ScriptHost host;
	private AuthPlugin plugin;
	private String config;

	@Before
	public void start() throws Exception {
		host = new ScriptHost();
		plugin = host.plugin("AuthPlugin");
		// This plugin's config uses the snake_case keys base_url and secret.
		config = new JSONObject().put("base_url", StandInServer.start().baseUrl()).put("secret", "standin-auth-secret").toString();
	}

	private void relaunch() {
		host.play("relaunch");
		plugin = host.plugin("AuthPlugin");
	}

	private JSONObject loginAsGuest() throws Exception {
		assertEquals(0, plugin.initSdk(config));
		plugin.loginAsGuest();
		return new JSONObject(host.signals.first("AuthPlugin.login_result"));
	}

	@Test
	public void initSdkStartsTheSdkOnce() {
		assertEquals(0, plugin.initSdk(config));
		// A second initSdk returns 0 even with malformed JSON, so once the SDK has started, later
		// settings are not parsed.
		assertEquals(0, plugin.initSdk("{"));
		assertFalse(plugin.getDeviceId().isEmpty());
	}

	@Test
	public void initSdkRefusesBadSettings() throws Exception {
		// A base URL without a scheme gives 2 and an empty secret gives 3. Malformed JSON gives
		// 1002 and also emits login_error with that code. None of these failures blocks the good
		// init that follows.
		assertEquals(2, plugin.initSdk("{\"base_url\":\"127.0.0.1:18765\",\"secret\":\"standin-auth-secret\"}"));
		assertEquals(3, plugin.initSdk(new JSONObject(config).put("secret", "").toString()));
		assertEquals(1002, plugin.initSdk("{"));
		assertEquals(1002, new JSONObject(host.signals.first("AuthPlugin.login_error")).getInt("code"));
		assertEquals(0, plugin.initSdk(config));
	}

	@Test
	public void loginAsGuestGivesANewGuest() throws Exception {
		assertEquals(0, plugin.initSdk(config));
		assertFalse(plugin.isLoggedIn());
		// With no login, this profile getter returns an empty string.
		assertEquals("", plugin.getUserProfileJson());
		JSONObject result = loginAsGuest();
		assertTrue(result.getBoolean("is_new_user"));
		assertEquals("guest", result.getJSONObject("user_profile").getString("provider_id"));
		assertFalse(result.getJSONObject("user_profile").getString("user_id").isEmpty());
		assertTrue(plugin.isLoggedIn());
		assertEquals(result.getJSONObject("user_profile").toString(), plugin.getUserProfileJson());
	}

	@Test
	public void loginAsGuestReportsTheTimeItsStepsTook() throws Exception {
		loginAsGuest();
		// The login reports a lxauth_user_login event whose param must hold a total_duration below
		// 60 000.
		JSONObject param = ScriptHost.received("lxauth_user_login").getJSONObject("param");
		assertTrue(param.toString(), param.getDouble("total_duration") < 60_000);
	}

	@Test
	public void getAccessTokenNeedsALogin() throws Exception {
		assertEquals(0, plugin.initSdk(config));
		plugin.getAccessToken(false);
		// Without a login, the token request answers code 1002 through the same result signal.
		assertEquals(1002, new JSONObject(host.signals.first("AuthPlugin.access_token_result")).getInt("code"));
	}

	@Test
	public void getAccessTokenGivesTheTokenAndRefreshesOnDemand() throws Exception {
		loginAsGuest();
		plugin.getAccessToken(false);
		JSONObject saved = new JSONObject(host.signals.first("AuthPlugin.access_token_result"));
		plugin.getAccessToken(true);
		JSONObject refreshed = new JSONObject(host.signals.first("AuthPlugin.access_token_result"));
		assertEquals(0, refreshed.getInt("code"));
		assertTrue(saved.getString("token").startsWith("Bearer ey"));
		// Passing true forces a refresh, which answers code 0 with a token different from the
		// saved one.
		assertNotEquals(saved.getString("token"), refreshed.getString("token"));
	}

	@Test
	public void theTokenIsRefreshedBeforeItExpiresWhileTheUserIsOnAnotherScreen() throws Exception {
		loginAsGuest();
		plugin.getAccessToken(false);
		String token = new JSONObject(host.signals.first("AuthPlugin.access_token_result")).getString("token");
		Robolectric.buildActivity(Activity.class).setup();
		// Building another activity and then pausing and stopping the host's controller moves the
		// game off screen, so the refresh has to run in the background.
		host.controller.pause().stop();
		// The stand-in's access tokens last 2 hours; the refresh is due 5 minutes before that.
		host.waitFor(2 * 3600_000);
		// The extra second moves the clock past the two-hour mark, by which time the saved token
		// must already have been replaced.
		host.waitFor(1000);
		plugin.getAccessToken(false);
		assertNotEquals(token, new JSONObject(host.signals.first("AuthPlugin.access_token_result")).getString("token"));
	}

	@Test
	public void getDeviceIdStaysAcrossLaunches() {
		assertEquals(0, plugin.initSdk(config));
		String deviceId = plugin.getDeviceId();
		relaunch();
		assertEquals(0, plugin.initSdk(config));
		// The device id must survive a relaunch unchanged, so it is stored and not generated again
		// for each launch.
		assertEquals(deviceId, plugin.getDeviceId());
	}

	@Test
	public void isGuestLoginOnlyForAGuest() throws Exception {
		loginAsGuest();
		assertTrue(plugin.isGuestLogin());
		// A platform login through the other plugin replaces the guest session that this plugin
		// reports, so isGuestLogin turns false.
		host.play("account com.google alice@gmail.com", "LoginBridge.login(\"google\")", "click \"alice@gmail.com\"");
		host.signals.next("LoginBridge.login_success");
		assertTrue(plugin.isLoggedIn());
		assertFalse(plugin.isGuestLogin());
	}

	@Test
	public void loginExpiredWhenTheSavedLoginIsRefusedAtInit() throws Exception {
		loginAsGuest();
		relaunch();
		assertEquals(0, plugin.initSdk(config));
		// Initializing again after a relaunch makes the server refuse the saved guest login. The
		// plugin reports this with login_expired and then counts the user as logged out.
		host.signals.next("AuthPlugin.login_expired");
		assertFalse(plugin.isLoggedIn());
	}
}
