// Stand-in for the store billing library's purchases-updated receiver (no store service here): no store sends it anything.
package z0;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class o_2 extends BroadcastReceiver {
	public boolean b;
	public final p_2 c;

	public o_2(p_2 manager) {
		c = manager;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
