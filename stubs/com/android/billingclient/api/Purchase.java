// Stand-in for the store billing library's purchase (no store service here): reads the purchase JSON.
package com.android.billingclient.api;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
	public final JSONObject c;

	public Purchase(String json) throws JSONException {
		c = new JSONObject(json);
	}

	/**
	 * Gives the raw purchaseState, or 0 if it is absent, unlike the billing library's
	 * getPurchaseState, which maps a raw 4 to PENDING and any other value to PURCHASED.
	 */
	public final int a() {
		return c.optInt("purchaseState", PurchaseState.UNSPECIFIED_STATE);
	}

	public final ArrayList<String> b() {
		ArrayList<String> ids = new ArrayList<>();
		JSONArray array = c.optJSONArray("productIds");
		if (array != null) {
			for (int i = 0; i < array.length(); i++) ids.add(array.optString(i));
		} else if (c.has("productId")) {
			ids.add(c.optString("productId"));
		}
		return ids;
	}

	public interface PurchaseState {
		int UNSPECIFIED_STATE = 0;
		int PURCHASED = 1;
		int PENDING = 2;
	}
}
