// Stand-in for the store billing library's purchase query (no store service here): reports the service as disconnected.
package com.android.billingclient.api;

import java.util.concurrent.Callable;

public final class c_2 implements Callable<Object> {
	private final z0.f_2 listener;

	public c_2(b_2 client, z0.f_2 purchasesListener) {
		listener = purchasesListener;
	}

	@Override
	public Object call() {
		listener.a(z0.m_2.i, null);
		return null;
	}
}
