/*
 * Shows the black-and-white or colored puzzle list as rows of preview tiles, opens a tapped
 * puzzle, synchronizes with the site and sells more puzzles through Google Play Billing. onResume
 * calls reloadList whenever the static listLoaded flag is false. reloadList runs ListLoadTask,
 * which reads the JSON list asset in the background, packs visible puzzles into rows that fit the
 * screen and publishes each row for addRow to build on the UI thread. When loading ends, the
 * locked-puzzle count goes to the BillingManager, which drives the cart button; tapping it calls
 * launchBillingFlow, which checks the client, builds the request bundle and starts
 * ProxyBillingActivity with the returned buy intent. onPause and onDestroy cancel running tasks,
 * and onDestroy also ends the billing connection.
 */
package ru.nordario;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.billingclient.api.ProxyBillingActivity;
import com.android.billingclient.api.SkuDetails;

import app.support.AppUtils;
import app.support.SiteSyncTask;

import reporting.ErrorReporter;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import z0.l_2;
import z0.m_2;
import z0.r_2;
import z0.v_2;

public class ListActivity extends Activity {
	/**
	 * Static, so every instance of this activity shares it. Only ListLoadTask.onPostExecute sets
	 * it true, clearList and reloadList reset it, and onResume reloads the list whenever it is
	 * false.
	 */
	public static boolean listLoaded;

	/**
	 * Comes from the launching intent's "scrolltocartbutton" extra and is used once: the first
	 * completed load scrolls the list down and then clears it.
	 */
	public boolean scrollToCart = false;

	/**
	 * Created in onCreate and set to null in onDestroy after its billing client is torn down; the
	 * cart button and ListLoadTask.onPostExecute use it in between.
	 */
	public BillingManager purchaseManager = null;

	/**
	 * Both toggles are loaded from settings in onCreate, flipped from the options menu and written
	 * back in onPause.
	 */
	public boolean hideSolved = false;
	public boolean showTitles = false;
	/**
	 * Set from the "typeiscolor" extra. It picks the title, list2.json or list1.json, the
	 * purchase-count preference key and whether labels include a color count.
	 */
	public Boolean colored = false;

	/**
	 * The tapped item, tinted grey by NonogramClickListener; onResume paints it back to white when
	 * returning to a list that is already loaded.
	 */
	public View selectedView = null;
	/**
	 * The running ListLoadTask, if any. reloadList cancels it before starting a new one, and
	 * onPause and onDestroy also cancel it.
	 */
	public AsyncTask loadTask = null;
    /**
     * The SiteSyncTask started from the synchronize menu item, kept only so onPause can cancel it.
     */
    public AsyncTask syncTask = null;
	public SharedPreferences prefs = null;

	/** Called when the activity is first created. */
	@Override
	public final void onCreate(Bundle savedInstanceState) {
        AppUtils.applyLocale(getBaseContext());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list);

		if (getActionBar() != null) {
			getActionBar().setDisplayHomeAsUpEnabled(true);
		}

		// Missing extras default to false, which gives the black-and-white list with no
		// auto-scroll.
		colored = getIntent().getBooleanExtra("typeiscolor", false);
		scrollToCart = getIntent().getBooleanExtra("scrolltocartbutton", false);

		setTitle(colored ? R.string.menu_colored_title : R.string.menu_bw_title);
		// show the overflow menu button even on devices with a menu key
		Context context = getApplicationContext();
		// If the hidden field is missing or cannot be set, the exception is ignored and the menu
		// key behaviour stays as it is.
		try {
			ViewConfiguration config = ViewConfiguration.get(context);
			Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
			if (menuKeyField != null) {
				menuKeyField.setAccessible(true);
				menuKeyField.setBoolean(config, false);
			}
		} catch (Exception ex) {
			// Ignore
		}

		// Through this listener the billing manager can show or hide the cart button with a price,
		// and can rebuild the list after a purchase is stored so the unlocked puzzles appear.
		purchaseManager = new BillingManager(this, this, colored, new BillingManager.BillingListener() {
			@Override
			public boolean activateCartButton(final boolean show, final String price) {
				final Button b = Button.class.cast(findViewById(R.id.buttonCart));
				// The button is hidden first, so a call with show false leaves it gone; only a
				// call with show true sets the price text and shows it.
				b.setVisibility(View.GONE);
				if (show) {
					b.setText(price);
					b.setVisibility(View.VISIBLE);
				}
				return true;
			}

			@Override
			public void onPurchaseStored() {
				reloadList();
			}
		});

