/*
 * Checks that the launcher intent resolves to MainActivity and that each of its buttons starts the
 * expected screen or site page. The tap helper clicks a view and takes the next intent the
 * activity started. The test also checks the start-up logs under the CrashReporter and
 * RatingPrompt tags.
 */
package ru.nordario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import app.support.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * getNextStartedActivity removes the intent it returns, so each tap reads only the start it
	 * caused.
	 */
	private Intent tap(Activity activity, int id) {
		activity.findViewById(id).performClick();
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void launcherIntentStartsTheMenuAndEachButtonOpensItsScreen() {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("ru.nordario");
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launcher, 0);
		assertEquals(MainActivity.class.getName(), info.activityInfo.name);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();

		Intent game = tap(activity, R.id.buttonContinue);
		assertEquals(GameActivity.class.getName(), game.getComponent().getClassName());
		// Continue sends no id, which the game takes as reopening the last puzzle.
		assertFalse(game.hasExtra("id"));
		Intent bw = tap(activity, R.id.buttonBlackWhite);
		assertEquals(ListActivity.class.getName(), bw.getComponent().getClassName());
		// The default of true makes this fail unless the extra is really set to false.
		assertFalse(bw.getBooleanExtra("typeiscolor", true));
		assertTrue(tap(activity, R.id.buttonColor).getBooleanExtra("typeiscolor", false));
		Intent howTo = tap(activity, R.id.buttonHowToPlay);
		assertEquals(Intent.ACTION_VIEW, howTo.getAction());
		assertEquals(AppUtils.getSiteUrl() + "/instructions", howTo.getDataString());
		assertEquals(AppUtils.getSiteUrl() + "/", tap(activity, R.id.footerLink).getDataString());
		assertEquals(SettingsActivity.class.getName(), tap(activity, R.id.buttonSettings).getComponent().getClassName());

		String deviceId = "device_" + AppUtils.getSystemId(activity);
		// A CrashReporter log line ends with the device id, and exactly two lines are logged under
		// RatingPrompt.
		assertTrue(ShadowLog.getLogsForTag("CrashReporter").stream().anyMatch(log -> log.msg.endsWith(deviceId)));
		assertEquals(2, ShadowLog.getLogsForTag("RatingPrompt").size());
	}
}
