// Stand-in for the store billing library's purchases-updated listener (no store service here).
package z0;

import com.android.billingclient.api.Purchase;

import java.util.List;

public interface g_2 {
	void a(c_2 result, List<Purchase> purchases);
}
