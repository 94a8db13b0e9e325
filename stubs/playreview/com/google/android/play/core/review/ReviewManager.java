// Stand-in for Play in-app review: the Play Store's review service, which cannot run here (no Play
// Store app). requestReviewFlow hands out a ReviewInfo for the app; launchReviewFlow shows a plain
// review dialog over the activity (1 to 5 stars, or "Not now"), keeps the user's rating in the
// store's own record, and completes its task when the dialog closes. Like the Play Store, it shows
// nothing to a user who has already rated the app, and its tasks do not say what the user did.
package com.google.android.play.core.review;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public class ReviewManager {
	private static final String TAG = "ReviewManager";
	private static final String[] STARS = {"1 star", "2 stars", "3 stars", "4 stars", "5 stars"};

	private final Context context;
	private final SharedPreferences ratings;
	private final Handler main = new Handler(Looper.getMainLooper());

	ReviewManager(Context context) {
		this.context = context;
		this.ratings = context.getSharedPreferences("play_store_reviews", Context.MODE_PRIVATE);
	}

	/** Asks the review service for a ReviewInfo; the answer arrives on the main thread. */
	public Task<ReviewInfo> requestReviewFlow() {
		TaskCompletionSource<ReviewInfo> source = new TaskCompletionSource<>();
		String packageName = context.getPackageName();
		main.post(() -> {
			Log.i(TAG, "review flow requested for " + packageName);
			source.setResult(new ReviewInfo(packageName));
		});
		return source.getTask();
	}

	/** Shows the review dialog over the activity; the task completes when the dialog closes. */
	public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
		TaskCompletionSource<Void> source = new TaskCompletionSource<>();
		String key = "rating." + reviewInfo.packageName;
		int rated = ratings.getInt(key, 0);
		if (rated > 0) {
			Log.i(TAG, "already rated " + rated + " star(s): no review dialog");
			source.setResult(null);
			return source.getTask();
		}
		activity.runOnUiThread(() -> {
			CharSequence app = context.getApplicationInfo().loadLabel(context.getPackageManager());
			AlertDialog dialog = new AlertDialog.Builder(activity)
					.setTitle("Rate " + app)
					.setItems(STARS, (d, which) -> {
						ratings.edit().putInt(key, which + 1).apply();
						Log.i(TAG, "user rated " + reviewInfo.packageName + " " + STARS[which]);
					})
					.setNegativeButton("Not now", null)
					.create();
			dialog.setOnDismissListener(d -> {
				Log.i(TAG, "review dialog closed");
				source.setResult(null);
			});
			dialog.show();
			Log.i(TAG, "review dialog shown over " + activity.getClass().getSimpleName());
		});
		return source.getTask();
	}
}
