# UniKitPlugin's start-up, privacy and consent, analytics and device-info jobs (README).
# Start-up: the kit's init signals, queued before the plugin bound, were replayed above; the
# purchase SDK starts with the first activity and reports directly.
wait 300
# Privacy: not agreed on a first start; agreeing persists it and starts AppsFlyer (af_callback_success).
UniKitPlugin.checkPrivacyUiRequired()
UniKitPlugin.isPrivacyPolicyAgreed()
UniKitPlugin.agreePrivacyPolicy()
UniKitPlugin.isPrivacyPolicyAgreed()
UniKitPlugin.checkPrivacyUiRequired()
wait 500
# Consent (CMP): the form cannot show before the consent information is updated (logged);
# without a network the update fails (logged) and checkCMP still completes.
UniKitPlugin.showCMPUi()
UniKitPlugin.checkCMPUiRequired()
network none
UniKitPlugin.checkCMP()
UniKitPlugin.isOnline()
network wifi
UniKitPlugin.isOnline()
UniKitPlugin.checkCMP()
UniKitPlugin.checkCMPUiRequired()
UniKitPlugin.showCMPUi()
click "Consent"
UniKitPlugin.checkCMPUiRequired()
UniKitPlugin.setAccountId("player-42")
UniKitPlugin.getLocalizedPrivacyUrl("https://example.com/privacy?app=meowdoku&lang=fr")
# Analytics: properties first, then events to LEARNINGS (the default) and to both platforms.
UniKitPlugin.setUserProperty("max_level", "12")
UniKitPlugin.setEventProperty("ab_group", "B")
UniKitPlugin.sendEvent("levelStart", "{\"level\":4}", "", 0.0)
UniKitPlugin.sendEvent("levelEnd", "{\"level\":4,\"time\":61.5,\"won\":true}", "[\"Learnings\",\"Firebase\"]", 1.5)
UniKitPlugin.sendEvent("broken", "{\"level\":", "", 0.0)
wait 500
UniKitPlugin.getLearningsId()
UniKitPlugin.getLearningsId()
UniKitPlugin.getUUID()
UniKitPlugin.getUUID()
# Device info and crash reports.
UniKitPlugin.getVersionName()
UniKitPlugin.getVersionCode()
UniKitPlugin.getFirstOpenTimeMs()
UniKitPlugin.setCrashlyticsUserId("player-42")
UniKitPlugin.logCrashlyticsException("Invalid board", "[0] check_board (res://game/board.gd:88)\n[1] _ready (res://main.gd:12)")
