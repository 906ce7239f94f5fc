package ru.nordario;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.f0_2;
import androidx.fragment.app.x_2;

import d.h_2;

import app.support.AppUtils;
import app.support.SettingsFragment;

/**
 * Activity for change global options
 *
 */
public class SettingsActivity extends h_2 {

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		AppUtils.applyLocale(this.getBaseContext());
		super.onCreate(savedInstanceState);
		if (this.r() != null){
			this.r().a(true);
		};
		final x_2 fm = this.n();
		final f0_2 ft = new androidx.fragment.app.a_2(fm);
		ft.e(android.R.id.content, new SettingsFragment());
		ft.c();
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

};
