/*
 * Robolectric tests that drive the LoginBridge plugin through a scripted host. Each test
 * initializes the plugin against the auth server started in setup. It then runs login, link,
 * linkOrLogin, unLink, token, reload, logout or delete calls and checks both the plugin's return
 * values and the signals it emits. The host is seeded with one account per platform before each
 * test. A platform sign-in finishes only when the test clicks that account on the picker screen,
 * and assertions read the payloads of the signals the host recorded.
 */
package com.drarania.godot.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.syvora.game.ScriptHost;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LoginPluginTest {
	private static final String ALICE = "alice@gmail.com";
	private static final String BOB = "Bob Stone";
	private ScriptHost host;
	private LoginPlugin bridge;
	private String config;

	@Before
	public void start() throws Exception {
		host = new ScriptHost();
		bridge = host.plugin("LoginBridge");
		// The config JSON gives the plugin the server's base URL and a shared secret; the server
		// is started again before each test.
		config = new JSONObject().put("baseUrl", StandInServer.start().baseUrl()).put("secret", "standin-auth-secret").toString();
		// Seeds the device with one account of each account type, and the picker screens later
		// offer these accounts by the same strings the tests click.
		host.play("account com.google " + ALICE, "account com.facebook.auth.login " + BOB);
	}

	/** Starts a sign-in of the platform and picks the account on its screen; gives the signal's JSON. */
	private JSONObject signIn(Runnable start, String account, String signal) throws Exception {
		start.run();
		// Runs the host's pending work so the account screen is showing before the click is
		// played.
		host.idle();
		host.play("click \"" + account + "\"");
		// Parses the payload the host recorded for the named signal, so signal must name one whose
		// payload is a JSON string.
		return new JSONObject(host.signals.first("LoginBridge." + signal));
	}

	private JSONObject login(String platform, String account) throws Exception {
		// Initialization must return 0 before any login; any other code fails the test at this
		// point.
		assertEquals(0, bridge.initialize(config));
		return signIn(() -> bridge.login(platform), account, "login_success");
	}

	private JSONObject loginAsGuest() throws Exception {
		assertEquals(0, bridge.initialize(config));
		bridge.loginAsGuest();
		return new JSONObject(host.signals.first("LoginBridge.login_success"));
	}

	private JSONObject error(String method) throws Exception {
		// Takes the next auth_error signal; its first argument names the failing method and its
		// second is the error JSON.
		Object[] args = host.signals.next("LoginBridge.auth_error");
		assertEquals(method, args[0]);
		return new JSONObject((String) args[1]);
	}

	@Test
	public void initializeStartsTheSdk() throws Exception {
		assertEquals("", bridge.getDeviceId());
		// Before initialization the device id is empty. An empty config makes initialize return 4
		// and also emit 4 in init_result.
		assertEquals(4, bridge.initialize(""));
		assertEquals(4, host.signals.next("LoginBridge.init_result")[0]);
		assertEquals(0, bridge.initialize(config));
		assertEquals(0, host.signals.next("LoginBridge.init_result")[0]);
		// A good initialization produces a device id 36 characters long.
		assertEquals(36, bridge.getDeviceId().length());
	}

	@Test
	public void loginWithGoogleSignsInThePickedAccount() throws Exception {
		assertEquals(0, bridge.initialize(config));
		assertFalse(bridge.isLoggedIn());
		// With no login, the profile getter returns the string "null", not an empty string.
		assertEquals("null", bridge.getUserProfileJson());
		JSONObject result = login("google", ALICE);
		assertTrue(result.getBoolean("isNewUser"));
		assertEquals("google", result.getJSONObject("userProfile").getString("providerId"));
		assertEquals(ALICE, result.getJSONObject("userProfile").getString("email"));
		assertTrue(bridge.isLoggedIn());
		JSONObject profile = result.getJSONObject("userProfile");
		// The profile in the login payload and the one the getter returns must serialize to the
		// same text.
		assertEquals(profile.toString(), new JSONObject(bridge.getUserProfileJson()).toString());
	}

	@Test
	public void loginWithFacebookAnswersOnce() throws Exception {
		assertEquals(0, bridge.initialize(config));
		assertEquals("", bridge.getCurrentProviderId());
		JSONObject result = login("facebook", BOB);
		assertEquals("facebook", result.getJSONObject("userProfile").getString("providerId"));
		assertEquals("facebook", bridge.getCurrentProviderId());
		// No second login_success may follow, so one picker click produces exactly one answer.
		host.signals.none("LoginBridge.login_success");
	}

	@Test
	public void cancelledLoginReportsUserCanceled() throws Exception {
		assertEquals(0, bridge.initialize(config));
		bridge.login("facebook");
		host.idle();
		host.play("click \"Cancel\"");
		// Clicking Cancel on the picker ends the login with error code 2002 and leaves the user
		// signed out.
		assertEquals(2002, error("login").getInt("code"));
		assertFalse(bridge.isLoggedIn());
	}

	@Test
	public void loginAsGuestSignsInAGuest() throws Exception {
		assertEquals(0, bridge.initialize(config));
		assertEquals("", bridge.formattedAccessToken());
		assertEquals("guest", loginAsGuest().getJSONObject("userProfile").getString("providerId"));
		// The formatted token is empty before login and a Bearer value after a guest login.
		assertTrue(bridge.formattedAccessToken().startsWith("Bearer ey"));
	}

	@Test
	public void linkAddsTheProvider() throws Exception {
		login("google", ALICE);
		JSONObject profile = signIn(() -> bridge.link("facebook"), BOB, "link_success");
		// Linking keeps the login platform as providerId, and afterwards the profile lists two
		// providers.
		assertEquals("google", profile.getString("providerId"));
		assertEquals(2, profile.getJSONArray("providers").length());
	}

	@Test
	public void linkOfAnAccountAnotherUserHasReportsOneError() throws Exception {
		// Logging in with the second account and then out binds that account to its own user, so
		// linking it to the other user below fails with 3005.
		login("facebook", BOB);
		bridge.logout();
		host.signals.next("LoginBridge.logout_success");
		login("google", ALICE);
		bridge.link("facebook");
		host.idle();
		host.play("click \"" + BOB + "\"");
		assertEquals(3005, error("link").getInt("code"));
		// That failed link must produce only one auth_error.
		host.signals.none("LoginBridge.auth_error");
	}

	@Test
	public void linkAndUnLinkOfAPlatformWithoutAModuleAreRefusedAndFreeTheSdk() throws Exception {
		login("google", ALICE);
		// A platform with no installed module is refused with code -1, for link here and for
		// unLink just after.
		bridge.link("playgames");
		assertEquals(-1, error("link").getInt("code"));
		bridge.unLink("playgames");
		assertEquals(-1, error("unLink").getInt("code"));
		// This link succeeding shows that the two refusals left the SDK free for a new operation.
		signIn(() -> bridge.link("facebook"), BOB, "link_success");
	}

	@Test
	public void linkOrLoginLinksAFreeAccount() throws Exception {
		loginAsGuest();
		JSONObject result = signIn(() -> bridge.linkOrLogin("google"), ALICE, "link_or_login_success");
		assertEquals("LINKED", result.getString("type"));
		// Linking an account nobody owns keeps the guest as the current provider and reports
		// LINKED.
		assertEquals("guest", bridge.getCurrentProviderId());
	}

	@Test
	public void linkOrLoginLogsIntoTheAccountThatHasIt() throws Exception {
		// This login creates a user that owns the account, so the guest's later linkOrLogin
		// switches to that user instead of linking.
		String alice = login("google", ALICE).getJSONObject("userProfile").getString("id");
		assertFalse(bridge.isGuestLogin());
		bridge.logout();
		host.signals.next("LoginBridge.logout_success");
		loginAsGuest();
		assertTrue(bridge.isGuestLogin());
		JSONObject result = signIn(() -> bridge.linkOrLogin("google"), ALICE, "link_or_login_success");
		assertEquals("LOGGED_IN", result.getString("type"));
		assertEquals(alice, result.getJSONObject("userProfile").getString("id"));
		assertEquals("google", bridge.getCurrentProviderId());
	}

	@Test
	public void unLinkRemovesALinkedProviderButNotTheLoginOne() throws Exception {
		login("google", ALICE);
		signIn(() -> bridge.link("facebook"), BOB, "link_success");
		bridge.unLink("google");
		// The provider used to log in cannot be unlinked and gives 3006; the linked one can, after
		// which no linked providers remain.
		assertEquals(3006, error("unLink").getInt("code"));
		bridge.unLink("facebook");
		host.signals.next("LoginBridge.unlink_success");
		assertFalse(bridge.hasLinkedProviders());
	}

	@Test
	public void getAccessTokenGivesTheBearerToken() throws Exception {
		login("google", ALICE);
		bridge.getAccessToken(false);
		String token = host.signals.first("LoginBridge.token_success");
		assertTrue(token.startsWith("Bearer ey"));
		// The token sent in the signal must equal the one the synchronous getter formats.
		assertEquals(token, bridge.formattedAccessToken());
	}

	@Test
	public void hasLinkedProvidersCountsAGuestsFirstLink() throws Exception {
		loginAsGuest();
		assertFalse(bridge.hasLinkedProviders());
		signIn(() -> bridge.link("google"), ALICE, "link_success");
		// A guest starts with no linked providers, and its first link makes hasLinkedProviders
		// true.
		assertTrue(bridge.hasLinkedProviders());
	}

	@Test
	public void reloadNeedsALogin() throws Exception {
		assertEquals(0, bridge.initialize(config));
		bridge.reload();
		// reload with no login fails with code 1002; after a login it succeeds.
		assertEquals(1002, error("reload").getInt("code"));
		login("google", ALICE);
		bridge.reload();
		host.signals.next("LoginBridge.reload_success");
	}

	@Test
	public void logoutEndsTheLogin() throws Exception {
		login("google", ALICE);
		assertTrue(bridge.isAccessTokenValid());
		bridge.logout();
		host.signals.next("LoginBridge.logout_success");
		assertFalse(bridge.isLoggedIn());
		// Logout also makes the token invalid and empties the formatted token.
		assertFalse(bridge.isAccessTokenValid());
		assertEquals("", bridge.formattedAccessToken());
	}

	@Test
	public void deleteUserDeletesTheAccount() throws Exception {
		login("facebook", BOB);
		bridge.deleteUser();
		host.signals.next("LoginBridge.delete_user_success");
		assertFalse(bridge.isLoggedIn());
		// After the account is deleted, signing in with the same account creates a new user again.
		assertTrue(signIn(() -> bridge.login("facebook"), BOB, "login_success").getBoolean("isNewUser"));
	}
}
