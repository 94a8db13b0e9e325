// Stand-in for Firebase Crashlytics: the crash-report service cannot be reached here. It keeps the
// user id and custom keys, and writes each recorded non-fatal report, with the user id, the keys
// and the exception's stack, to the log and to a file under <files dir>/crashlytics/.
package com.google.firebase.crashlytics;

import android.util.Log;

import com.google.firebase.FirebaseApp;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseCrashlytics {
	private static final String TAG = "FirebaseCrashlytics";
	private static FirebaseCrashlytics instance;

	private final File reportDir;
	private final Map<String, String> keys = new TreeMap<>();
	private String userId = "";
	private int reports;

	private FirebaseCrashlytics(File reportDir) {
		this.reportDir = reportDir;
	}

	public static synchronized FirebaseCrashlytics getInstance() {
		File dir = new File(FirebaseApp.getInstance().getApplicationContext().getFilesDir(), "crashlytics");
		if (instance == null || !instance.reportDir.equals(dir)) {
			instance = new FirebaseCrashlytics(dir);
		}
		return instance;
	}

	public synchronized void setUserId(String identifier) {
		userId = identifier == null ? "" : identifier;
	}

	public synchronized void setCustomKey(String key, String value) {
		keys.put(key, value);
	}

	public synchronized void recordException(Throwable throwable) {
		if (throwable == null) {
			Log.w(TAG, "A null value was passed to recordException. Ignoring.");
			return;
		}
		StringWriter stack = new StringWriter();
		throwable.printStackTrace(new PrintWriter(stack));
		StringBuilder report = new StringBuilder("Non-fatal report\nuser_id: ").append(userId).append('\n');
		for (Map.Entry<String, String> e : keys.entrySet()) {
			report.append("key ").append(e.getKey()).append(": ").append(e.getValue()).append('\n');
		}
		report.append(stack);
		Log.w(TAG, report.toString());
		reportDir.mkdirs();
		File file = new File(reportDir, "report-" + System.currentTimeMillis() + "-" + (++reports) + ".txt");
		try (FileWriter w = new FileWriter(file)) {
			w.write(report.toString());
		} catch (IOException e) {
			Log.e(TAG, "Unable to write " + file, e);
		}
	}
}