		// listLoaded is static, so it is reset here. Otherwise a list loaded by an earlier
		// instance would make onResume skip loading this instance's rows.
		selectedView = null;
		listLoaded = false;
		prefs = AppUtils.getSettingsPreferences(this);
		hideSolved = prefs.getBoolean("list_hide_solved", false);
		showTitles = prefs.getBoolean("list_show_titles", false);
		
		final Button buttonCart = Button.class.cast(findViewById(R.id.buttonCart));
		buttonCart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Buying needs SKU details the manager has already fetched. Without them it logs,
				// shows an unknown-error toast and stops.
				BillingManager manager = purchaseManager;
				SkuDetails skuDetails = manager.skuDetails;
				if (skuDetails == null) {
					manager.logError("billingSkuDetails==null", new Throwable());
					Toast.makeText(manager.context, R.string.billing_trybuy_unknown_error, Toast.LENGTH_LONG).show();
					return;
				}

				ArrayList<SkuDetails> skuList = new ArrayList<>();
				skuList.add(skuDetails);
				if (skuList.isEmpty()) {
					throw new IllegalArgumentException("SkuDetails must be provided.");
				}
				for (int i = 0; i < skuList.size(); i++) {
					if (skuList.get(i) == null) {
						throw new IllegalArgumentException("SKU cannot be null.");
					}
				}
				if (skuList.size() > 1) {
					SkuDetails first = skuList.get(0);
					String firstType = first.b();
					for (int i = 0; i < skuList.size(); i++) {
						SkuDetails other = skuList.get(i);
						if (!firstType.equals("play_pass_subs") && !other.b().equals("play_pass_subs")
								&& !firstType.equals(other.b())) {
							throw new IllegalArgumentException("SKUs should have the same type.");
						}
					}
					String firstPackage = first.c();
					for (int i = 0; i < skuList.size(); i++) {
						SkuDetails other = skuList.get(i);
						if (!firstType.equals("play_pass_subs") && !other.b().equals("play_pass_subs")
								&& !firstPackage.equals(other.c())) {
							throw new IllegalArgumentException("All SKUs must have the same package name.");
						}
					}
				}

				// Only a is set from data: it is true when the SKU's c() value is non-empty. Every
				// other field is cleared, f carries the SKU list, and a true a later counts as an
				// extra parameter in launchBillingFlow.
				z0.b_2 flowParams = new z0.b_2();
				flowParams.a = !skuList.get(0).c().isEmpty();
				flowParams.b = null;
				flowParams.d = null;
				flowParams.c = null;
				flowParams.e = 0;
				flowParams.f = skuList;
				flowParams.g = false;

