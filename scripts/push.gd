# Push (issue 6): the notification permission, local pushes and the command callback. The device's
# clock (UTC) reads 2027-03-01 09:00 at the start; alarms fire as wait lines pass their time.
# The kit started push at launch: push_init_success.
AndroidRuntime.getActivity().hideSplashFromPlugin(0)
UniKitPlugin.isNotificationPermissionEnabled()
UniKitPlugin.isGotoSettingEnabled()
# Android asks with its dialog: the user denies it twice (status 2), and then it stops asking.
UniKitPlugin.requestPushPermission(1, "launch")
permission deny
UniKitPlugin.requestPushPermission(1, "level_complete")
permission deny
UniKitPlugin.isGotoSettingEnabled()
# Only the settings can turn notifications on: the app opens them, the user turns them on (status 1).
UniKitPlugin.requestPushPermission(1, "settings_button")
permission grant
UniKitPlugin.isNotificationPermissionEnabled()
UniKitPlugin.isGotoSettingEnabled()
# Once enabled, a request is granted at once.
UniKitPlugin.requestPushPermission(1, "launch")
# While push is disabled, a due push is not shown.
UniKitPlugin.isEnablePush()
UniKitPlugin.enablePush(false)
UniKitPlugin.isEnablePush()
UniKitPlugin.saveLocalPush("{\"push_id\":\"quiet\",\"push_time_ms\":1803891660000,\"contents\":{\"q1\":{\"title\":\"Quiet\",\"content\":\"Not shown\"}}}")
wait 61000
notifications
UniKitPlugin.enablePush(true)
UniKitPlugin.isEnablePush()
# A push at 09:02 repeating every 10 minutes forever, saved twice: the second replaces the first.
UniKitPlugin.saveLocalPush("{\"push_id\":\"daily_reminder\",\"push_time_ms\":1803891720000,\"contents\":{\"old\":{\"title\":\"Old\",\"content\":\"Replaced\"}}}")
UniKitPlugin.saveLocalPush("{\"push_id\":\"daily_reminder\",\"push_time_ms\":1803891720000,\"repeat_interval_ms\":600000,\"is_infinite_repeat\":true,\"disturb_type\":1,\"contents\":{\"c1\":{\"title\":\"Daily puzzle\",\"content\":\"A new puzzle is ready\"},\"c2\":{\"title\":\"Keep your streak\",\"content\":\"Play today\"}}}")
# From the local_* fields: 2027-03-01 20:30, advanced one day to 2027-03-02 20:30.
UniKitPlugin.saveLocalPush("{\"push_id\":\"weekly_chest\",\"local_year\":2027,\"local_month\":3,\"local_day\":1,\"local_hour\":20,\"local_minute\":30,\"advance_one_day\":true,\"contents\":{\"w1\":{\"title\":\"Weekly chest\",\"content\":\"Your chest is ready\"}}}")
# Malformed JSON: logged, nothing saved.
UniKitPlugin.saveLocalPush("{\"push_id\":\"broken\",")
wait 60000
notifications
# The game listens for tapped pushes, and the user taps the shown one while playing.
UniKitPlugin.registerCmdCallback()
tap notification
NativeUtilPlugin.getLaunchPushExtras()
# In the background, the next repeat shows the other content; the user taps it.
background
wait 600000
notifications
tap notification
NativeUtilPlugin.getLaunchPushExtras()
# Removed, the reminder does not come again.
UniKitPlugin.removeLocalPush("daily_reminder")
wait 1200000
# Next day, 20:30: the weekly chest push.
wait 127800000
notifications
# Two more pushes, all removed: neither comes.
UniKitPlugin.saveLocalPush("{\"push_id\":\"a\",\"push_time_ms\":1804030000000,\"contents\":{\"a1\":{\"title\":\"A\",\"content\":\"a\"}}}")
UniKitPlugin.saveLocalPush("{\"push_id\":\"b\",\"push_time_ms\":1804030000000,\"contents\":{\"b1\":{\"title\":\"B\",\"content\":\"b\"}}}")
UniKitPlugin.removeAllLocalPush()
wait 10000000
notifications
