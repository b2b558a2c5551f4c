/*
 * Full-screen help page that initializes the Facebook manager when created and reports its own
 * screen name through NamedActivity.
 */
package com.galrelio.canasta;

import android.app.Activity;
import android.os.Bundle;
import android.view.WindowManager;

import com.gazeus.smartads.mobiletracker.NamedActivity;
import com.galrelio.facebook.FacebookManager;

public class HelpScreen extends Activity implements NamedActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FacebookManager.INSTANCE.initialize(this);
		setContentView(R.layout.help);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	@Override
	public String getLocalName() {
		// Fixed identifier returned for this screen; it does not change with locale or state.
		return "helpscreen";
	}
}
