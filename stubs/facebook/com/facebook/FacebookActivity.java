// Stand-in for Facebook's login dialog (FacebookActivity): a plain screen listing the device's
// Facebook accounts (AccountManager, type com.facebook.auth.login) as buttons, and Cancel.
// Picking an account answers with an access token for it (AccessToken.issue) and the permissions
// asked for; Cancel answers RESULT_CANCELED.
package com.facebook;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class FacebookActivity extends Activity {
	public static final String EXTRA_PERMISSIONS = "permissions";
	public static final String EXTRA_TOKEN = "access_token";
	static final String ACCOUNT_TYPE = "com.facebook.auth.login";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout list = new LinearLayout(this);
		list.setOrientation(LinearLayout.VERTICAL);
		TextView title = new TextView(this);
		title.setText("Log in with Facebook");
		list.addView(title);
		for (Account account : AccountManager.get(this).getAccountsByType(ACCOUNT_TYPE)) {
			Button button = new Button(this);
			button.setText(account.name);
			button.setOnClickListener(v -> {
				setResult(RESULT_OK, new Intent()
						.putExtra(EXTRA_TOKEN, AccessToken.issue(account.name, account.name))
						.putStringArrayListExtra(EXTRA_PERMISSIONS, getIntent().getStringArrayListExtra(EXTRA_PERMISSIONS)));
				finish();
			});
			list.addView(button);
		}
		Button cancel = new Button(this);
		cancel.setText("Cancel");
		cancel.setOnClickListener(v -> {
			setResult(RESULT_CANCELED);
			finish();
		});
		list.addView(cancel);
		setContentView(list);
	}
}
