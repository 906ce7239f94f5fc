// Stand-in for the store billing library's log (no store service here): response codes of bundles and android.util.Log lines.
package a2;

import android.os.Bundle;
import android.util.Log;

public final class a_2 {
	public static int a(Bundle bundle, String tag) {
		if (bundle == null) {
			f(tag, "Unexpected null bundle received!");
			return com.android.billingclient.api.BillingClient.BillingResponseCode.ERROR;
		}
		return bundle.getInt("RESPONSE_CODE");
	}

	public static String d(Bundle bundle, String tag) {
		return bundle == null ? "" : bundle.getString("DEBUG_MESSAGE", "");
	}

	public static void e(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void f(String tag, String msg) {
		Log.w(tag, msg);
	}
}
