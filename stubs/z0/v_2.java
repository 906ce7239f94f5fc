// Stand-in for the store billing library's extended buy-intent call (no store service here): no service answers, so it returns no bundle.
package z0;

import android.os.Bundle;

import com.android.billingclient.api.SkuDetails;

import java.util.concurrent.Callable;

public final class v_2 implements Callable<Bundle> {
	public v_2(com.android.billingclient.api.b_2 client, int apiVersion, SkuDetails details, String skuType, b_2 params, Bundle extras) {
	}

	@Override
	public Bundle call() {
		return null;
	}
}
