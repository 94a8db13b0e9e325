# UniKit user tags, LUID and AB test (issue 7). The kit started both in the Application:
# usertag_init_success, abtest_init and abtest_remote_config_ready come when the plugin binds.
wait 200
# Inner tags, from the device, the app and the first open time.
UniKitPlugin.getInnerTagJson()
# Local tags: a string, a list, and one removed; they persist.
UniKitPlugin.addLocalTag("difficulty", "hard")
UniKitPlugin.addLocalListTag("unlocked_themes", "[\"classic\", \"night\"]")
UniKitPlugin.addLocalTag("tutorial", "done")
UniKitPlugin.removeLocalTag("tutorial")
# Not a JSON array: logged, nothing added.
UniKitPlugin.addLocalListTag("broken", "classic,night")
UniKitPlugin.getLocalTagJson()
# Remote tags, from assets usertag/remote_tags.json.
UniKitPlugin.getRemoteTagJson()
# The LUID, made once; a listener hears it (luid_ready) though it already exists.
UniKitPlugin.getLuid()
UniKitPlugin.addLuidListener()
# AB test values from assets abtest/abtest_config.json; absent keys give the caller's default.
UniKitPlugin.getAbString("board_theme", "day")
UniKitPlugin.getAbString("missing_key", "day")
UniKitPlugin.getAbInt("hint_count", 1)
UniKitPlugin.getAbInt("missing_key", 1)
UniKitPlugin.getAbFloat("hint_price", 2.0)
UniKitPlugin.getAbFloat("missing_key", 2.0)
UniKitPlugin.getAllAbExperimentsJson()
UniKitPlugin.getAllPublishAbExperimentsJson()
# Dyeing the experiment that has hint_count records its tag with the time.
UniKitPlugin.dyeAbTest("hint_count")
UniKitPlugin.getAbDyeingTag()
# LocSer parameters, and dyeing the LocSer tag.
UniKitPlugin.getAbLocSrvParam("shop_layout")
UniKitPlugin.getAbLocSrvParam("missing_key")
UniKitPlugin.getAllAbLocSrvParamsJson()
UniKitPlugin.dyeAbLocSrvTest("daily_bonus")
# Server tags set; one of them dyed, and one the server did not set (not dyed).
UniKitPlugin.setAbLocSrvAllTag("[\"srv_coins_x2\", \"srv_ads_light\"]")
UniKitPlugin.dyeAbLocSrvTag("srv_coins_x2")
UniKitPlugin.dyeAbLocSrvTag("srv_unknown")
UniKitPlugin.getAbAllTag()
UniKitPlugin.getAbDyeingTag()
# Group id and country: from the data file until set, then from SharedPreferences.
UniKitPlugin.getAbGroupId()
UniKitPlugin.getAbCountry()
UniKitPlugin.setAbGroupId("meowdoku_g7")
UniKitPlugin.setAbCountry("DE")
UniKitPlugin.getAbGroupId()
UniKitPlugin.getAbCountry()
UniKitPlugin.getAbUserInfoJson()
# The remote fetch reloads the service's answer: it fails offline, succeeds online.
network none
UniKitPlugin.fetchRemoteAbResult()
wait 200
network wifi
UniKitPlugin.fetchRemoteAbResult()
wait 200
