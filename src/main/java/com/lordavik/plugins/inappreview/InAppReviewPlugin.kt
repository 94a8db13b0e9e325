/*
 * Exposes a Godot-callable method that asks Google Play to show its in-app review dialog over the
 * current activity. The call chains two asynchronous tasks. requestReviewFlow yields a ReviewInfo,
 * which launchReviewFlow then consumes with the same activity. Failures at either step are only
 * logged and never reported back to Godot.
 */
package com.lordavik.plugins.inappreview

import android.util.Log
import com.google.android.play.core.review.ReviewManagerFactory
import org.godotengine.godot.Godot
import org.godotengine.godot.plugin.GodotPlugin
import org.godotengine.godot.plugin.UsedByGodot

class InAppReviewPlugin(godot: Godot) : GodotPlugin(godot) {

    companion object {
        private const val TAG = "InAppReviewPlugin"
    }

    override fun getPluginName(): String = "InAppReviewPlugin"

    @UsedByGodot
    fun requestReview() {
        // Without an activity there is nothing to host the review dialog, so the call returns
        // after the warning.
        val activityRef = getActivity() ?: run {
            Log.w(TAG, "activity is null, abort")
            return
        }

        val manager = ReviewManagerFactory.create(activityRef)
        manager.requestReviewFlow().addOnCompleteListener { request ->
            if (!request.isSuccessful) {
                Log.w(TAG, "requestReviewFlow failed", request.exception)
                return@addOnCompleteListener
            }

            val reviewInfo = request.result
            // activityRef was captured before the first task, so the launch runs against the
            // activity that made the request.
            manager.launchReviewFlow(activityRef, reviewInfo)
                .addOnCompleteListener { launch ->
                    if (!launch.isSuccessful) {
                        Log.w(TAG, "launchReviewFlow failed", launch.exception)
                    }
                }
        }
    }
}
