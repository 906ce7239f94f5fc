/*
 * Lets the user edit the login and password stored under user_login and user_password, which the
 * billing code also sends to the site. The fields start from the stored values, and they are
 * written back on every pause and before each sync. The sync button starts a SiteSyncTask only
 * when neither value is empty, and onPause cancels and drops that task. The two text links open
 * the registration and password recovery pages in the browser.
 */
package ru.nordario;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.support.AppUtils;
import app.support.SiteSyncTask;

/**
 * Activity for entering the sync account credentials
 *
 */
public class SettingsAuthActivity extends Activity {

	public EditText loginField = null;
	public EditText passwordField = null;
	/**
	 * The running sync task, kept so onPause can cancel it; null before any sync and after each
	 * pause.
	 */
	public AsyncTask syncTask = null;
	public SharedPreferences prefs = null;
	public static final int DEFAULT_VALUE = 0;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		AppUtils.applyLocale(this.getBaseContext());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings_auth);
		if (this.getActionBar() != null){
			this.getActionBar().setDisplayHomeAsUpEnabled(true);
		};
		this.setTitle(R.string.setting_window4);
		this.prefs = AppUtils.getSettingsPreferences(this);
		((Button)this.findViewById(R.id.button_sync)).setOnClickListener(this.syncClickListener);
		((TextView)this.findViewById(R.id.textViewRegistration)).setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View arg0) {
				AppUtils.openInBrowser(SettingsAuthActivity.this, "/register");
			}
		});
		((TextView)this.findViewById(R.id.textViewForgot)).setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View arg0) {
				AppUtils.openInBrowser(SettingsAuthActivity.this, "/forgot");
			}
		});
		// Missing keys give empty fields.
		String login = this.prefs.getString("user_login", "");
		String password = this.prefs.getString("user_password", "");
		this.loginField = (EditText)this.findViewById(R.id.username);
		this.passwordField = (EditText)this.findViewById(R.id.password);
		this.loginField.setText(login);
		this.passwordField.setText(password);
	};

	@Override
	public final boolean onOptionsItemSelected(MenuItem item){
		switch (item.getItemId()) {
			case android.R.id.home:
				// Respond to the action bar's Up/Home button
				this.onBackPressed();
				break;
		};
		return super.onOptionsItemSelected(item);
	};

	@Override
	public final void onPause() {
		super.onPause();
		// Saving on pause keeps edits even when the user leaves with Back or Up without syncing.
		this.saveCredentials();
		if (this.syncTask != null){
			// cancel(true) may interrupt the task's thread while it runs; clearing the reference
			// keeps a later pause from cancelling it again.
			this.syncTask.cancel(true);
			this.syncTask = null;
		};
	};
	public final void saveCredentials(){
		String login = this.loginField.getText().toString();
		String password = this.passwordField.getText().toString();
		SharedPreferences prefs = this.prefs;
		SharedPreferences.Editor spe = prefs.edit();
		spe.putString("user_login", login);
		spe.putString("user_password", password);
		// apply writes in the background and reports no failure, unlike the commit used for
		// purchase counts.
		spe.apply();
	};

	/**
	 * As an instance field initializer, this is assigned before onCreate runs, so onCreate can
	 * attach it to the sync button.
	 */
	public final View.OnClickListener syncClickListener = new View.OnClickListener() {
		@Override
		public final void onClick(View arg0) {
			// Saving happens before validation, so empty fields still overwrite the stored
			// credentials.
			SettingsAuthActivity.this.saveCredentials();
			//Start sync only when both login and password are filled in
			String login = SettingsAuthActivity.this.loginField.getText().toString();
			String password = SettingsAuthActivity.this.passwordField.getText().toString();
			// The login is checked first, so with both fields empty only the empty-login message
			// appears.
			if (login != null && login.length() > 0){
				if (password != null && password.length() > 0){
					// Each valid click starts a new task and replaces the stored reference, so
					// onPause cancels only the latest one.
					SettingsAuthActivity.this.syncTask = (new SiteSyncTask(SettingsAuthActivity.this, login, password)).execute();
				}else{
					Toast.makeText(SettingsAuthActivity.this.getApplicationContext(), R.string.sync_auth_error_password_empty, Toast.LENGTH_LONG).show();
				};
			}else{
				Toast.makeText(SettingsAuthActivity.this.getApplicationContext(), R.string.sync_auth_error_login_empty, Toast.LENGTH_LONG).show();
			};
		}
	};
}
