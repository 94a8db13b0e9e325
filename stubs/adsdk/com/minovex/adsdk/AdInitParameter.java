// Stand-in for the ad SDK's init parameters (the ad service cannot be reached here): what MinovexAd.init
// starts the plain ad service with.
package com.minovex.adsdk;

import android.app.Application;

public class AdInitParameter {
	final Application application;
	String productionId;
	String configFileName;
	boolean debug;
	boolean showLog;
	boolean testMode;
	boolean switchConfig;
	boolean usPrivacyAgreed;

	private AdInitParameter(Application application) {
		this.application = application;
	}

	public static class Builder {
		private final AdInitParameter parameter;

		public Builder(Application application) {
			parameter = new AdInitParameter(application);
		}

		public Builder setProductionId(String productionId) {
			parameter.productionId = productionId;
			return this;
		}

		/** The asset holding the ad config (the placements). */
		public Builder setDefaultConfigFileName(String fileName) {
			parameter.configFileName = fileName;
			return this;
		}

		public Builder setDebug(boolean debug) {
			parameter.debug = debug;
			return this;
		}

		public Builder setShowLog(boolean showLog) {
			parameter.showLog = showLog;
			return this;
		}

		public Builder setTestMode(boolean testMode) {
			parameter.testMode = testMode;
			return this;
		}

		public Builder setSwitchConfig(boolean switchConfig) {
			parameter.switchConfig = switchConfig;
			return this;
		}

		public Builder setUSPrivacyAgreed(boolean agreed) {
			parameter.usPrivacyAgreed = agreed;
			return this;
		}

		public AdInitParameter build() {
			return parameter;
		}
	}
}
