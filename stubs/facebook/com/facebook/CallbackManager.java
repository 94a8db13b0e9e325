// Stand-in for the Facebook SDK's CallbackManager: the app hands it its activity results, and it
// passes each to the callback registered for that request code (LoginManager's login).
package com.facebook;

import android.content.Intent;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public interface CallbackManager {
	boolean onActivityResult(int requestCode, int resultCode, Intent data);

	class Factory {
		public static CallbackManager create() {
			return new Impl();
		}
	}

	/** The request codes' callbacks; a new registration for a code replaces the old one. */
	final class Impl implements CallbackManager {
		public interface Callback {
			void onActivityResult(int resultCode, Intent data);
		}

		private final Map<Integer, Callback> callbacks = new ConcurrentHashMap<>();

		public void registerCallback(int requestCode, Callback callback) {
			callbacks.put(requestCode, callback);
		}

		@Override
		public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
			Callback callback = callbacks.get(requestCode);
			if (callback == null) {
				return false;
			}
			callback.onActivityResult(resultCode, data);
			return true;
		}
	}
}
