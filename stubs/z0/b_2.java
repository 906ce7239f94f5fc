// Stand-in for the store billing library's purchase flow parameters (no store service here).
package z0;

import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;

public final class b_2 {
	public boolean a;
	public String b, c, d;
	public int e;
	public ArrayList<SkuDetails> f;
	public boolean g;
}
