// Stand-in for the store billing library's product details query (no store service here): reports the service as disconnected.
package d2;

import java.util.List;
import java.util.concurrent.Callable;

public final class i4_2 implements Callable<Object> {
	private final z0.h_2 listener;

	public i4_2(com.android.billingclient.api.b_2 client, String skuType, List<z0.n_2> skus, z0.h_2 detailsListener) {
		listener = detailsListener;
	}

	@Override
	public Object call() {
		listener.a(z0.m_2.i, null);
		return null;
	}
}
