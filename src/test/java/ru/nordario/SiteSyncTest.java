/*
 * Runs sync against a local SiteServer started for each test on a free port. The app is pointed at
 * it through the site.url system property, which is restored afterwards. Each test stores a login
 * in the settings preferences, starts a sync from the list menu or the account screen, and waits
 * on the activity's syncTask by idling the main looper until the task finishes. The tests check
 * what moved between the preferences and the server's accounts, the dialogs and toasts shown, the
 * message for each failure, and the error reports the server receives.
 */
package ru.nordario;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.widget.EditText;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.support.AppUtils;
import site.SiteServer;

@RunWith(RobolectricTestRunner.class)
public class SiteSyncTest {
	SiteServer site;
	String savedUrl;
	SharedPreferences prefs;

	@Before
	public void startSite() throws Exception {
		// Port 0 lets the system pick a free port. Each account is given as login:password, and a
		// third field marks one as blocked.
		site = SiteServer.start(0, "alice:secret", "carol:pw", "bob:pw:blocked");
		// The old value is kept so stopSite can restore or clear it.
		savedUrl = System.getProperty("site.url");
		System.setProperty("site.url", site.url());
		prefs = AppUtils.getSettingsPreferences(RuntimeEnvironment.getApplication());
	}

	@After
	public void stopSite() {
		site.stop();
		if (savedUrl == null) {
			System.clearProperty("site.url");
		} else {
			System.setProperty("site.url", savedUrl);
		}
	}

