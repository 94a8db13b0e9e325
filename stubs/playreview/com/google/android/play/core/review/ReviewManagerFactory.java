// Stand-in for Play in-app review (com.google.android.play:review), whose real library needs the
// Play Store app, absent here: creates the ReviewManager that talks to the stand-in review service.
package com.google.android.play.core.review;

import android.content.Context;

public final class ReviewManagerFactory {
	private ReviewManagerFactory() {
	}

	public static ReviewManager create(Context context) {
		return new ReviewManager(context.getApplicationContext());
	}
}
