// Stand-in for the preference library's manager helper: the default preferences' name.
package androidx.preference;

import android.content.Context;
import android.preference.PreferenceManager;

public class e_2 {
	public static String a(Context context) {
		return PreferenceManager.getDefaultSharedPreferencesName(context);
	}
}
