// Stand-in for the preference library's view holder: a the item view, v(id) finds a view in it.
package r0;

import android.view.View;

public class g_2 {
	public final View a;

	public g_2(View itemView) {
		this.a = itemView;
	}

	public View v(int id) {
		return a.findViewById(id);
	}
}
