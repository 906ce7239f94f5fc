/*
 * Drives the list activity's purchase handling against a local SiteServer, whose URL is put in the
 * site.url property before each test and put back afterwards. The tests call the billing listener
 * callbacks directly with hand-built result codes and Purchase JSON. They then check toasts, the
 * stored purchase counters, the cart button, the number of list entries shown and the report
 * strings the server receives.
 */
package ru.nordario;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import app.support.AppUtils;
import app.support.ConsumeListener;
import app.support.PurchaseQueryListener;
import app.support.PurchasesUpdateListener;

import com.android.billingclient.api.Purchase;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import site.SiteServer;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
	private SiteServer site;
	private String oldUrl;
	/**
	 * Every decoded report so far; awaitReport searches it first, so a report that arrived early
	 * is not lost, and one report can satisfy several waits.
	 */
	private final List<String> seen = new ArrayList<>();

	@Before
	public void startSite() throws Exception {
		site = SiteServer.start(0);
		// setProperty returns the previous value, which stopSite puts back.
		oldUrl = System.setProperty("site.url", site.url());
	}

	@After
	public void stopSite() {
		System.setProperty("site.url", oldUrl);
		site.stop();
	}

	@Test
	public void unpaidListReportsCartFailsAndLeavingClosesClient() throws Exception {
		ActivityController<ListActivity> controller = ListActivityTest.open(true);
		ListActivity activity = controller.get();
		// Setup ends with response code 3, and the report sent carries purchases.php?status=error.
		assertTrue(awaitReport("onBillingSetupFinished: getResponseCode()==3").contains("purchases.php?status=error"));
		Intent updated = new Intent("com.android.vending.billing.PURCHASES_UPDATED");
		assertTrue(shadowOf(activity.getApplication()).hasReceiverForIntent(updated));

		Button cart = activity.findViewById(R.id.buttonCart);
		assertEquals(View.VISIBLE, cart.getVisibility());
		assertEquals(activity.getString(R.string.billing_button_cart_default_caption), cart.getText().toString());
		assertEquals(1, activity.purchaseManager.purchaseCount);
		// Buying with no product details shows the unknown-error toast and reports
		// billingSkuDetails==null.
		cart.performClick();
		assertToast(activity, R.string.billing_trybuy_unknown_error);
		awaitReport("billingSkuDetails==null");

		// Kept before the lifecycle ends, so its state can be checked after destroy.
		com.android.billingclient.api.b_2 client = activity.purchaseManager.billingClient;
		controller.pause().stop().destroy();
		assertEquals(3, client.a);
		// The PURCHASES_UPDATED receiver is expected to be unregistered after destroy.
		assertFalse(shadowOf(activity.getApplication()).hasReceiverForIntent(updated));
	}

	@Test
	public void purchaseOpensPackageAndPendingWaits() throws Exception {
		ListActivity activity = ListActivityTest.open(true).get();
		SharedPreferences prefs = AppUtils.getSettingsPreferences(activity);
		int shown = shown(activity);
		PurchasesUpdateListener updates = new PurchasesUpdateListener(activity.purchaseManager);

		// A pending purchase, state 2, brings a toast and a report but does not add to the
		// counter.
		updates.a(result(0), purchases("{'productId':'c100','purchaseState':2}"));
		assertToast(activity, R.string.billing_new_purchase_state_pending);
		awaitReport("+-handlePurchase: getPurchaseState()==PENDING");
		assertEquals(0, prefs.getInt("color_purchased", 0));

		// A purchased state with an order and a token adds 100 to color_purchased, reports
		// status=pre, and leads to a consume response of -1.
		updates.a(result(0), purchases("{'productId':'c100','purchaseState':1,'orderId':'o1','purchaseToken':'t1'}"));
		assertEquals(100, prefs.getInt("color_purchased", 0));
		assertToast(activity, R.string.billing_purchase_ok);
		assertTrue(awaitReport("status=pre").contains("type=c100&status=pre"));
		awaitReport("onConsumeResponse: getResponseCode()==-1");
		ListActivityTest.waitLoaded(activity);
		// The list reloads with one more entry and the cart button hidden.
		assertEquals(shown + 1, shown(activity));
		assertEquals(View.GONE, activity.findViewById(R.id.buttonCart).getVisibility());
	}

	@Test
	public void queryAndAcknowledgeResultsReport() throws Exception {
		ListActivity activity = ListActivityTest.open(false).get();
		SharedPreferences prefs = AppUtils.getSettingsPreferences(activity);
		int shown = shown(activity);
		PurchaseQueryListener query = new PurchaseQueryListener(activity.purchaseManager);
		// A failing code comes with a null purchase list and is reported as it is.
		query.a(result(6), null);
		awaitReport("queryPurchases: getResponseCode()==6");
		// A purchase without an acknowledged field is reported as acknowledged.
		query.a(result(0), purchases("{'productId':'bw100','purchaseState':1}"));
		awaitReport("queryPurchases: isAcknowledged()==true");
		query.a(result(0), purchases("{'acknowledged':false,'purchaseState':0}"));
		awaitReport("queryPurchases: getPurchaseState()==0");
		query.a(result(0), purchases("{'acknowledged':false,'purchaseState':2}"));
		awaitReport("+-queryPurchases: getPurchaseState()==PENDING");
		assertToast(activity, R.string.billing_old_purchase_state_pending);

		// An unacknowledged bought purchase is granted: the report says PURCHASED, and
		// blackwhite_purchased becomes 100.
		Purchase bought = new Purchase("{'acknowledged':false,'productId':'bw100','purchaseState':1,'orderId':'o2','purchaseToken':'t2'}");
		query.a(result(0), Arrays.asList(bought));
		awaitReport("queryPurchases: getPurchaseState()==PURCHASED");
		assertTrue(awaitReport("status=pre").contains("type=bw100&status=pre"));
		assertEquals(100, prefs.getInt("blackwhite_purchased", 0));
		ListActivityTest.waitLoaded(activity);
		assertEquals(shown + 1, shown(activity));

		ConsumeListener consume = new ConsumeListener(activity.purchaseManager, bought);
		// A successful consume reports status=ok with the order id; a failing code 8 is reported
		// as a response code.
		consume.a(result(0));
		String ok = awaitReport("status=ok");
		assertTrue(ok, ok.contains("type=bw100&status=ok") && ok.contains("orderid=o2"));
		consume.a(result(8));
		awaitReport("onConsumeResponse: getResponseCode()==8");
	}

	static int shown(ListActivity activity) {
		ViewGroup rows = activity.findViewById(R.id.mainLinearLayout);
		int count = 0;
		// Adds up the children of every row, so each child of mainLinearLayout must be a
		// ViewGroup.
		for (int i = 0; i < rows.getChildCount(); i++) count += ((ViewGroup) rows.getChildAt(i)).getChildCount();
		return count;
	}

	static void assertToast(ListActivity activity, int text) {
		assertEquals(activity.getString(text), ShadowToast.getTextOfLatestToast());
	}

	static List<Purchase> purchases(String json) throws Exception {
		return Arrays.asList(new Purchase(json));
	}

	static z0.c_2 result(int code) {
		// Builds the result object the listener callbacks take, with code placed in its a field.
		z0.c_2 result = new z0.c_2();
		result.a = code;
		return result;
	}

	// Reports come from background threads in any order
	private String awaitReport(String text) throws InterruptedException {
		// One 10-second deadline covers all polls in this call.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			for (String report : seen) if (report.contains(text)) return report;
			// Waits at least 1 ms per poll; a null after the deadline fails with the list of
			// reports seen so far.
			String report = site.reports.poll(Math.max(1, end - System.currentTimeMillis()), TimeUnit.MILLISECONDS);
			assertNotNull(text + " not in " + seen, report);
			// Decoded before it is stored, so plain text such as type=c100&status=pre matches.
			seen.add(URLDecoder.decode(report, StandardCharsets.UTF_8));
		}
	}
}
