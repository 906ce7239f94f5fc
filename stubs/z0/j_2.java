// Stand-in for the store billing library's product details timeout (no store service here): reports SERVICE_TIMEOUT.
package z0;

public final class j_2 implements Runnable {
	private final h_2 listener;

	public j_2(h_2 detailsListener, int kind) {
		listener = detailsListener;
	}

	@Override
	public void run() {
		listener.a(m_2.j, null);
	}
}
