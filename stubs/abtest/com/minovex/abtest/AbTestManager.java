// Stand-in for the AB-test SDK (com.minovex.abtest), which has no file here: only the members its
// callers use. The AB-test service behind it is not written yet.
package com.minovex.abtest;

public class AbTestManager {
	/** What changed in an update of the AB-test result. */
	public enum UpdateType {
	}

	public interface LocSerAbResultCallback {
		void onSuccess();

		void onFail();
	}
}
