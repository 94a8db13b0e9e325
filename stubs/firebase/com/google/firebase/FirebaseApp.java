// Stand-in for Firebase's core (FirebaseApp): Firebase's services cannot be reached here. It only
// keeps the application context that the other Firebase stand-ins work in: the process's
// Application (a new one, as under the tests, gets a new FirebaseApp).
package com.google.firebase;

import android.app.ActivityThread;
import android.content.Context;

public class FirebaseApp {
	private static FirebaseApp instance;
	private final Context context;

	private FirebaseApp(Context context) {
		this.context = context;
	}

	public static synchronized FirebaseApp getInstance() {
		Context app = ActivityThread.currentApplication();
		if (app == null) {
			throw new IllegalStateException("Default FirebaseApp is not initialized in this process");
		}
		if (instance == null || instance.context != app) {
			instance = new FirebaseApp(app);
		}
		return instance;
	}

	public Context getApplicationContext() {
		return context;
	}
}
