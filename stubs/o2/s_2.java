// Stand-in for the crash reporter's task that stores the user id of the metadata: it logs it.
package o2;

import android.util.Log;

import androidx.fragment.app.e0_2;

public class s_2 implements Runnable {
	public final p_2 controller;
	public final e0_2 metadata;

	public s_2(p_2 controller, e0_2 metadata) {
		this.controller = controller;
		this.metadata = metadata;
	}

	@Override
	public void run() {
		Log.i("CrashReporter", "user id: " + metadata.m);
	}
}
