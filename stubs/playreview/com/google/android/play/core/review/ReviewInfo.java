// Stand-in for Play in-app review: the ticket requestReviewFlow hands out for one launch of the
// review flow of one app.
package com.google.android.play.core.review;

public final class ReviewInfo {
	final String packageName;

	ReviewInfo(String packageName) {
		this.packageName = packageName;
	}
}
