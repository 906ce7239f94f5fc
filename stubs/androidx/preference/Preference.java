// Stand-in for the preference library's Preference, on the framework android.preference.Preference.
package androidx.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import r0.g_2;

public class Preference extends android.preference.Preference {
	// The context the preference was made with
	public Context l;
	// A flag that subclasses set; this stand-in only keeps it
	public boolean B;

	public Preference(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.l = context;
	}

	public Preference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.l = context;
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		u(new g_2(view));
	}

	// Binds the item view held by the holder
	public void u(g_2 holder) {
	}

	// Redraws the preference
	public void q() {
		notifyChanged();
	}
}
