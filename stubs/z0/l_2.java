// Stand-in for the store billing library's service connection (no store service here): nothing it binds to speaks the store protocol.
package z0;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

public final class l_2 implements ServiceConnection {
	public final Object a = new Object();
	public boolean b;
	public a_2 c;
	private final com.android.billingclient.api.b_2 client;

	public l_2(com.android.billingclient.api.b_2 billingClient, a_2 setupListener) {
		client = billingClient;
		c = setupListener;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		client.a = 0;
		synchronized (a) {
			if (!b && c != null) c.a(m_2.b);
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		client.f = null;
		client.a = 0;
	}
}
