// Stand-in for the support library's action bar handle, on the framework ActionBar.
package d;

import android.app.ActionBar;

public class a_2 {
	public final ActionBar bar;

	public a_2(ActionBar bar) {
		this.bar = bar;
	}

	// Shows or hides the Up arrow
	public void a(boolean showUp) {
		bar.setDisplayHomeAsUpEnabled(showUp);
	}
}
