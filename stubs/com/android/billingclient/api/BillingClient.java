// Stand-in for the store billing library's constants (no store service here): response codes and product types.
package com.android.billingclient.api;

public abstract class BillingClient {
	public interface BillingResponseCode {
		int SERVICE_TIMEOUT = -3;
		int FEATURE_NOT_SUPPORTED = -2;
		int SERVICE_DISCONNECTED = -1;
		int OK = 0;
		int USER_CANCELED = 1;
		int BILLING_UNAVAILABLE = 3;
		int DEVELOPER_ERROR = 5;
		int ERROR = 6;
		int ITEM_ALREADY_OWNED = 7;
	}

	public interface SkuType {
		String INAPP = "inapp";
	}
}
