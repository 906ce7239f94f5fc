// Stand-in for the store billing library's acknowledge timeout (no store service here): reports SERVICE_TIMEOUT.
package z0;

public final class t_2 implements Runnable {
	private final e_2 listener;

	public t_2(e_2 acknowledgeListener, d_2 params, int kind) {
		listener = acknowledgeListener;
	}

	@Override
	public void run() {
		listener.a(m_2.j);
	}
}
