// Stand-in for the support library's activity base: a plain framework Activity.
package d;

import android.app.ActionBar;
import android.app.Activity;

import androidx.fragment.app.x_2;

public class h_2 extends Activity {
	// The action bar handle, or null when the window has no action bar
	public a_2 r() {
		ActionBar bar = getActionBar();
		return bar == null ? null : new a_2(bar);
	}

	// The fragment manager
	public x_2 n() {
		return new x_2(getFragmentManager());
	}
}
