/*
 * Publishes two dynamic launcher shortcuts that reopen the game's own activity with a string extra
 * naming the shortcut used, and lets Godot read and clear that extra. addShortcuts builds each
 * entry through createShortcutInfo, which tags the intent with SHORTCUT_KEY set to the shortcut
 * id. getShortcutKey later reads that extra from the activity's current intent. clearShortcutKey
 * removes it, so later reads return an empty string. The plugin also offers triggerAnr for
 * stalling the UI thread.
 */
package com.lordavik.plugins.shortcut

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.util.Log
import androidx.core.content.pm.ShortcutInfoCompat
import androidx.core.content.pm.ShortcutManagerCompat
import androidx.core.graphics.drawable.IconCompat
import org.godotengine.godot.Godot
import org.godotengine.godot.plugin.GodotPlugin
import org.godotengine.godot.plugin.UsedByGodot

class ShortcutPlugin(godot: Godot) : GodotPlugin(godot) {

  companion object {
    private const val TAG = "ShortcutPlugin"
    private const val SHORTCUT_KEY = "shortcut"
    const val FEEDBACK_ACTION_ID = "Feedback"
    const val IMPORTANT_ACTION_ID = "Important"
  }

  override fun getPluginName() = "ShortcutPlugin"

  @UsedByGodot
  fun addShortcuts(
      feedbackTitle: String,
      importantTitle: String) {
    // Dynamic shortcuts need API 25 (N_MR1), so on older devices the call does nothing.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) return
    val ctx = activity ?: return

    try {
      val feedback = createShortcutInfo(
          ctx,
          FEEDBACK_ACTION_ID,
          feedbackTitle,
          R.drawable.shortcut_feedback
      )

      val important = createShortcutInfo(
          ctx,
          IMPORTANT_ACTION_ID,
          importantTitle,
          R.drawable.shortcut_important
      )

      ShortcutManagerCompat.addDynamicShortcuts(
          ctx, listOf(feedback, important)
      )
      
    } catch (e: Exception) {
      Log.e(TAG, "addShortcuts: error", e)
    }
  }

  @UsedByGodot
  fun getShortcutKey(): String {
    // Falls back to "" when there is no activity, no intent, or no extra, as on a normal launch
    // from the app icon.
    return activity?.intent?.getStringExtra(SHORTCUT_KEY) ?: ""
  }

  @UsedByGodot
  fun clearShortcutKey() {
    activity?.intent?.removeExtra(SHORTCUT_KEY)
  }

  // Blocks the UI thread for the given time to provoke an ANR
  @UsedByGodot
  fun triggerAnr(sleepMs: Int) {
    val ctx = activity ?: return
    // runOnUiThread runs the block at once if already on the UI thread and otherwise posts it; an
    // interrupted sleep just ends early.
    ctx.runOnUiThread {
        try { Thread.sleep(sleepMs.toLong()) } catch (_: InterruptedException) { }
    }
  }

  private fun createShortcutInfo(
    ctx: Activity,
    id: String,
    title: String,
    iconRes: Int): ShortcutInfoCompat {
    // The intent targets the activity's own class, so tapping the shortcut relaunches this same
    // activity carrying the id extra.
    val intent = Intent(
        ctx,
        ctx.javaClass
    ).apply {
      action = Intent.ACTION_VIEW
      putExtra(SHORTCUT_KEY, id)
    }

    return ShortcutInfoCompat.Builder(ctx, id)
        .setShortLabel(title)
        .setIcon(IconCompat.createWithResource(ctx, iconRes))
        .setIntent(intent)
        .build()
  }
}
