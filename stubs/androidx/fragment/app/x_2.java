// Stand-in for the support library's fragment manager, on the framework FragmentManager.
package androidx.fragment.app;

import android.app.FragmentManager;

public class x_2 {
	public final FragmentManager manager;

	public x_2(FragmentManager manager) {
		this.manager = manager;
	}
}
