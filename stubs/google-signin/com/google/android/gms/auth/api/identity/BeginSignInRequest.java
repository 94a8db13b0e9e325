// Stand-in for Google Identity Services' BeginSignInRequest: what the app asks the sign-in
// stand-in for (a Google ID token for its server client id).
package com.google.android.gms.auth.api.identity;

public class BeginSignInRequest {
	final GoogleIdTokenRequestOptions idTokenOptions;

	private BeginSignInRequest(GoogleIdTokenRequestOptions idTokenOptions) {
		this.idTokenOptions = idTokenOptions;
	}

	public static Builder builder() {
		return new Builder();
	}

	public static class Builder {
		private GoogleIdTokenRequestOptions idTokenOptions;

		public Builder setGoogleIdTokenRequestOptions(GoogleIdTokenRequestOptions options) {
			idTokenOptions = options;
			return this;
		}

		public BeginSignInRequest build() {
			return new BeginSignInRequest(idTokenOptions);
		}
	}

	/**
	 * Every Google account of the device is offered: the stand-in keeps no record of earlier
	 * sign-ins, so it has no authorized accounts to filter by.
	 */
	public static class GoogleIdTokenRequestOptions {
		final boolean supported;
		final String serverClientId;

		private GoogleIdTokenRequestOptions(Builder b) {
			supported = b.supported;
			serverClientId = b.serverClientId;
		}

		public static Builder builder() {
			return new Builder();
		}

		public static class Builder {
			private boolean supported;
			private String serverClientId;

			public Builder setSupported(boolean supported) {
				this.supported = supported;
				return this;
			}

			public Builder setServerClientId(String serverClientId) {
				this.serverClientId = serverClientId;
				return this;
			}

			public Builder setFilterByAuthorizedAccounts(boolean filter) {
				return this;
			}

			public GoogleIdTokenRequestOptions build() {
				return new GoogleIdTokenRequestOptions(this);
			}
		}
	}
}
