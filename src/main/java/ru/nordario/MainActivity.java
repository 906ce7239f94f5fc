/*
 * Shows the main menu full screen, tags crash reports with an id built from the system id, and
 * wires each button to its target: the game, the black-and-white or color list, settings, or a
 * site page in the browser. Two calls on n3.f_2 run last, and any exception they throw goes to the
 * crash reporter instead of ending onCreate.
 */
package ru.nordario;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.e0_2;

import app.support.AppUtils;

import o2.j0_2;
import o2.p_2;
import o2.s_2;

/**
* Main activity with generic menu
* 
*/
public class MainActivity extends Activity {

	@Override
	public final void onCreate(Bundle savedInstanceState){
		AppUtils.applyLocale(this.getBaseContext());
		// Android requires window features to be requested before content is added, so this must
		// stay before setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		//Crash Report: tag reports with the device id
		k2.e_2 crashReporter = k2.e_2.a();
		// The crash-report id has the form device_ followed by the system id.
		String myUniqueID = "device_" + AppUtils.getSystemId(this);
		p_2 controller = crashReporter.a.f;
		e0_2 metadata = controller.d;
		metadata.m = ((j0_2) metadata.n).a(myUniqueID);
		e0_2 taskMetadata = controller.d;
		controller.e.b(new s_2(controller, taskMetadata));
		((Button)this.findViewById(R.id.buttonContinue)).setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View arg0) {
				Intent intent = new Intent(MainActivity.this, GameActivity.class);
				// With NO_HISTORY the game activity is finished once the user leaves it, so it is
				// not kept on the back stack.
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				MainActivity.this.startActivity(intent);
			}
		});
		((Button)this.findViewById(R.id.buttonBlackWhite)).setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View arg0) {
				Intent intent = new Intent(MainActivity.this, ListActivity.class);
				// The typeiscolor extra selects the list type: false here for black-and-white,
				// true from the color button.
				intent.putExtra("typeiscolor", false);
				MainActivity.this.startActivity(intent);
			}
		});
		((Button)this.findViewById(R.id.buttonColor)).setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View arg0) {
				Intent intent = new Intent(MainActivity.this, ListActivity.class);
				intent.putExtra("typeiscolor", true);
				MainActivity.this.startActivity(intent);
			}
		});
		((Button)this.findViewById(R.id.buttonHowToPlay)).setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View arg0) {
				AppUtils.openInBrowser(MainActivity.this, "/instructions");
			}
		});
		((Button)this.findViewById(R.id.buttonSettings)).setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View arg0) {
				Intent intent = new Intent(MainActivity.this, SettingsActivity.class);
				MainActivity.this.startActivity(intent);
			}
		});
		((TextView)this.findViewById(R.id.footerLink)).setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View arg0) {
				AppUtils.openInBrowser(MainActivity.this, "/");
			}
		});
		// A failure in either n3.f_2 call is reported to the crash reporter, and the menu stays
		// usable.
		try{
			n3.f_2.d(this);
			n3.f_2.e(this);
		}catch (Exception e){
			k2.e_2.a().c(e);
		};
	};
};
