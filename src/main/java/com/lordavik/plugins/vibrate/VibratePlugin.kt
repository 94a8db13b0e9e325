/*
 * Wraps the platform vibrator for Godot, covering one-shot and patterned vibration, capability
 * checks and cancellation, plus a total-RAM query. Each vibrator call goes through getVibrator,
 * which returns null without an activity. Otherwise it picks VibratorManager on API 31+ and the
 * legacy service below that. On API 26+ amplitudes travel inside VibrationEffect. Below that only
 * durations exist, so amplitude is dropped or only decides which pattern segments count.
 */
package com.lordavik.plugins.vibrate

import android.app.ActivityManager
import android.content.Context
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import android.util.Log
import org.godotengine.godot.Godot
import org.godotengine.godot.plugin.GodotPlugin
import org.godotengine.godot.plugin.UsedByGodot

class VibratePlugin(godot: Godot) : GodotPlugin(godot) {

  companion object {
    private const val TAG = "VibratePlugin"
  }

  override fun getPluginName(): String = "VibratePlugin"

  private fun getVibrator(): Vibrator? {
    val ctx = activity ?: return null

    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
      val vm = ctx.getSystemService(
          Context.VIBRATOR_MANAGER_SERVICE
      ) as VibratorManager
      vm.defaultVibrator
    } else {
      ctx.getSystemService(
          Context.VIBRATOR_SERVICE
      ) as Vibrator
    }
  }

  @UsedByGodot
  fun hasVibrator(): Boolean {
    val v = getVibrator() ?: return false
    return v.hasVibrator()
  }

  @UsedByGodot
  fun hasAmplitudeControl(): Boolean {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return false
    val v = getVibrator() ?: return false
    return v.hasAmplitudeControl()
  }

  @UsedByGodot
  fun vibrate(durationMs: Int, amplitude: Int) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
      val v = getVibrator() ?: return

      // A negative amplitude selects the system default, and other values are clamped to 1..255.
      // For example, 0 becomes 1 and 300 becomes 255.
      val api26amp =
          if (amplitude < 0) VibrationEffect.DEFAULT_AMPLITUDE
          else amplitude.coerceIn(1, 255)

      val effect = VibrationEffect.createOneShot(
          durationMs.toLong(),
          api26amp
      )

      v.vibrate(effect)

    } else {
      val v = getVibrator() ?: return
      // amplitude <= 0 or == DEFAULT_AMPLITUDE, pre 8.0 unsupport
      v.vibrate(durationMs.toLong())
    }
  }

  @UsedByGodot
  fun vibratePattern(timingsMs: IntArray, amplitudes: IntArray){
    val v = getVibrator() ?: return
    // Both arrays must be non-empty and of equal length, one amplitude per timing.
    if (timingsMs.isEmpty() || timingsMs.size != amplitudes.size) {
      Log.w(TAG, "vibratePattern: timingsMs/amplitudes 长度不匹配或为空")
      return
    }

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      // 注意：timings 在底层会转成 long[]
      val timings = timingsMs.map { it.toLong() }.toLongArray()
      // Amplitudes are clamped to 0..255, where 0 keeps the motor off for that segment; for
      // example, -5 becomes 0.
      val amps = amplitudes.map { it.coerceIn(0, 255) }.toIntArray()
      val effect = VibrationEffect.createWaveform(timings, amps, -1) // repeat=-1 不重复
      v.vibrate(effect)
    } else {
      // Without amplitude support, the durations of segments with amplitude > 0 are summed into
      // one continuous buzz. For example, timings [100,50,200] with amps [255,0,128] give 300 ms.
      // A sum of 0 skips vibrating.
      val totalMs = timingsMs.zip(amplitudes.toList())
          .filter { it.second > 0 }
          .map { it.first.toLong() }
          .fold(0L) { acc, x -> acc + x }
          .let { total ->
            if (total <= 0) null else total
          }
          ?: return
      v.vibrate(totalMs)
    }
  }

  @UsedByGodot
  fun getTotalRamMb(): Int {
    val ctx = activity ?: return 0
    // Returns 0 when there is no activity or the service is not an ActivityManager.
    val am = ctx.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager ?: return 0
    val mem = ActivityManager.MemoryInfo()
    am.getMemoryInfo(mem)
    // totalMem is in bytes, so two divisions by 1024 give MiB; for example, 4294967296 becomes
    // 4096.
    return (mem.totalMem / 1024 / 1024).toInt()
  }

  @UsedByGodot
  fun cancel() {
    getVibrator()?.cancel()
    Log.d(TAG, "cancel")
  }
}
