/*
 * Shows the about-us layout and makes its web and email text views respond to taps on their links.
 */
package com.rennenia.smartshoppinglist;

import android.app.Activity;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

public class AboutUsActivity extends Activity {
	private TextView wwwExa;
	private TextView emailExa;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_about_us);
		initWidgets();
	}

	private void initWidgets() {
		wwwExa = (TextView) findViewById(R.id.about_www_exa);
		// LinkMovementMethod makes link spans in these texts open when tapped; without it they
		// would show as links but do nothing.
		wwwExa.setMovementMethod(LinkMovementMethod.getInstance());
		emailExa = (TextView) findViewById(R.id.about_email_exa);
		emailExa.setMovementMethod(LinkMovementMethod.getInstance());
	}
}
