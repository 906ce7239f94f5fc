/*
 * Shows a fixed grid of background choices and saves the tapped one under the saf5d key in the
 * default shared preferences, then closes. Each path in backgrounds matches by index the ImageView
 * whose id name is nbg_item_ followed by that index, so array order and layout ids must stay in
 * step. The stored choice gets a highlight, drawn as a foreground on Android 6.0 and later and as
 * a background with padding before that. Views are resized to 112 dp only when that exceeds 200
 * pixels.
 */
package ru.nordario;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;

import app.support.AppUtils;

import java.lang.reflect.Field;

/**
 * Activity for selecting the game background
 *
 */
public class SettingsBackgroundSelectActivity extends Activity {

	/**
	 * Path read from preferences; when nothing is stored it is empty and matches the first entry
	 * of backgrounds.
	 */
	public String selectedBackground = "";
	public SharedPreferences prefs = null;
	/**
	 * Index i maps to view nbg_item_i; the empty first entry is a selectable choice too, and it is
	 * highlighted when nothing is stored.
	 */
	public String[] backgrounds = {
		"",
		"/i/backgrounds/default_background.jpg",
		"/i/backgrounds/712951787.jpg",
		"/i/backgrounds/256440598.jpg",
		"/i/backgrounds/199324321.jpg",
		"/i/backgrounds/553747738.jpg",
		"/i/backgrounds/40748459.jpg",
		"/i/backgrounds/344860106.jpg",
		"/i/backgrounds/243447914.jpg",
		"/i/backgrounds/675292932.jpg",
		"/i/backgrounds/438867491.jpg",
		"/i/backgrounds/655577633.jpg",
		"/i/backgrounds/1184639.jpg",
		"/i/backgrounds/608106127.jpg",
		"/i/backgrounds/363308382.jpg",
		"/i/backgrounds/911870668.jpg",
		"/i/backgrounds/630812673.jpg",
		"/i/backgrounds/722864213.jpg",
		"/i/backgrounds/932613430.jpg",
		"/i/backgrounds/892708456.jpg",
		"/i/backgrounds/wood_114.jpg",
		"/i/backgrounds/wood_43.jpg",
		"/i/backgrounds/wood_17.jpg",
		"/i/backgrounds/wood_7.jpg",
		"/i/backgrounds/wood.jpg",
		"/i/backgrounds/wood_66.jpg",
		"/i/backgrounds/wood_67.jpg",
		"/i/backgrounds/wood_3.jpg",
		"/i/backgrounds/wood_21.jpg",
		"/i/backgrounds/wood_2.jpg",
		"/i/backgrounds/wood_72.jpg",
		"/i/backgrounds/wood_74.jpg",
		"/i/backgrounds/wood_22.jpg",
		"/i/backgrounds/wood_12.jpg",
		"/i/backgrounds/wood_36.jpg",
		"/i/backgrounds/wood_91.jpg",
		"/i/backgrounds/wood_27.jpg",
		"/i/backgrounds/wood_88.jpg",
		"/i/backgrounds/wood_64.jpg",
		"/i/backgrounds/wood_41.jpg",
		"/i/backgrounds/wood_50.jpg",
		"/i/backgrounds/wood_13.jpg",
		"/i/backgrounds/wood_33.jpg",
		"/i/backgrounds/wood_38.jpg",
		"/i/backgrounds/wood_55.jpg",
		"/i/backgrounds/wood_34.jpg",
		"/i/backgrounds/wood_25.jpg",
		"/i/backgrounds/wood_44.jpg",
		"/i/backgrounds/wood2.jpg",
		"/i/backgrounds/wood_42.jpg",
		"/i/backgrounds/wood_99.jpg",
		"/i/backgrounds/wood_109.jpg",
		"/i/backgrounds/wood_62.jpg",
		"/i/backgrounds/wood_53.jpg",
		"/i/backgrounds/wood_24.jpg",
		"/i/backgrounds/wood_103.jpg",
		"/i/backgrounds/grass_14.jpg",
		"/i/backgrounds/grass_9.jpg",
		"/i/backgrounds/grass_15.jpg"
	};

	@SuppressWarnings("JavaReflectionMemberAccess")
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		AppUtils.applyLocale(this.getBaseContext());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_background_select);
		if (this.getActionBar() != null){
			this.getActionBar().setDisplayHomeAsUpEnabled(true);
		};
		this.setTitle(R.string.setting_saf5d_title);
		//Force the overflow menu even on devices with a hardware menu key
		Context appContext = this.getApplicationContext();
		try{
			ViewConfiguration config = ViewConfiguration.get(appContext);
			// If the private field is absent or cannot be set, the exception is ignored and the
			// menu-key setting stays as the system reports it.
			Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
			if(menuKeyField != null){
				menuKeyField.setAccessible(true);
				menuKeyField.setBoolean(config, false);
			};
		}catch(Exception ex){
			//Ignore
		};
		//Creating content
		this.prefs = this.getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(this), Context.MODE_PRIVATE);
		// The preferences are opened by the default file name with MODE_PRIVATE, which is the same
		// file PreferenceManager.getDefaultSharedPreferences returns.
		this.selectedBackground = this.prefs.getString("saf5d", "");
		// If dpToPx(112) returns 224, the views become 224 by 224 pixels; a return of 168 leaves
		// the layout sizes unchanged.
		int bsize = AppUtils.dpToPx(112);
		boolean resizeImages = bsize > 200;
		for (int i = 0; i < this.backgrounds.length; i++){
			// Every index needs a matching nbg_item view id in the layout, because the result is
			// used without a null check.
			final ImageView imageView = (ImageView) this.findViewById(this.getResources().getIdentifier("nbg_item_" + i, "id", this.getPackageName()));
			if (resizeImages){
				imageView.getLayoutParams().height = bsize;
				imageView.getLayoutParams().width = bsize;
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				imageView.requestLayout();
			};
			// With no stored choice, the empty first entry matches, so the first item is
			// highlighted.
			if (this.selectedBackground.equals(this.backgrounds[i])){
				// View.setForeground exists only from API 23; older versions draw the border as a
				// background, and the 24 dp padding shrinks the image so the border shows around
				// it.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
					//Use foreground
					imageView.setForeground(this.getDrawable(R.drawable.rborderedbackgroundselected));
				}else{
					//Use background and padding
					imageView.setBackgroundResource(R.drawable.rborderedbackgroundselected);
					imageView.setPadding(
						AppUtils.dpToPx(24),
						AppUtils.dpToPx(24),
						AppUtils.dpToPx(24),
						AppUtils.dpToPx(24)
					);
				};
			};
			// Each listener holds its own path, so a tap saves exactly that entry.
			imageView.setOnClickListener(new BackgroundClickListener(this.backgrounds[i]));
		};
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

	/**
	 * Saves its path under saf5d and closes the screen; apply updates the in-memory preferences at
	 * once, so readers in the same process see the new value immediately.
	 */
	public final class BackgroundClickListener implements View.OnClickListener {
		public String backgroundPath;
		public BackgroundClickListener(String path){
			this.backgroundPath = path;
		};
		@Override
		public final void onClick(View arg0) {
			SharedPreferences.Editor editor = SettingsBackgroundSelectActivity.this.prefs.edit();
			editor.putString("saf5d", this.backgroundPath);
			editor.apply();
			SettingsBackgroundSelectActivity.this.onBackPressed();
		}
	};
}
