/*
 * Shows a settings screen for the robot held in DeviceAdapter.deviceVo and handles each tap. Back
 * closes the screen, and the detail and about entries each open their own screen. Delete asks
 * first in a dialog. On confirming, the robot's row is removed by its id,
 * MainActivity.isDListChanged is set to true for the main screen to act on, and MainActivity is
 * started before this screen finishes.
 */
package com.renvovio.qq6w.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.renvovio.haier.R;
import com.renvovio.qq6w.dbutil.DeviceAdapter;
import com.renvovio.qq6w.dbutil.DeviceDao;

/**
 * The settings of the robot picked on the main list (DeviceAdapter.deviceVo): its detail, about
 * and delete.
 */
public class SetActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_activity);
		findViewById(R.id.set_back).setOnClickListener(this);
		findViewById(R.id.device_detail).setOnClickListener(this);
		findViewById(R.id.device_about).setOnClickListener(this);
		findViewById(R.id.device_delete).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.set_back:
			finish();
			break;
		case R.id.device_detail:
			startActivity(new Intent(this, DetailActivity.class));
			break;
		case R.id.device_about:
			startActivity(new Intent(this, AboutActivity.class));
			break;
		case R.id.device_delete:
			delete();
			break;
		default:
			break;
		}
	}

	private void delete() {
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_delete, null);
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		// The custom layout is set only after show(), so it replaces the content the dialog puts
		// in place when it is first shown.
		dialog.setContentView(view);
		view.findViewById(R.id.delete_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Relies on deviceVo having been set, which both the row tap and the set-button
				// tap in DeviceAdapter do before leaving the list; its id is the row id
				// DeviceDao.findAll gave it.
				new DeviceDao(SetActivity.this).delete(DeviceAdapter.deviceVo.getId());
				MainActivity.isDListChanged = true;
				dialog.dismiss();
				// Goes to the main screen itself rather than back to whichever screen opened this
				// one.
				startActivity(new Intent(SetActivity.this, MainActivity.class));
				finish();
			}
		});
		view.findViewById(R.id.delete_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
}
