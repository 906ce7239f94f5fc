// Stand-in for the store billing library's buy-intent call (no store service here): no service answers, so it returns no bundle.
package z0;

import android.os.Bundle;

import com.android.billingclient.api.SkuDetails;

import java.util.concurrent.Callable;

public final class r_2 implements Callable<Bundle> {
	public r_2(com.android.billingclient.api.b_2 client, SkuDetails details, String skuType) {
	}

	@Override
	public Bundle call() {
		return null;
	}
}
