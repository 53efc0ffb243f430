/*
 * First Wi-Fi setup screen: next opens WifiConfigActivity2 on top of it, and cancel closes it.
 */
package com.renvovio.qq6w.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.renvovio.haier.R;

public class WifiConfigActivity1 extends Activity {

	private Button nextButton;
	private Button cancelButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.wifi_config1);
		cancelButton= findViewById(R.id.config1_cancel);
		nextButton=findViewById(R.id.config1_next);
		nextButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// This activity is not finished, so pressing back on the next screen returns here.
				Intent intent = new Intent(WifiConfigActivity1.this,WifiConfigActivity2.class);
				startActivity(intent);
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
