/*
 * Wraps a billing client for one activity. The constructor builds the client and registers a
 * purchase-update receiver once, then tries to bind the Play Store billing service. Every outcome
 * except a successful bind is passed to the setup listener at the end of the constructor.
 * handlePurchase reports each product of a purchase to the site, adds 100 to a stored count per
 * product, notifies the listener and then hands the purchase token to the client with a consume
 * listener. logError and updateCartButton use the prefs, context and listener that the constructor
 * stores.
 */
package ru.nordario;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.widget.Toast;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import app.support.AppUtils;
import app.support.BillingSetupListener;
import app.support.ConsumeListener;
import app.support.PurchasesUpdateListener;

import java.util.List;

import org.json.JSONObject;

import z0.l_2;
import z0.m_2;
import z0.o_2;
import z0.p_2;
import z0.q_2;
import z0.t_2;

public final class BillingManager {
	/**
	 * Number shown in the cart caption; updateCartButton enables the button only while it is above
	 * zero.
	 */
	public int purchaseCount = 0;
	/**
	 * Price text put into the cart caption; while it is null, the caption without a price is used.
	 */
	public String price = null;
	public com.android.billingclient.api.b_2 billingClient = null;
	public SkuDetails skuDetails = null;
	public SharedPreferences prefs = null;
	public Context context;
	public Activity activity;
	public boolean isEnabled;
	public BillingListener listener;

	public BillingManager(Activity _activity, Context _context, boolean enabled, BillingListener _listener){
		this.context = _context;
		this.activity = _activity;
		this.isEnabled = enabled;
		this.listener = _listener;
		//
		this.prefs = AppUtils.getSettingsPreferences(_context);
		//Build the billing client
		Context clientContext = this.context;
		PurchasesUpdateListener updateListener = new PurchasesUpdateListener(this);
		// A null context ends construction here with IllegalArgumentException before any client is
		// created.
		if (clientContext == null){
			throw new IllegalArgumentException("Please provide a valid Context.");
		};
		com.android.billingclient.api.b_2 client = new com.android.billingclient.api.b_2(true, clientContext, updateListener);
		this.billingClient = client;
		//Connect to the billing service
		BillingSetupListener setupListener = new BillingSetupListener(this);
		z0.c_2 result;
		// There are four outcomes: already connected, state 1, state 3, or a fresh attempt. Only a
		// successful bind returns early; every other path reaches the setupListener call at the
		// end with its own result.
		if (client.a()){
			a2.a_2.e("BillingClient", "Service connection is valid. No need to re-initialize.");
			result = m_2.h;
		}else if (client.a == 1){
			a2.a_2.f("BillingClient", "Client is already in the process of connecting to billing service.");
			result = m_2.c;
		}else if (client.a == 3){
			a2.a_2.f("BillingClient",
					"Client was already closed and can't be reused. Please create another instance.");
			result = m_2.i;
		}else{
			// State 1 is set before binding, so a second connect attempt made during binding takes
			// the state-1 branch instead of binding again.
			client.a = 1;
			p_2 broadcastManager = client.d;
			o_2 purchasesReceiver = (o_2) broadcastManager.m;
			Context receiverContext = (Context) broadcastManager.l;
			IntentFilter filter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
			// The flag on the receiver object keeps the same receiver from being registered twice.
			if (!purchasesReceiver.b){
				receiverContext.registerReceiver((o_2) purchasesReceiver.c.m, filter);
				purchasesReceiver.b = true;
			};
			a2.a_2.e("BillingClient", "Starting in-app billing setup.");
			client.g = new l_2(client, setupListener);
			Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
			intent.setPackage("com.android.vending");
			// Only the first service that matches the bind intent is tried; a null or empty list
			// goes straight to the unavailable result.
			List<ResolveInfo> services = client.e.getPackageManager().queryIntentServices(intent, 0);
			if (services != null && !services.isEmpty()){
				ServiceInfo serviceInfo = services.get(0).serviceInfo;
				if (serviceInfo != null){
					String packageName = serviceInfo.packageName;
					String className = serviceInfo.name;
					String message;
					// The resolved service must belong to the Play Store package and have a class
					// name; otherwise the logged message reports an invalid Play Store.
					if ("com.android.vending".equals(packageName) && className != null){
						ComponentName component = new ComponentName(packageName, className);
						Intent bindIntent = new Intent(intent);
						bindIntent.setComponent(component);
						bindIntent.putExtra("playBillingLibraryVersion", client.b);
						// When bindService returns true, Android later notifies the connection
						// object stored in client.g, so the constructor returns without calling
						// setupListener.
						if (client.e.bindService(bindIntent, client.g, 1)){
							a2.a_2.e("BillingClient", "Service was bonded successfully.");
							return;
						};
						message = "Connection to Billing service is blocked.";
					}else{
						message = "The device doesn't have valid Play Store.";
					};
					a2.a_2.f("BillingClient", message);
				};
			};
			// Every failed path (bind refused, wrong package, no service) resets the state to 0,
			// so a later attempt takes the connecting branch again.
			client.a = 0;
			a2.a_2.e("BillingClient", "Billing service unavailable on device.");
			result = m_2.b;
		};
		setupListener.a(result);
	};

