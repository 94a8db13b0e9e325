# Auth script for the start command (README): AuthPlugin and LoginBridge over the LxAuth SDK,
# against the stand-in auth server (base_url below; the secret is the one the server is given).
# Both plugins share one SDK, which takes only its first successful init in a process.
# AuthPlugin: init refuses a malformed JSON (login_error, 1002), a base_url that is not http (2)
# and an empty secret (3); then it starts.
AuthPlugin.initSdk("{")
AuthPlugin.initSdk("{\"base_url\":\"127.0.0.1:18765\",\"secret\":\"standin-auth-secret\"}")
AuthPlugin.initSdk("{\"base_url\":\"http://127.0.0.1:18765\",\"secret\":\"\"}")
AuthPlugin.initSdk("{\"base_url\":\"http://127.0.0.1:18765\",\"secret\":\"standin-auth-secret\",\"luid\":\"luid-1\"}")
AuthPlugin.isLoggedIn()
AuthPlugin.getDeviceId()
AuthPlugin.loginAsGuest()
wait 1500
AuthPlugin.isLoggedIn()
AuthPlugin.isGuestLogin()
AuthPlugin.getUserProfileJson()
AuthPlugin.getAccessToken(false)
wait 1000
AuthPlugin.getAccessToken(true)
wait 1000
# relaunch clears the auth SDK and the Firebase Auth stand-in's accounts; at the next init the saved
# login is checked and found expired, so the SDK logs out and says login_expired.
relaunch
AuthPlugin.initSdk("{\"base_url\":\"http://127.0.0.1:18765\",\"secret\":\"standin-auth-secret\"}")
wait 1500
AuthPlugin.isLoggedIn()
AuthPlugin.getDeviceId()
# LoginBridge, after another relaunch: the device has a Google and a Facebook account.
relaunch
account com.google alice@gmail.com
account com.facebook.auth.login Bob Stone
LoginBridge.initialize("{\"baseUrl\":\"http://127.0.0.1:18765\",\"secret\":\"standin-auth-secret\",\"facebookPermissions\":[\"public_profile\"]}")
LoginBridge.isLoggedIn()
LoginBridge.getDeviceId()
# Facebook login, cancelled on its screen.
LoginBridge.login("facebook")
click "Cancel"
wait 1000
# Google login: the user picks the account on the sign-in screen.
LoginBridge.login("google")
click "alice@gmail.com"
wait 1500
LoginBridge.isLoggedIn()
LoginBridge.isGuestLogin()
LoginBridge.getCurrentProviderId()
LoginBridge.hasLinkedProviders()
LoginBridge.link("facebook")
click "Bob Stone"
wait 1500
LoginBridge.hasLinkedProviders()
LoginBridge.unLink("facebook")
wait 1000
LoginBridge.hasLinkedProviders()
LoginBridge.getAccessToken(false)
wait 1000
LoginBridge.formattedAccessToken()
LoginBridge.isAccessTokenValid()
LoginBridge.reload()
wait 1000
LoginBridge.getUserProfileJson()
LoginBridge.logout()
wait 1000
LoginBridge.isLoggedIn()
# A guest links Google: the account is already Alice's, so linkOrLogin logs into it.
LoginBridge.loginAsGuest()
wait 1500
LoginBridge.isGuestLogin()
LoginBridge.linkOrLogin("google")
click "alice@gmail.com"
wait 1500
LoginBridge.getCurrentProviderId()
# Facebook is free again: linkOrLogin links it to Alice.
LoginBridge.linkOrLogin("facebook")
click "Bob Stone"
wait 1500
LoginBridge.hasLinkedProviders()
LoginBridge.logout()
wait 1000
# A guest can't link Facebook now that it is Alice's: one auth_error (3005). A platform that has
# no module here is refused (-1), and the next call still runs.
LoginBridge.loginAsGuest()
wait 1500
LoginBridge.link("facebook")
click "Bob Stone"
wait 1500
LoginBridge.link("playgames")
wait 500
LoginBridge.logout()
wait 1000
# Facebook login now reaches Alice's account; deleting it revokes the Facebook login too.
LoginBridge.login("facebook")
click "Bob Stone"
wait 1500
LoginBridge.getCurrentProviderId()
LoginBridge.deleteUser()
wait 1500
LoginBridge.isLoggedIn()
