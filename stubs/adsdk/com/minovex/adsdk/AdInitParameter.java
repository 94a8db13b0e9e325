// Stand-in for the ad SDK's public surface (the ad service cannot be reached here): only the
// members its callers use. The ad service behind it is not written yet, so calls that need it throw.
package com.minovex.adsdk;

import android.app.Application;

public class AdInitParameter {
	private AdInitParameter() {
	}

	public static class Builder {
		public Builder(Application application) {
		}

		public Builder setProductionId(String productionId) { return this; }

		public Builder setDefaultConfigFileName(String fileName) { return this; }

		public Builder setDebug(boolean debug) { return this; }

		public Builder setShowLog(boolean showLog) { return this; }

		public Builder setTestMode(boolean testMode) { return this; }

		public Builder setSwitchConfig(boolean switchConfig) { return this; }

		public Builder setUSPrivacyAgreed(boolean agreed) { return this; }

		public AdInitParameter build() { return new AdInitParameter(); }
	}
}
