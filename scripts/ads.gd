# UniKit ads (issue 5). The kit started the ad service at launch (ad_init_success above); the game
# loads its placements of config/ad_config.json, checks and shows them.
wait 300
# A new show id each call.
UniKitPlugin.createShowId()
UniKitPlugin.createShowId()
# Nothing is loaded yet.
UniKitPlugin.isAdValid("interstitial", "level_end")
UniKitPlugin.isAdReady("interstitial", "level_end", "show-1")
UniKitPlugin.loadAd("interstitial")
UniKitPlugin.loadAd("rewarded")
UniKitPlugin.loadAd("banner")
# A placement the ad config does not name: no fill.
UniKitPlugin.loadAd("popup")
wait 600
UniKitPlugin.isAdValid("interstitial", "level_end")
UniKitPlugin.isAdReady("interstitial", "level_end", "show-1")
UniKitPlugin.openAdDebugView()
click "Close"
# No impression listener yet: the interstitial shows and closes without ad_impression.
UniKitPlugin.showAd("interstitial", "level_end", "show-1")
click "Close"
# Shown once, it is no longer ready.
UniKitPlugin.isAdReady("interstitial", "level_end", "show-2")
UniKitPlugin.setAdImpressionListener()
# The rewarded ad: the user watches it to the end, then closes it.
UniKitPlugin.showAd("rewarded", "double_coins", "show-3")
wait 1200
click "Close"
# The next interstitial, now with its impression.
UniKitPlugin.loadAd("interstitial")
wait 600
UniKitPlugin.showAd("interstitial", "level_end", "show-4")
click "Close"
# A banner at the bottom, 40 px above the edge, 150 px high; destroyAd removes it.
UniKitPlugin.showBanner("banner", "home", true, 40, 150)
UniKitPlugin.openAdDebugView()
click "Close"
UniKitPlugin.destroyAd("banner")
# Then at the top, 24 px below it, 120 px high.
UniKitPlugin.loadAd("banner")
wait 600
UniKitPlugin.showBanner("banner", "home", false, 24, 120)
UniKitPlugin.destroyAd("banner")
UniKitPlugin.openAdDebugView()
click "Close"
