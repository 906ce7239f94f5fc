/*
 * Robolectric tests of the settings screen, its background picker and its account screen. row
 * finds a preference's list row in the fragment's adapter, binds it with getView as the screen
 * would, and can click it. The tests then check the started activity, the stored preference or the
 * bound views. Settings reach other code through preferences and static fields such as
 * GameScreen.Settings.confirmClear and AppUtils.language, which the language test puts back
 * afterwards.
 */
package ru.nordario;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import app.support.AppUtils;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	static PreferenceFragment fragment(Activity activity) {
		// SettingsActivity hosts its PreferenceFragment in android.R.id.content.
		return (PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
	}

	// The list row of a preference, bound as the screen shows it; click taps it
	static View row(PreferenceFragment f, Preference p, boolean click) {
		ListView list = (ListView) f.getView().findViewById(android.R.id.list);
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// An identity comparison: the row must hold this very Preference object.
			if (adapter.getItem(i) == p) {
				// A new view is bound on each call, so a row read after a change shows the current
				// state.
				View view = adapter.getView(i, null, list);
				// performItemClick goes through the list's item click, the same path a real tap on
				// the row takes.
				if (click) list.performItemClick(view, i, adapter.getItemId(i));
				return view;
			}
		}
		// Reached only when the preference is not in the adapter.
		throw new AssertionError("no row for " + p.getKey());
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void screenAndLanguage() {
		ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
		PreferenceFragment f = fragment(controller.get());
		for (String key : new String[] {"lang", "saf5d", "window4", "confirm_clear", "presentation"}) {
			assertNotNull(key, f.findPreference(key));
		}
		// The window4 row opens the account screen.
		row(f, f.findPreference("window4"), true);
		Intent intent = shadowOf(controller.get()).getNextStartedActivity();
		assertEquals(SettingsAuthActivity.class.getName(), intent.getComponent().getClassName());

		// clearProperty returns the old value, which the finally block restores. With no site.url
		// override, the site address follows the language.
		String site = System.clearProperty("site.url");
		Locale locale = Locale.getDefault();
		try {
			assertEquals("en", AppUtils.getLanguageCode());
			row(f, f.findPreference("lang"), true);
			idle(); // the list dialog is drawn before the tap
			// Item 1 of the language list stores "ru". The language code, the site address and the
			// preference titles all follow that choice.
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
			idle();
			assertEquals("ru", PreferenceManager.getDefaultSharedPreferences(controller.get()).getString("lang", null));
			assertEquals("ru", AppUtils.getLanguageCode());
			assertEquals("https://www.puzzle-site-ru.example", AppUtils.getSiteUrl());
			assertEquals("Язык", fragment(controller.get()).findPreference("lang").getTitle().toString());
		} finally {
			// AppUtils.language and the default locale are static, so they are reset for later
			// tests.
			AppUtils.language = "";
			Locale.setDefault(locale);
			if (site != null) System.setProperty("site.url", site);
		}
	}

	@Test
	public void backgroundPicker() {
		ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
		PreferenceFragment f = fragment(controller.get());
		PreferenceImage background = (PreferenceImage) f.findPreference("saf5d");
		// No background is stored yet, so the preference holds no image.
		assertNull(background.image);
		row(f, background, true);
		Intent intent = shadowOf(controller.get()).getNextStartedActivity();
		assertEquals(SettingsBackgroundSelectActivity.class.getName(), intent.getComponent().getClassName());

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(controller.get());
		// With wood.jpg stored, the picker should mark only the item that matches it.
		prefs.edit().putString("saf5d", "/i/backgrounds/wood.jpg").commit();
		SettingsBackgroundSelectActivity picker = Robolectric.buildActivity(SettingsBackgroundSelectActivity.class, intent).setup().get();
		for (int i = 0; i < 59; i++) {
			// Views nbg_item_0 to nbg_item_58 are looked up by name. The one whose backgrounds
			// entry equals the stored value has a foreground, and every other one has none.
			ImageView item = picker.findViewById(picker.getResources().getIdentifier("nbg_item_" + i, "id", picker.getPackageName()));
			assertEquals("item " + i, picker.backgrounds[i].equals("/i/backgrounds/wood.jpg"), item.getForeground() != null);
		}
		// Clicking item 3 stores its path and closes the picker.
		picker.findViewById(R.id.nbg_item_3).performClick();
		assertEquals(picker.backgrounds[3], prefs.getString("saf5d", null));
		assertTrue(picker.isFinishing());

		// Back in the settings, the chosen background shows; "none" clears it
		controller.pause().resume();
		assertNotNull(background.image);
		// The bound row's displayimage view shows the chosen picture.
		assertNotNull(((ImageView) row(f, background, false).findViewById(R.id.displayimage)).getDrawable());
		prefs.edit().putString("saf5d", "").commit();
		controller.pause().resume();
		assertNull(background.image);
	}

	@Test
	public void accountScreen() {
		ActivityController<SettingsAuthActivity> controller = Robolectric.buildActivity(SettingsAuthActivity.class).setup();
		SettingsAuthActivity a = controller.get();
		EditText login = a.findViewById(R.id.username);
		EditText password = a.findViewById(R.id.password);
		// The password field hides its text.
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, password.getInputType());
		View sync = a.findViewById(R.id.button_sync);
		// The checks run in order: an empty login is reported first, then an empty password. No
		// sync task starts until both are set.
		sync.performClick();
		assertEquals(a.getString(R.string.sync_auth_error_login_empty), ShadowToast.getTextOfLatestToast());
		login.setText("user");
		sync.performClick();
		assertEquals(a.getString(R.string.sync_auth_error_password_empty), ShadowToast.getTextOfLatestToast());
		assertNull(a.syncTask);
		password.setText("secret");
		sync.performClick();
		// With both fields filled, a sync task starts behind a progress dialog.
		assertNotNull(a.syncTask);
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		// Taking the screen down stores the entered login and password, and a new screen fills
		// them back in.
		controller.pause().stop().destroy();

		SettingsAuthActivity again = Robolectric.buildActivity(SettingsAuthActivity.class).setup().get();
		assertEquals("user", ((EditText) again.findViewById(R.id.username)).getText().toString());
		assertEquals("secret", ((EditText) again.findViewById(R.id.password)).getText().toString());
	}

	@Test
	public void presentationFollowsConfirmClear() {
		PreferenceFragment f = fragment(Robolectric.buildActivity(SettingsActivity.class).setup().get());
		SwitchPreference confirm = (SwitchPreference) f.findPreference("confirm_clear");
		PreferencePresentation presentation = (PreferencePresentation) f.findPreference("presentation");
		// confirm_clear starts on. Each click flips it, so the loop expects false and then true.
		assertTrue(confirm.isChecked());
		for (boolean on : new boolean[] {false, true}) {
			row(f, confirm, true);
			assertEquals(on, confirm.isChecked());
			// The static GameScreen.Settings.confirmClear follows the switch at once.
			assertEquals(on, GameScreen.Settings.confirmClear);
			// On shows the video clip and hides the still image; off does the reverse. The unused
			// resource id is 0.
			assertEquals(on ? 0 : R.drawable.presentation_still, presentation.imageResId);
			assertEquals(on ? R.raw.presentation_clip : 0, presentation.videoResId);
			View view = row(f, presentation, false);
			assertEquals(on ? View.INVISIBLE : View.VISIBLE, view.findViewById(R.id.preference_presentation_image).getVisibility());
			assertEquals(on ? View.VISIBLE : View.INVISIBLE, view.findViewById(R.id.preference_presentation_video).getVisibility());
		}
	}
}
