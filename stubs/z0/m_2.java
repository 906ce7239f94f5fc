// Stand-in for the store billing library's results (no store service here).
package z0;

import com.android.billingclient.api.BillingClient.BillingResponseCode;

public final class m_2 {
	public static final c_2 b = r(BillingResponseCode.BILLING_UNAVAILABLE);
	public static final c_2 c = r(BillingResponseCode.DEVELOPER_ERROR);
	public static final c_2 d = r(BillingResponseCode.DEVELOPER_ERROR);
	public static final c_2 e = r(BillingResponseCode.FEATURE_NOT_SUPPORTED);
	public static final c_2 f = r(BillingResponseCode.FEATURE_NOT_SUPPORTED);
	public static final c_2 h = r(BillingResponseCode.OK);
	public static final c_2 i = r(BillingResponseCode.SERVICE_DISCONNECTED);
	public static final c_2 j = r(BillingResponseCode.SERVICE_TIMEOUT);
	public static final c_2 k = r(BillingResponseCode.FEATURE_NOT_SUPPORTED);
	public static final c_2 l = r(BillingResponseCode.FEATURE_NOT_SUPPORTED);

	private static c_2 r(int code) {
		c_2 result = new c_2();
		result.a = code;
		return result;
	}
}
