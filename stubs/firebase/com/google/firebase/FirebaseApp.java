// Stand-in for Firebase's core (FirebaseApp): Firebase's services cannot be reached here. It only
// keeps the application context that the other Firebase stand-ins work in; FirebaseInitProvider
// starts it with the app, as the real library's provider does.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
	private static FirebaseApp instance;
	private final Context context;

	private FirebaseApp(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	/** One app per process, that is per application context (a new one under each Robolectric test). */
	public static synchronized FirebaseApp initializeApp(Context context) {
		FirebaseApp app = new FirebaseApp(context);
		if (instance == null || instance.context != app.context) {
			instance = app;
		}
		return instance;
	}

	public static synchronized FirebaseApp getInstance() {
		if (instance == null) {
			throw new IllegalStateException("Default FirebaseApp is not initialized in this process");
		}
		return instance;
	}

	public Context getApplicationContext() {
		return context;
	}
}
