// Stand-in for Google's One Tap sign-in sheet: a plain screen listing the device's Google
// accounts (AccountManager, type com.google) as buttons, and Cancel. Picking an account answers
// with a Google ID token for it: an unsigned JWT issued by https://accounts.google.com for the
// app's server client id, sub and email the account name, valid for an hour. Cancel answers
// RESULT_CANCELED with status CANCELED.
package com.google.android.gms.auth.api.identity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.common.api.CommonStatusCodes;

import org.json.JSONException;
import org.json.JSONObject;

import standin.server.UnsignedJwt;

public class AccountPickerActivity extends Activity {
	static final String ACCOUNT_TYPE = "com.google";
	static final String EXTRA_CLIENT_ID = "server_client_id";
	static final String EXTRA_ID_TOKEN = "google_id_token";
	static final String EXTRA_STATUS = "status";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout list = new LinearLayout(this);
		list.setOrientation(LinearLayout.VERTICAL);
		TextView title = new TextView(this);
		title.setText("Choose an account");
		list.addView(title);
		for (Account account : AccountManager.get(this).getAccountsByType(ACCOUNT_TYPE)) {
			Button button = new Button(this);
			button.setText(account.name);
			button.setOnClickListener(v -> pick(account.name));
			list.addView(button);
		}
		Button cancel = new Button(this);
		cancel.setText("Cancel");
		cancel.setOnClickListener(v -> {
			setResult(RESULT_CANCELED, new Intent().putExtra(EXTRA_STATUS, CommonStatusCodes.CANCELED));
			finish();
		});
		list.addView(cancel);
		setContentView(list);
	}

	private void pick(String name) {
		long now = System.currentTimeMillis() / 1000;
		try {
			JSONObject claims = new JSONObject()
					.put("iss", "https://accounts.google.com")
					.put("aud", getIntent().getStringExtra(EXTRA_CLIENT_ID))
					.put("sub", name)
					.put("email", name)
					.put("name", name.contains("@") ? name.substring(0, name.indexOf('@')) : name)
					.put("iat", now)
					.put("exp", now + 3600);
			setResult(RESULT_OK, new Intent().putExtra(EXTRA_ID_TOKEN, UnsignedJwt.encode(claims)));
		} catch (JSONException e) {
			setResult(RESULT_CANCELED, new Intent().putExtra(EXTRA_STATUS, CommonStatusCodes.INTERNAL_ERROR));
		}
		finish();
	}
}
