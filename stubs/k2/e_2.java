// Stand-in for the crash reporter: logs what it is given through android.util.Log (tag CrashReporter).
package k2;

import android.util.Log;

import o2.p_2;

public class e_2 {
	private static final e_2 instance = new e_2();

	// The reporter's core, holding its controller f
	public final Core a = new Core();

	public static e_2 a() {
		return instance;
	}

	// Logs a message
	public void b(String message) {
		Log.i("CrashReporter", message);
	}

	// Records a throwable
	public void c(Throwable throwable) {
		Log.w("CrashReporter", "recorded", throwable);
	}

	public static class Core {
		public final p_2 f = new p_2();
	}
}
