# Example script for the start command (README): one call a line, as the game makes them.
# GodotApp: the splash is up and the GL-thread watchdog polls while it is.
wait 1200
VibratePlugin.hasVibrator()
VibratePlugin.hasAmplitudeControl()
VibratePlugin.vibrate(200, 128)
VibratePlugin.vibrate(100, -1)
VibratePlugin.vibratePattern([100, 200, 50], [0, 128, 255])
VibratePlugin.vibratePattern([100, 200], [0])
VibratePlugin.getTotalRamMb()
VibratePlugin.cancel()
ShortcutPlugin.addShortcuts("Feedback", "Important")
shortcut Important
ShortcutPlugin.getShortcutKey()
ShortcutPlugin.clearShortcutKey()
ShortcutPlugin.getShortcutKey()
ShortcutPlugin.triggerAnr(300)
intent {"local_push_event_id":"daily_reminder","local_push_content_id":"c2"}
NativeUtilPlugin.getLaunchPushExtras()
NativeUtilPlugin.getLaunchPushExtras()
NativeUtilPlugin.getVersionName()
NativeUtilPlugin.getVersionCode()
NativeUtilPlugin.isOnline()
NativeUtilPlugin.getNetworkType()
network none
NativeUtilPlugin.isOnline()
NativeUtilPlugin.getNetworkType()
network wifi
NativeUtilPlugin.getFirstOpenTimeMs()
NativeUtilPlugin.getFirstOpenTimeMs()
NativeUtilPlugin.setCrashlyticsUserId("player-42")
NativeUtilPlugin.logCrashlyticsException("Invalid index 3", "[0] _setup_on_tree (res://script/level_select.gd:108)\n[1] _ready (res://script/main.gd:12)")
# The game hides the splash once its first scene is up; a second call does nothing.
AndroidRuntime.getActivity().hideSplashFromPlugin(300)
wait 400
AndroidRuntime.getActivity().hideSplashFromPlugin(300)
background
foreground
wait 700
