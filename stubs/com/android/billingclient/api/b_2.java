// Stand-in for the store billing library's client (no store service here): state, handlers and a task executor.
package com.android.billingclient.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class b_2 {
	public int a;
	public final String b = "stand-in";
	public final Handler c = new Handler(Looper.getMainLooper());
	public final z0.p_2 d;
	public final Context e;
	public Object f;
	public z0.l_2 g;
	public boolean h, j, k, m, n, o, p;
	public ExecutorService q;
	private final z0.g_2 listener;

	public b_2(boolean enablePending, Context context, z0.g_2 purchasesListener) {
		e = context;
		d = new z0.p_2(context);
		listener = purchasesListener;
	}

	public final boolean a() {
		return a == 2 && f != null && g != null;
	}

	public final Handler b() {
		return c;
	}

	public final void c(z0.c_2 result) {
		listener.a(result, null);
	}

	public final z0.c_2 d() {
		if (a == 0 || a == 3) return z0.m_2.i;
		z0.c_2 error = new z0.c_2();
		error.a = BillingClient.BillingResponseCode.ERROR;
		return error;
	}

	public final Future<?> e(Callable<?> callable, long timeoutMs, final Runnable onTimeout, Handler handler) {
		try {
			if (q == null) q = Executors.newSingleThreadExecutor();
			final Future<?> future = q.submit(callable);
			handler.postDelayed(() -> {
				if (!future.isDone()) {
					future.cancel(true);
					if (onTimeout != null) onTimeout.run();
				}
			}, timeoutMs);
			return future;
		} catch (Exception ex) {
			a2.a_2.f("BillingClient", "Async task throws exception " + ex);
			return null;
		}
	}
}
