// Stand-in for the support library's compat helper: c(context, id) gives a drawable.
package w;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class a_2 {
	public static Drawable c(Context context, int id) {
		return context.getDrawable(id);
	}
}
