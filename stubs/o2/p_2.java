// Stand-in for the crash reporter's controller: d the report metadata, e its task queue.
package o2;

import androidx.fragment.app.e0_2;

public class p_2 {
	public final e0_2 d = new e0_2();
	public final Queue e = new Queue();

	public static class Queue {
		// Runs the task; this stand-in has no background queue
		public void b(Runnable task) {
			task.run();
		}
	}
}
