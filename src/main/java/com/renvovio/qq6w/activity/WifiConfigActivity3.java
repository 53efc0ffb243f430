/*
 * Shown after a successful configuration; its button opens MainActivity, and because this screen
 * never calls finish, it stays in the back stack.
 */
package com.renvovio.qq6w.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.renvovio.haier.R;

/**
 * 配网完成界面
 */
public class WifiConfigActivity3 extends Activity {
	private Button okButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wifi_config3);
		okButton = findViewById(R.id.config3_button);
		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(WifiConfigActivity3.this, MainActivity.class));

			}
		});
	}
}