				z0.c_2 result = launchBillingFlow(manager.billingClient, manager.activity, flowParams);
				int responseCode = result.a;
				// The codes follow Play Billing, where 0 is OK and 7 means the item is already
				// owned. Any other code is logged with a stack trace and shown as an unknown
				// error.
				if (responseCode == 0) {
					ErrorReporter.getInstance().log("launchBillingFlow: getResponseCode()==OK");
				} else if (responseCode == 7) {
					Toast.makeText(manager.context, R.string.billing_trybuy_return_item_already_owned, Toast.LENGTH_LONG).show();
					manager.logError("+-launchBillingFlow: getResponseCode()==ITEM_ALREADY_OWNED", new Throwable());
				} else {
					manager.logError("launchBillingFlow: getResponseCode()==" + responseCode, new Throwable());
					Toast.makeText(manager.context, R.string.billing_trybuy_unknown_error, Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	// Builds the buy intent request and starts the billing activity; every failure is reported to the client
	private static z0.c_2 launchBillingFlow(com.android.billingclient.api.b_2 client, Activity activity, z0.b_2 flowParams) {
		z0.c_2 result;
		// The gate checks run in order: client.a(), subscription support, extra-parameter support,
		// then multi-item support. The first one that fails decides which m_2 constant is
		// returned, and nothing is sent.
		if (!client.a()) {
			result = m_2.i;
			client.c(result);
			return result;
		}

		ArrayList<SkuDetails> skus = new ArrayList<>();
		skus.addAll(flowParams.f);
		SkuDetails details = skus.get(0);
		String skuType = details.b();
		// Any non-default field counts as an extra parameter. With the params built in onClick,
		// this is true exactly when the SKU has a non-empty c() value, because that is what sets
		// a.
		boolean hasExtraParams = flowParams.g || flowParams.b != null || flowParams.d != null
				|| flowParams.e != 0 || flowParams.a;

		if (skuType.equals("subs") && !client.h) {
			a2.a_2.f("BillingClient", "Current client doesn't support subscriptions.");
			result = m_2.k;
			client.c(result);
			return result;
		}
		if (hasExtraParams && !client.j) {
			a2.a_2.f("BillingClient", "Current client doesn't support extra params for buy intent.");
			result = m_2.e;
			client.c(result);
			return result;
		}
		if (skus.size() > 1 && !client.o) {
			a2.a_2.f("BillingClient", "Current client doesn't support multi-item purchases.");
			result = m_2.l;
			client.c(result);
			return result;
		}

		// Joins the SKUs' string forms with ", " for this log line and for the timeout and
		// exception messages; two SKUs read "X, Y".
		String skuNames = "";
		for (int i = 0; i < skus.size(); i++) {
			skuNames = String.valueOf(skuNames) + String.valueOf(skus.get(i));
			if (i < skus.size() - 1) {
				skuNames = String.valueOf(skuNames).concat(", ");
			}
		}
		a2.a_2.e("BillingClient", "Constructing buy intent for " + skuNames + ", item type: " + skuType);

		Handler handler;
		Callable callable;
		// When client.j is true, the request carries an option bundle and uses a v_2 callable.
		// Otherwise only r_2 with the first SKU and its type is used, and no bundle is built.
		if (client.j) {
			Bundle bundle = new Bundle();
			bundle.putString("playBillingLibraryVersion", client.b);
			// Optional values are added only when set, so a zero proration mode or an empty
			// account or profile id leaves the key out.
			if (flowParams.e != 0) {
				bundle.putInt("prorationMode", flowParams.e);
			}
			if (!TextUtils.isEmpty(flowParams.b)) {
				bundle.putString("accountId", flowParams.b);
			}
			if (!TextUtils.isEmpty(flowParams.d)) {
				bundle.putString("obfuscatedProfileId", flowParams.d);
			}
			if (flowParams.g) {
				bundle.putBoolean("vr", true);
			}
			if (!TextUtils.isEmpty(null)) {
				bundle.putStringArrayList("skusToReplace", new ArrayList<>(Arrays.asList(new String[]{null})));
			}
			if (!TextUtils.isEmpty(flowParams.c)) {
				bundle.putString("oldSkuPurchaseToken", flowParams.c);
			}
			if (!TextUtils.isEmpty(null)) {
				bundle.putString("oldSkuPurchaseId", null);
			}
			if (!TextUtils.isEmpty(null)) {
				bundle.putString("paymentsPurchaseParams", null);
			}
			if (client.k && client.p) {
				bundle.putBoolean("enablePendingPurchases", true);
			}

			ArrayList<String> skuDetailsTokens = new ArrayList<>();
			ArrayList<String> offerIdTokens = new ArrayList<>();
			ArrayList<String> offerIds = new ArrayList<>();
			ArrayList<Integer> offerTypes = new ArrayList<>();
			ArrayList<String> serializedDocids = new ArrayList<>();
			boolean hasOfferIdToken = false;
			boolean hasOfferId = false;
			boolean hasOfferType = false;
			boolean hasSerializedDocid = false;
			int skuCount = skus.size();
			// Builds one list of each kind per SKU. Offer entries are appended even when empty, so
			// index i in each list matches SKU i, while skuDetailsTokens keeps only non-empty
			// tokens.
			for (int index = 0; index < skuCount; index++) {
				SkuDetails sku = skus.get(index);
				if (!sku.b.optString("skuDetailsToken").isEmpty()) {
					skuDetailsTokens.add(sku.b.optString("skuDetailsToken"));
				}
				String offerIdToken = "";
				// If sku.a fails to parse, the token stays empty and the purchase goes on.
				try {
					offerIdToken = new JSONObject(sku.a).optString("offer_id_token");
				} catch (JSONException ex) {
					// Ignore
				}
				String offerId = sku.b.optString("offer_id");
				int offerType = sku.b.optInt("offer_type");
				String serializedDocid = sku.b.optString("serializedDocid");
				offerIdTokens.add(offerIdToken);
				hasOfferIdToken |= !TextUtils.isEmpty(offerIdToken);
				offerIds.add(offerId);
				hasOfferId |= !TextUtils.isEmpty(offerId);
				offerTypes.add(Integer.valueOf(offerType));
				hasOfferType |= offerType != 0;
				hasSerializedDocid |= !TextUtils.isEmpty(serializedDocid);
				serializedDocids.add(serializedDocid);
			}
			if (!skuDetailsTokens.isEmpty()) {
				bundle.putStringArrayList("skuDetailsTokens", skuDetailsTokens);
			}
			// A non-empty offer id token requires client.m; without it the flow stops with m_2.f
			// before anything is sent.
			if (hasOfferIdToken) {
				if (!client.m) {
					result = m_2.f;
					client.c(result);
					return result;
				}
				bundle.putStringArrayList("SKU_OFFER_ID_TOKEN_LIST", offerIdTokens);
			}
			// Each list is added only if at least one SKU gave a non-empty or non-zero value for
			// it.
			if (hasOfferId) {
				bundle.putStringArrayList("SKU_OFFER_ID_LIST", offerIds);
			}
			if (hasOfferType) {
				bundle.putIntegerArrayList("SKU_OFFER_TYPE_LIST", offerTypes);
			}
			if (hasSerializedDocid) {
				bundle.putStringArrayList("SKU_SERIALIZED_DOCID_LIST", serializedDocids);
			}
			// Kept because request version 15 below needs both client.n and a package name.
			boolean hasSkuPackageName;
			if (!TextUtils.isEmpty(details.c())) {
				bundle.putString("skuPackageName", details.c());
				hasSkuPackageName = true;
			} else {
				hasSkuPackageName = false;
			}
			if (!TextUtils.isEmpty(null)) {
				bundle.putString("accountName", null);
			}
			// The first SKU travels separately in the callable, so only SKUs from index 1 on are
			// listed; with three SKUs, both lists hold two entries.
			if (skus.size() > 1) {
				ArrayList<String> additionalSkus = new ArrayList<>(skus.size() - 1);
				ArrayList<String> additionalSkuTypes = new ArrayList<>(skus.size() - 1);
				for (int index = 1; index < skus.size(); index++) {
					additionalSkus.add(skus.get(index).a());
					additionalSkuTypes.add(skus.get(index).b());
				}
				bundle.putStringArrayList("additionalSkus", additionalSkus);
				bundle.putStringArrayList("additionalSkuTypes", additionalSkuTypes);
			}
			// The proxy package comes from the intent that started the host activity. Its version
			// is looked up through client.e's package manager, and "package not found" is stored
			// if the lookup fails.
			if (!TextUtils.isEmpty(activity.getIntent().getStringExtra("PROXY_PACKAGE"))) {
				String proxyPackage = activity.getIntent().getStringExtra("PROXY_PACKAGE");
				bundle.putString("proxyPackage", proxyPackage);
				try {
					bundle.putString("proxyPackageVersion",
							client.e.getPackageManager().getPackageInfo(proxyPackage, 0).versionName);
				} catch (PackageManager.NameNotFoundException ex) {
					bundle.putString("proxyPackageVersion", "package not found");
				}
			}
			// Picks 15 when client.n is set and there is a package name, else 9 when client.k is
			// set, else 7 or 6 depending on flowParams.g. The params from onClick have g false, so
			// the last fallback from there is 6.
			int apiVersion;
			if (client.n && hasSkuPackageName) {
				apiVersion = 15;
			} else if (client.k) {
				apiVersion = 9;
			} else {
				apiVersion = flowParams.g ? 7 : 6;
			}
			callable = new v_2(client, apiVersion, details, skuType, flowParams, bundle);
			handler = client.c;
		} else {
			callable = new r_2(client, details, skuType);
			handler = client.c;
		}

		// The callable is submitted with a 5000 ms limit and the get below also waits up to 5000
		// ms. Timeouts and cancellations map to m_2.j, and any other exception maps to m_2.i.
		Future future = client.e(callable, 5000L, null, handler);
		try {
			Bundle response = (Bundle) future.get(5000L, TimeUnit.MILLISECONDS);
			int responseCode = a2.a_2.a(response, "BillingClient");
			a2.a_2.d(response, "BillingClient");
			// A non-zero code in the response bundle is returned as a new result carrying that
			// code, so the caller's check sees the code the service sent.
			if (responseCode != 0) {
				a2.a_2.f("BillingClient", "Unable to buy item, Error response code: " + responseCode);
				result = new z0.c_2();
				result.a = responseCode;
				client.c(result);
				return result;
			}
			// On success, the pending BUY_INTENT is handed to ProxyBillingActivity, which the host
			// activity starts. The returned m_2.h is not passed to client.c.
			Intent intent = new Intent(activity, ProxyBillingActivity.class);
			intent.putExtra("BUY_INTENT", (PendingIntent) response.getParcelable("BUY_INTENT"));
			activity.startActivity(intent);
		} catch (TimeoutException | CancellationException ex) {
			a2.a_2.f("BillingClient", "Time out while launching billing flow: ; for sku: " + skuNames + "; try to reconnect");
			result = m_2.j;
			client.c(result);
			return result;
		} catch (Exception ex) {
			a2.a_2.f("BillingClient", "Exception while launching billing flow: ; for sku: " + skuNames + "; try to reconnect");
			result = m_2.i;
			client.c(result);
			return result;
		}
		return m_2.h;
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();

		// clear selected view
		selectedView = null;
		
		// The load is cancelled before clearList, so a pending task cannot add rows to the emptied
		// layout, since onProgressUpdate skips cancelled tasks.
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
		clearList();

		// release billing resources and close the billing connection
		BillingManager manager = purchaseManager;
		// The manager's activity, context and listener are dropped first, so it no longer holds
		// this destroyed activity.
		manager.context = null;
		manager.activity = null;
		manager.listener = null;
		com.android.billingclient.api.b_2 client = manager.billingClient;
		// Runs client.d.d(), resets the l_2 connection's fields under its lock, unbinds only if
		// both g and f are set, and shuts down executor q. Any exception is only logged, and the
		// finally block still sets client.a to 3.
		try {
			client.d.d();
			if (client.g != null) {
				l_2 connection = client.g;
				synchronized (connection.a) {
					connection.c = null;
					connection.b = true;
				}
			}
			if (client.g != null && client.f != null) {
				a2.a_2.e("BillingClient", "Unbinding from service.");
				client.e.unbindService(client.g);
				client.g = null;
			}
			client.f = null;
			ExecutorService executor = client.q;
			if (executor != null) {
				executor.shutdownNow();
				client.q = null;
			}
		} catch (Exception ex) {
			a2.a_2.f("BillingClient", "There was an exception while ending connection: " + String.valueOf(ex));
		} finally {
			client.a = 3;
		}
		// Dropping the client and SKU details means a later cart tap could not reuse a torn-down
		// client.
		manager.billingClient = null;
		manager.skuDetails = null;
		purchaseManager = null;
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// app icon on action bar tapped
				onBackPressed();
				return true;
			case R.id.action_hidesolved: {
                // The item's checked state has not flipped yet when this runs, so the new value is
                // the negation of isChecked(); the same holds for the titles toggle.
                hideSolved = !item.isChecked();
                item.setChecked(hideSolved);
                reloadList();
                break;
            }
			case R.id.action_showtitles: {
                showTitles = !item.isChecked();
                item.setChecked(showTitles);
                reloadList();
				break;
			}
			case R.id.action_synchronize: {
                final String login = prefs.getString("user_login", "");
                final String pass = prefs.getString("user_password", "");
                // Sync starts only when both the stored login and password are non-empty.
                // Otherwise the auth settings screen opens and no task is kept.
                if (login.length() > 0 && pass.length() > 0) {
                    //execute synchronization task
                    syncTask = new SiteSyncTask(this, login, pass).execute();
                } else {
                    //show authorization activity
                    Intent intent = new Intent(this, SettingsAuthActivity.class);
                    startActivity(intent);
                }
                break;
            }
			default:
				break;
		}
		// Items other than home still reach super.onOptionsItemSelected, and its result is
		// returned.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_list, menu);

		// use a different sync icon on narrow screens
		if (getResources().getConfiguration().screenWidthDp < 410)
		{
			menu.findItem(R.id.action_synchronize).setIcon( getDrawable(R.drawable.toolbar_icon_sync));
		}

		//make checked
		menu.findItem(R.id.action_hidesolved).setChecked(hideSolved);
		menu.findItem(R.id.action_showtitles).setChecked(showTitles);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public final void onPause() {
		super.onPause();
		
		// A cancelled load never reaches onPostExecute, so listLoaded stays false and onResume
		// rebuilds the list when the activity comes back.
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
		// stop sync task (if running)
		if (syncTask != null) {
			syncTask.cancel(true);
			syncTask = null;
		}

		// saving preferences
		SharedPreferences.Editor prefsEditor = prefs.edit();
		prefsEditor.putBoolean("list_hide_solved", hideSolved);
		prefsEditor.putBoolean("list_show_titles", showTitles);
		// apply() writes in the background, so pausing does not wait for the disk.
		prefsEditor.apply();
	}

	@Override
	public final void onResume() {
		super.onResume();
		// A loaded list is kept and only the grey highlight from the last tap is reset. Otherwise
		// a full reload starts, which also covers the first resume after onCreate.
		if (listLoaded) {
			if (selectedView != null) {
				selectedView.setBackgroundColor(0xFFFFFFFF);
				selectedView = null;
			}
		} else {
			reloadList();
		}
	}

	public final void clearList() {
		// Marks the list unloaded, removes every row and hides the cart button. A failure to find
		// the views is reported rather than thrown.
		listLoaded = false;
		try {
			LinearLayout.class.cast(findViewById(R.id.mainLinearLayout)).removeAllViews();
			Button.class.cast(findViewById(R.id.buttonCart)).setVisibility(View.GONE);
		} catch (Exception ex) {
			ErrorReporter.getInstance().report(ex);
		}
	}

	public final void reloadList() {
		listLoaded = false;
		selectedView = null;
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
		// Clearing and starting the task are done on the UI thread, because AsyncTask.execute must
		// be called there and views may only be changed there. If this already runs on the UI
		// thread, runOnUiThread runs it at once.
		runOnUiThread(new Runnable() {
			public void run() {
				clearList();
				loadTask = new ListLoadTask().execute();
			}
		});
	}

	/**
	 * Parses the puzzle list off the UI thread, groups visible puzzles into rows that fit the
	 * screen width, and publishes each finished row so addRow builds its views on the UI thread.
	 */
	public final class ListLoadTask extends AsyncTask<Void, Integer, Boolean> {
		/**
		 * These arrays all use the visible position as their index. They are sized to the full
		 * JSON length but filled only up to index, because locked and hidden puzzles are skipped.
		 */
		public int[] nonogramIds;
		public Bitmap[] previews;
		public int[] states;
		public String[] labels;

		/**
		 * Counts puzzles in packages that are not unlocked yet; when loading ends it goes to the
		 * billing manager, capped at 100.
		 */
		public int itemCount = 0;

		@Override
		public final Boolean doInBackground(final Void... params) {
			// Reads list2.json for the colored list and list1.json otherwise.
			final String text = AppUtils.readAssetText(ListActivity.this,
			new StringBuilder().append("list").append(colored ? "2" : "1").append(".json").toString());
			try {
				JSONArray items = new JSONArray(text);
				itemCount = 0;

				int length = items.length();
				nonogramIds = new int[length];
				previews = new Bitmap[length];
				states = new int[length];
				labels = new String[length];

				// Row state: rowStart is the first visible index in the open row, rowItemsWidth
				// and rowItemsHeight are its summed widths and tallest item, and lastRowWidth is
				// the column width of the last published row. width is the full screen width in
				// pixels.
				int itemsInRow = 0, index = 0, width = Resources.getSystem().getDisplayMetrics().widthPixels;
				int rowIndex = 0, rowStart = 0, rowItemsWidth = 0, rowItemsHeight = 0, lastRowWidth = 0, allowedWidth;

				if (isCancelled()) {
					return null;
				}

				final ListActivity context = ListActivity.this;
				// Packages up to 150 plus the stored purchase count are unlocked. With a count of
				// 0, package 150 is shown and package 151 is locked, because 151 - 1 >= 150.
				int purchasedWithEasterEgg = 150 + AppUtils.getSettingsPreferences(context).getInt(context.colored ? "color_purchased" : "blackwhite_purchased", 0);
				final String languageProperty = "name_" + AppUtils.getLanguageCode();
				for (int i = 0; i < length; i++) {
					JSONObject object = items.getJSONObject(i);

					// count puzzles from packages that are not unlocked yet
					if (object.getInt("package") - 1 >= purchasedWithEasterEgg) {
						++itemCount;
						continue;
					}

					String nonogramName = object.getString(languageProperty);

					int nonogramId = object.getInt("id");

                    // The solved flag is read from "nonogram_<id>_solved". A non-empty
                    // "nonogram_<id>" string counts as a saved game in progress.
                    boolean isSolved = prefs.getBoolean("nonogram_" + nonogramId + "_solved", false);

					if (isSolved && hideSolved) {
						continue;
					}

					int nonogramWidth = object.getInt("width");
					int nonogramHeight = object.getInt("height");
					int nonogramColors = (colored ? object.getInt("color_count") : 1);
					boolean isSaved = prefs.getString("nonogram_" + nonogramId, "").length() > 0;

					String nonogramLabel;
					// Unsolved puzzles show only their size unless titles are on, for example
					// "15x20", or "15x20, 3" in the colored list with 3 colors. Solved ones always
					// show the name from "name_" plus the language code.
					if (!isSolved && !showTitles) {
						nonogramLabel = new StringBuilder().append(nonogramWidth).append("x").append(nonogramHeight).append(colored ? ", " + nonogramColors : "").toString();
					} else {
						nonogramLabel = nonogramName;
					}
					labels[index] = nonogramLabel;
					// Saved (2) wins over solved (1), and 0 means untouched; addRow picks the
					// background, mark and text color from this value.
					states[index] = (isSaved ? 2 : isSolved ? 1 : 0);

					// The file name ends in _1 only for a solved puzzle with no saved game, for
					// example "preview/42_1_1.png"; otherwise it ends in _0.
					previews[index] = AppUtils.loadAssetBitmap(context,
						new StringBuilder().append("preview/").append(nonogramId).append("_1_").append(((isSolved && !isSaved) ? 1 : 0)).append(".png").toString());
					if ( previews[index]!=null){
						// The factor is rounded to a whole number. If dpToPx(1000) returned 3000,
						// then 3000/738 is about 4.07, so the bitmap would be enlarged 4 times.
						int scale=Math.round(AppUtils.dpToPx(1000)/738f);
						previews[index]=Bitmap.createScaledBitmap( previews[index], previews[index].getWidth()*scale, previews[index].getHeight()*scale,false);
					}
					nonogramIds[index] = nonogramId;

					if (isCancelled()) {
						return null;
					}

					// Each item claims its preview width plus 64 dp; a missing preview counts as
					// zero width.
					allowedWidth = (previews[index] != null ? previews[index].getWidth() : 0) + AppUtils.dpToPx(64);
					// When the next item would reach the screen width, the open row is published
					// with an equal share of the width per item. With width 1080 and items of 400:
					// 400, then 800, then 1200 >= 1080, so items 0-1 go out at 540 each and item 2
					// starts the next row.
					if (itemsInRow > 0 && (rowItemsWidth + allowedWidth) >= width) {
						publishProgress(rowStart, rowStart + itemsInRow - 1, width / itemsInRow, rowItemsHeight, rowIndex);
						lastRowWidth = width / itemsInRow;
						rowItemsWidth = 0;
						rowItemsHeight = 0;
						rowStart = index;
						++rowIndex;
						itemsInRow = 0;
					}
					// Row height is the tallest preview plus 56 dp for the label area.
					rowItemsHeight = Math.max(rowItemsHeight, (previews[index] != null ? previews[index].getHeight() : 0) + AppUtils.dpToPx(56));
					rowItemsWidth += allowedWidth;
					++itemsInRow;
					++index;
				}
				// The last row is published after the loop. If one more item of its average width
				// would reach the screen width, it gets an equal share. Otherwise each item takes
				// the larger of its average and the previous column width, so a short last row
				// lines up: in the example, one item of 400 gives 800 < 1080, so it gets max(400,
				// 540) = 540.
				if (itemsInRow > 0) {
					allowedWidth = rowItemsWidth / itemsInRow;
					if (allowedWidth * (itemsInRow + 1) >= width) {
						publishProgress(rowStart, rowStart + itemsInRow - 1, width / itemsInRow, rowItemsHeight, rowIndex);
					} else {
						allowedWidth = Math.max(allowedWidth, lastRowWidth);
						publishProgress(rowStart, rowStart + itemsInRow - 1, allowedWidth * itemsInRow < width ? allowedWidth : rowItemsWidth / itemsInRow, rowItemsHeight, rowIndex);
					}
				}
			} catch (Exception ex) {
				// A parse error is reported and the task still returns true, so onPostExecute
				// marks the list loaded with whatever rows were already published.
				ErrorReporter.getInstance().report(ex);
			}
			return true;
		}

		@Override
		public final void onPostExecute(final Boolean result) {
			super.onPostExecute(result);
			// Only an uncancelled task gets here. A cancelled load returns early and leaves
			// listLoaded false.
			listLoaded = true;

			loadTask = null;

			// clear resources
			previews = null;
			states = null;
			labels = null;
			nonogramIds = null;

			// The locked-puzzle count is given to the billing manager before it refreshes the cart
			// button.
			purchaseManager.purchaseCount = itemCount;
			if (purchaseManager.purchaseCount > 100) {
				purchaseManager.purchaseCount = 100;
			}

			purchaseManager.updateCartButton();

			// auto-scroll down to cart button if requested
			if (scrollToCart) {
				final ScrollView sv = ScrollView.class.cast(findViewById(R.id.mainScrollView));
				sv.post(new ScrollDownRunnable(sv));
				scrollToCart = false;
			}
		}

		@Override
		public final void onProgressUpdate(final Integer... params) {
			synchronized (ListLoadTask.this) {
				super.onProgressUpdate(params);
				// The parameters are rowStart, rowEnd, column width, row height and row index. Row
				// index 0 clears the layout first, so rows left from an earlier load go before the
				// first new row.
				if (params[4] <= 0) {
					clearList();
				}

				// Progress can still arrive after cancel, so a cancelled task adds nothing.
				if (!isCancelled()){
					addRow(params[0], params[1], params[2], params[3]);
				}
			}
		}
		
		/**
		 * Builds one horizontal row for the visible indexes rowStart through rowEnd inclusive.
		 * Each item is width pixels wide, with a preview frame height pixels tall and a two-line
		 * label below it.
		 */
		public final void addRow(final int rowStart, final int rowEnd, final int width, final int height) {
			LinearLayout row = new LinearLayout(ListActivity.this);
			row.setOrientation(LinearLayout.HORIZONTAL);

			FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, // width
				FrameLayout.LayoutParams.WRAP_CONTENT); // height
			imageParams.gravity = Gravity.CENTER;

			final int padding = AppUtils.dpToPx(5), padding2 = AppUtils.dpToPx(1);
			FrameLayout.LayoutParams markParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
			markParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;

			for (int index = rowStart; index <= rowEnd; ++index) {
				LinearLayout item = new LinearLayout(ListActivity.this);
				item.setOrientation(LinearLayout.VERTICAL);
				item.setPadding(padding, padding, padding, padding);

				FrameLayout image = new FrameLayout(ListActivity.this);
				// The background follows the state: 1 is solved, 2 is saved, and anything else
				// gets the plain button.
				image.setBackgroundResource((states[index] == 1 ? R.drawable.rlistitembuttonsolved : (states[index] == 2 ? R.drawable.rlistitembuttonsaved : R.drawable.rlistitembutton)));

				ImageView iv = new ImageView(ListActivity.this);
				iv.setImageBitmap(previews[index]);
				iv.setLayoutParams(imageParams);

				// solved puzzle: dim the preview and add a mark
				if (states[index] == 1) {
					iv.setAlpha(0.8F);
					ImageView check = new ImageView(ListActivity.this);
					check.setImageResource(R.drawable.icon_list_mark_rb);
					check.setAlpha(0.08F);
					check.setPadding(padding2, padding2, padding2, padding2);
					check.setLayoutParams(markParams);
					image.addView(check);
				}

				TextView tv = new TextView(ListActivity.this);
				tv.setText(labels[index]);
				// Solved labels are grey and all others are black.
				tv.setTextColor((states[index] == 1 ? 0xFF999999 : 0xFF000000));
				tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				tv.setLines(2);
				tv.setGravity(Gravity.CENTER_HORIZONTAL);

				// The preview is added after the mark, so the frame draws it on top of the mark.
				image.addView(iv);

				item.addView(image, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height));
				item.addView(tv);

				row.addView(item, new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT));

				// Each item opens its own puzzle id. The white background is what onResume
				// restores after a tap.
				item.setOnClickListener(new NonogramClickListener(nonogramIds[index]));
				item.setBackgroundColor(0xFFFFFFFF);

				// The references are dropped once the row holds them, so bitmaps of built rows are
				// not also kept in the arrays.
				previews[index] = null;
				labels[index] = null;
			}
			LinearLayout main = LinearLayout.class.cast(findViewById(R.id.mainLinearLayout));
			main.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}
	}

	// Nonogram item click handler
	public final class NonogramClickListener implements View.OnClickListener {
		public int nonogramId;

		public NonogramClickListener(final int nonogramId) {
			this.nonogramId = nonogramId;
		}

		@Override
		public final void onClick(final View v) {
			// The view is remembered and tinted grey so onResume can reset it. The game starts
			// with the puzzle id under "id" and FLAG_ACTIVITY_NO_HISTORY, so it is not kept in the
			// back stack once the user leaves it.
			selectedView = v;
			v.setBackgroundColor(0xFFE0E0E0);
			Intent intent = new Intent(ListActivity.this, GameActivity.class);
			intent.putExtra("id", this.nonogramId);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			ListActivity.this.startActivity(intent);
		}
	}
}
