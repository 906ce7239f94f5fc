// Stand-in for the store billing library's purchase query listener (no store service here).
package z0;

import com.android.billingclient.api.Purchase;

import java.util.List;

public interface f_2 {
	void a(c_2 result, List<Purchase> purchases);
}