	ListActivity openList(String login, String password) {
		// Credentials are stored before the list is built, so the list's menu sync uses them.
		prefs.edit().putString("user_login", login).putString("user_password", password).commit();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ListActivity.class).putExtra("typeiscolor", false);
		return Robolectric.buildActivity(ListActivity.class, intent).setup().get();
	}

	static void sync(ListActivity list) throws InterruptedException {
		shadowOf(list).clickMenuItem(R.id.action_synchronize);
		await(list.syncTask);
	}

	static void await(AsyncTask<?, ?, ?> task) throws InterruptedException {
		// Up to 1000 rounds of idling and 10 ms sleeps, about 10 seconds in all. The looper has to
		// be idled because the task's completion is posted to the main thread.
		for (int i = 0; i < 1000 && task.getStatus() != AsyncTask.Status.FINISHED; i++) {
			shadowOf(getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertEquals(AsyncTask.Status.FINISHED, task.getStatus());
	}

	String report(String prefix) throws InterruptedException {
		// Each poll waits up to 10 seconds for the next report, and reports with another prefix
		// are dropped. The result is null when none matched before the queue stayed empty that
		// long.
		for (String r; (r = site.reports.poll(10, TimeUnit.SECONDS)) != null; ) {
			if (r.startsWith(prefix)) {
				return r;
			}
		}
		return null;
	}

	@Test
	public void synchronizeFromTheListMergesBothWays() throws Exception {
		SiteServer.Account alice = site.accounts.get("alice");
		// The site holds a solve of puzzle 1 and a save of puzzle 2. Locally, a save of puzzle 3
		// and a 95-second solve of puzzle 4 wait under forsite_ keys.
		alice.solve("1", 40, 1);
		alice.save("2", "site-save-2", 1);
		prefs.edit().putString("forsite_nonogram_3", "local-save-3").putInt("forsite_nonogram_4_solved", 95).commit();
		ListActivity list = openList("alice", "secret");
		// Earlier dialogs are cleared, so getShownDialogs below holds only the sync's.
		ShadowDialog.reset();

		sync(list);

		// Site data came down into the plain keys. Local pending data went up, and its forsite_
		// keys were dropped.
		assertTrue(prefs.getBoolean("nonogram_1_solved", false));
		assertEquals("site-save-2", prefs.getString("nonogram_2", null));
		assertEquals("local-save-3", alice.data.get("3"));
		assertEquals(Integer.valueOf(95), alice.seconds.get("4"));
		assertFalse(prefs.contains("forsite_nonogram_3"));
		assertFalse(prefs.contains("forsite_nonogram_4_solved"));
		// The sync time is stored for the next pass.
		assertTrue(prefs.getLong("site_last_sync", 0) > 0);
		assertTrue(ShadowToast.showedToast(list.getString(R.string.sync_complete_ok)));
		// A spinner, then a bar over 3 steps + 1 site save + 1 pending save + 1 pending solve.
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		assertEquals(2, dialogs.size());
		ProgressDialog bar = (ProgressDialog) dialogs.get(1);
		assertEquals(6, bar.getMax());
		assertEquals(6, bar.getProgress());
		assertFalse(dialogs.get(0).isShowing() || bar.isShowing());
		// Sync clears listLoaded so the list reloads.
		assertFalse(ListActivity.listLoaded);

		// A second pass brings nothing back: the site's changes are older than the stored sync time.
		prefs.edit().remove("nonogram_2").commit();
		sync(list);
		assertFalse(prefs.contains("nonogram_2"));
	}

	void expectError(ListActivity list, String login, String password, int message) throws InterruptedException {
		// The stored login is rewritten before each sync, so one list can try several accounts.
		prefs.edit().putString("user_login", login).putString("user_password", password).commit();
		sync(list);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(list.getString(message), shadowOf(dialog).getMessage().toString());
		// The alert must close when its positive button is clicked.
		dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void syncErrorsShowTheirMessages() throws Exception {
		ListActivity list = openList("alice", "wrong");
		expectError(list, "alice", "wrong", R.string.sync_complete_error_password_incorrect);
		expectError(list, "nobody", "pw", R.string.sync_complete_error_user_not_found);
		expectError(list, "bob", "pw", R.string.sync_complete_error_user_block);
		for (int i = 0; i < 5; i++) { // wrong tries made straight at the site
			// Five failed logins for this account hit the site's limit, so the app's correct
			// password is refused as well.
			AppUtils.postRequest(site.url() + "/public/api/authorize.php", "login=carol&password=x");
		}
		expectError(list, "carol", "pw", R.string.sync_complete_error_antibruteforce);
		// With the site stopped the connection fails, and the internet error shows.
		site.stop();
		expectError(list, "alice", "secret", R.string.sync_complete_error_internet);
	}

	@Test
	public void accountScreenSyncRunsTheSync() throws Exception {
		// The site records a solve of puzzle 2 for this account, which the sync must bring down.
		site.accounts.get("alice").solve("2", 30, 1);
		ActivityController<SettingsAuthActivity> controller = Robolectric.buildActivity(SettingsAuthActivity.class).setup();
		SettingsAuthActivity auth = controller.get();
		((EditText) auth.findViewById(R.id.username)).setText("alice");
		((EditText) auth.findViewById(R.id.password)).setText("secret");
		auth.findViewById(R.id.button_sync).performClick();
		assertNotNull(auth.syncTask);
		// The account screen stores the login and runs the same merge as the list does.
		await(auth.syncTask);
		assertEquals("alice", prefs.getString("user_login", null));
		assertTrue(prefs.getBoolean("nonogram_2_solved", false));
		assertTrue(ShadowToast.showedToast(auth.getString(R.string.sync_complete_ok)));

		// Leaving while a slow site has not answered cancels the sync and closes its spinner
		ServerSocket slowSite = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		System.setProperty("site.url", "http://127.0.0.1:" + slowSite.getLocalPort());
		auth.findViewById(R.id.button_sync).performClick();
		AsyncTask<?, ?, ?> task = auth.syncTask;
		// accept blocks until the app connects, so the request is in flight before the screen is
		// paused.
		Socket request = slowSite.accept();
		// Pausing cancels the task. Closing both sockets then ends the blocked request so the task
		// can finish.
		controller.pause().resume();
		slowSite.close();
		request.close();
		await(task);
		// The sync's spinner has been closed.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void errorReportsReachTheSite() throws Exception {
		// The error text appears form-encoded in the report's query, with spaces turned into '+'.
		AppUtils.reportError("sync test failure", new Throwable());
		assertNotNull(report("/public/api/error.php?status=error&errortext=sync+test+failure&"));
		ListActivity list = openList("alice", "secret");
		// Billing errors go to purchases.php and carry the login and password stored in the
		// settings.
		list.purchaseManager.logError("billing test failure", new Throwable());
		String r = report("/public/api/purchases.php?status=error&errortext=billing+test+failure&");
		assertNotNull(r);
		assertTrue(r.contains("&login=alice&password=secret"));
	}
}
