# Example script for the start command (README): one call a line, as the game makes them.
wait 1200
VibratePlugin.hasVibrator()
VibratePlugin.vibrate(200, 128)
NativeUtilPlugin.getVersionName()
AndroidRuntime.getActivity().hideSplashFromPlugin(300)
wait 400
