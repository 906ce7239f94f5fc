/*
 * Applies the saved locale, shows SettingsFragment as the entire content, and treats the action
 * bar Up button like Back.
 */
package ru.nordario;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.MenuItem;

import app.support.AppUtils;
import app.support.SettingsFragment;

/**
 * Activity for change global options
 *
 */
public class SettingsActivity extends Activity {

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		AppUtils.applyLocale(this.getBaseContext());
		super.onCreate(savedInstanceState);
		if (this.getActionBar() != null){
			this.getActionBar().setDisplayHomeAsUpEnabled(true);
		};
		final FragmentManager fm = this.getFragmentManager();
		final FragmentTransaction ft = fm.beginTransaction();
		// Replacing android.R.id.content puts the fragment in place of the whole content area, so
		// no layout file is inflated.
		ft.replace(android.R.id.content, new SettingsFragment());
		ft.commit();
	};

	@Override
	public final boolean onOptionsItemSelected(MenuItem item){
		switch (item.getItemId()) {
			case android.R.id.home:
				// Respond to the action bar's Up/Home button
				this.onBackPressed();
				break;
		};
		// After Up is handled, the call still goes to super, and its result is returned.
		return super.onOptionsItemSelected(item);
	};

};
