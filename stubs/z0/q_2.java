// Stand-in for the store billing library's acknowledge call (no store service here): reports the service as disconnected.
package z0;

import java.util.concurrent.Callable;

public final class q_2 implements Callable<Object> {
	private final e_2 listener;

	public q_2(com.android.billingclient.api.b_2 client, d_2 params, e_2 acknowledgeListener) {
		listener = acknowledgeListener;
	}

	@Override
	public Object call() {
		listener.a(m_2.i);
		return null;
	}
}
