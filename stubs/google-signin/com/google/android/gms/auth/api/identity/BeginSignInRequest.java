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
	 * Every Google account of the device is offered; filterByAuthorizedAccounts is kept but the
	 * stand-in has no record of earlier sign-ins to filter by.
	 */
	public static class GoogleIdTokenRequestOptions {
		final boolean supported;
		final String serverClientId;
		final boolean filterByAuthorizedAccounts;

		private GoogleIdTokenRequestOptions(Builder b) {
			supported = b.supported;
			serverClientId = b.serverClientId;
			filterByAuthorizedAccounts = b.filterByAuthorizedAccounts;
		}

		public static Builder builder() {
			return new Builder();
		}

		public static class Builder {
			private boolean supported;
			private String serverClientId;
			private boolean filterByAuthorizedAccounts;

			public Builder setSupported(boolean supported) {
				this.supported = supported;
				return this;
			}

			public Builder setServerClientId(String serverClientId) {
				this.serverClientId = serverClientId;
				return this;
			}

			public Builder setFilterByAuthorizedAccounts(boolean filter) {
				filterByAuthorizedAccounts = filter;
				return this;
			}

			public GoogleIdTokenRequestOptions build() {
				return new GoogleIdTokenRequestOptions(this);
			}
		}
	}
}
