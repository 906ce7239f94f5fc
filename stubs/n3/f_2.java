// Stand-in for the store's rating prompt: it prompts for nothing, and only logs that it was called.
package n3;

import android.app.Activity;
import android.util.Log;

public class f_2 {
	public static void d(Activity activity) {
		Log.i("RatingPrompt", "launch counted");
	}

	public static void e(Activity activity) {
		Log.i("RatingPrompt", "no prompt shown");
	}
}
