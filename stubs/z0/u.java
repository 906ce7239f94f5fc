// Stand-in for the store billing library's purchase query timeout (no store service here): reports SERVICE_TIMEOUT.
package z0;

public final class u implements Runnable {
	private final f_2 listener;

	public u(f_2 purchasesListener) {
		listener = purchasesListener;
	}

	@Override
	public void run() {
		listener.a(m_2.j, null);
	}
}
