// Stand-in for the support library's fragment transaction.
package androidx.fragment.app;

import android.app.Fragment;

public abstract class f0_2 {
	// Replaces what the container holds with the fragment
	public abstract f0_2 e(int containerId, Fragment fragment);

	// Commits the transaction
	public abstract int c();
}
