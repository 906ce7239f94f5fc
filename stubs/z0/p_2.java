// Stand-in for the store billing library's broadcast manager (no store service here): holds the context and the purchases-updated receiver.
package z0;

import android.content.Context;

public final class p_2 {
	public final Object l;
	public final Object m;

	public p_2(Context context) {
		l = context;
		m = new o_2(this);
	}

	public final void d() {
		o_2 receiver = (o_2) m;
		if (receiver.b) {
			((Context) l).unregisterReceiver(receiver);
			receiver.b = false;
		}
	}
}
