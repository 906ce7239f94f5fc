// Stand-in for the support library's transaction made from a manager, on the framework FragmentTransaction.
package androidx.fragment.app;

import android.app.Fragment;
import android.app.FragmentTransaction;

public class a_2 extends f0_2 {
	public final FragmentTransaction transaction;

	public a_2(x_2 manager) {
		this.transaction = manager.manager.beginTransaction();
	}

	@Override
	public f0_2 e(int containerId, Fragment fragment) {
		transaction.replace(containerId, fragment);
		return this;
	}

	@Override
	public int c() {
		return transaction.commit();
	}
}
