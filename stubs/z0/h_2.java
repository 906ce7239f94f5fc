// Stand-in for the store billing library's product details listener (no store service here).
package z0;

import com.android.billingclient.api.SkuDetails;

import java.util.List;

public interface h_2 {
	void a(c_2 result, List<SkuDetails> details);
}