	/**
	 * Purchases in states other than 1 or 2 are only logged: no count changes and nothing is sent
	 * to the client.
	 */
	public static void handlePurchase(BillingManager manager, Purchase purchase){
		//Purchase state 2: pending
		if (purchase.a() == 2){
			Toast.makeText(manager.context, R.string.billing_new_purchase_state_pending, Toast.LENGTH_LONG).show();
			manager.logError("+-handlePurchase: getPurchaseState()==PENDING", new Throwable());
			return;
		};
		//Purchase state 1: purchased
		if (purchase.a() != 1){
			manager.logError("handlePurchase: getPurchaseState()==" + purchase.a(), new Throwable());
			return;
		};
		// For each product id, the site gets a status=pre report with the order id, and 100 is
		// added to color_purchased for c100 or to blackwhite_purchased for any other id. For
		// example, a stored color_purchased of 200 becomes 300 after a c100 purchase.
		for (String sku : purchase.b()){
			String login = manager.prefs.getString("user_login", "");
			String password = manager.prefs.getString("user_password", "");
			AppUtils.fetchInBackground("/public/api/purchases.php?type="+sku+"&status=pre&lang="+AppUtils.getLanguageCode()+"&v=1&android_id="+AppUtils.getSystemId(manager.context)+"&login="+AppUtils.urlEncode(login)+"&password="+AppUtils.urlEncode(password)+"&orderid="+purchase.c.optString("orderId"));
			//Each purchased pack adds 100 to the stored count
			String countKey;
			if (sku.equals("c100")){
				countKey = "color_purchased";
			}else{
				countKey = "blackwhite_purchased";
			};
			SharedPreferences sp = AppUtils.getSettingsPreferences(manager.context);
			SharedPreferences.Editor editor = sp.edit();
			editor.putInt(countKey, sp.getInt(countKey, 0) + 100);
			// commit returns whether the write succeeded, which the checks below rely on. On
			// false, the error is logged twice and the method ends, so later ids are not credited
			// and the token is never passed to the client.
			boolean stored = editor.commit();
			if (!stored){
				manager.logError("Editor putInt()==false", new Throwable());
			};
			// The listener is notified even when the write failed, before the early return below.
			manager.listener.onPurchaseStored();
			if (!stored){
				manager.logError("billingIncreaseStoredCount==false", new Throwable());
				return;
			};
		};
		Toast.makeText(manager.context, R.string.billing_purchase_ok, Toast.LENGTH_LONG).show();
		//Acknowledge the purchase
		JSONObject json = purchase.c;
		// The token comes from the token field of the purchase JSON and falls back to
		// purchaseToken.
		String token = json.optString("token", json.optString("purchaseToken"));
		if (token == null){
			throw new IllegalArgumentException("Purchase token must be set");
		};
		z0.d_2 params = new z0.d_2();
		params.a = token;
		com.android.billingclient.api.b_2 client = manager.billingClient;
		ConsumeListener consumeListener = new ConsumeListener(manager, purchase);
		z0.c_2 result;
		// When the client is not connected, the consume listener gets m_2.i directly. Otherwise a
		// non-null return from client.e ends the method without calling the listener here, and a
		// null return passes the result of client.d() to it.
		if (!client.a()){
			result = m_2.i;
		}else{
			if (client.e(new q_2(client, params, consumeListener), 30000L, new t_2(consumeListener, params, 0), client.b()) != null){
				return;
			};
			result = client.d();
		};
		consumeListener.a(result);
	};

	/**
	 * Sends the message to the crash reporter and then to the site as status=error with the stored
	 * login, so each call also starts a background request.
	 */
	public final void logError(String s, Throwable t){
		k2.e_2.a().b(s);
		k2.e_2.a().c(t);
		String login = this.prefs.getString("user_login", "");
		String password = this.prefs.getString("user_password", "");
		AppUtils.fetchInBackground("/public/api/purchases.php?status=error&errortext="+AppUtils.urlEncode(s)+"&lang="+AppUtils.getLanguageCode()+"&v=1&android_id="+AppUtils.getSystemId(this.context)+"&login="+AppUtils.urlEncode(login)+"&password="+AppUtils.urlEncode(password));
	};

	//Shows the cart button with the pending purchase count and price, or hides it
	public final void updateCartButton(){
		if (this.purchaseCount > 0){
			String caption = this.context.getResources().getString(R.string.billing_button_cart_default_caption);
			// The template's {count} and {price} markers are replaced; with purchaseCount 2 and
			// price "1.99", those markers become 2 and 1.99.
			if (this.price != null){
				caption = this.context.getResources().getString(R.string.billing_button_cart_with_price_caption)
					.replace("{count}", purchaseCount+"")
					.replace("{price}", this.price)
				;
			};
			this.listener.activateCartButton(true, caption);
		}else{
			this.listener.activateCartButton(false, "");
		};
	};

	/**
	 * Callbacks into the owner: updateCartButton sets the cart state, and handlePurchase reports
	 * each stored count. updateCartButton ignores the boolean result.
	 */
	public abstract static interface BillingListener {
		public abstract boolean activateCartButton(boolean isEnabled, String caption);
		//Called after the purchased count has been stored
		public abstract void onPurchaseStored();
	};

};
