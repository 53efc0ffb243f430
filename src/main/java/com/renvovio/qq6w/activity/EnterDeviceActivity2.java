/*
 * The same manual entry form as EnterDeviceActivity, but opened with a DeviceVo in the "device"
 * Serializable extra, whose values pre-fill the three fields. ok applies the same checks,
 * increments the "num" counter in the "config" SharedPreferences, rejects a UID already stored and
 * then adds a new row; it never updates the device that was passed in. The deviceVo field is only
 * the pre-fill source, because ok builds a separate object from the edited text.
 */
package com.renvovio.qq6w.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.renvovio.haier.R;
import com.renvovio.qq6w.dbutil.DeviceDao;
import com.renvovio.qq6w.vo.DeviceVo;

import java.util.List;

/**
 * This is a page by manual enter Activity。
 */
public class EnterDeviceActivity2 extends Activity {
	
	private EditText nameText,uidText,passText;
	private DeviceVo deviceVo;
	private Button okView;
	private Toast toast; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.enter_device);
		
		nameText = findViewById(R.id.edit_name);
		uidText = findViewById(R.id.edit_uid);
		passText = findViewById(R.id.edit_pass);
		okView = findViewById(R.id.ok_text);
		
		// Must run before the setText calls below. The starting Intent has to carry the "device"
		// extra, since getSerializableExtra returns null when the extra is absent.
		getDevice();
		
		nameText.setText(deviceVo.getName());
		uidText.setText(deviceVo.getUid());
		passText.setText(deviceVo.getPassword());
		 
		
	}
	
	private void getDevice(){
		Intent intent = getIntent();
		deviceVo = (DeviceVo) intent.getSerializableExtra("device");
	}

	/**
	 * "OK"button response
	 * @param v
	 */
	public void ok(View v){
		String name = "";
		String pass = "";
		String uid = "";
		if (TextUtils.isEmpty(nameText.getText())){
			setToast(R.string.language133);
		} else if (TextUtils.isEmpty(uidText.getText())){
			setToast(R.string.language134);
		} else if (TextUtils.isEmpty(passText.getText())){
			setToast(R.string.language135);
		} else {
			// Only a UID of exactly 20 characters goes on; any other length shows language144.
			if (uidText.getText().toString().length() == 20) {
				// The counter defaults to 1, so the first save stores 2. commit writes
				// synchronously. The counter is raised before the duplicate check, so a rejected
				// duplicate still increments it.
				SharedPreferences sp = getSharedPreferences("config", MODE_PRIVATE);
				int i = sp.getInt("num", 1);
				SharedPreferences.Editor edit = sp.edit();
				edit.putInt("num", i + 1);
				edit.commit();
				name = nameText.getText().toString();
				pass = passText.getText().toString();
				uid = uidText.getText().toString();
				// This local object shadows the field, leaving the pre-fill object untouched.
				DeviceVo deviceVo = new DeviceVo(name, pass, uid);
				DeviceDao deviceDao = new DeviceDao(this);

				List<DeviceVo> list = deviceDao.findAll();
				// Compares exact UID strings against every stored device; a match shows
				// language116 and returns before any insert.
				for (int i1 = 0; i1 < list.size(); i1++) {
					if (list.get(i1).getUid().equals(uid)) {
						setToast(R.string.language116);
						return;
					}
				}

				// Always inserts a new row, even when the pre-filled device is already stored,
				// unless its UID was caught as a duplicate above.
				deviceDao.addDevice(deviceVo);
				// data add the flag
				MainActivity.isDListChanged = true;

				// Returns to MainActivity and finishes this form.
				Intent intent = new Intent(this, MainActivity.class);
				startActivity(intent);
				this.finish();
			} else {
				setToast(R.string.language144);
			}
		}
	}
	/**
	 * Toast
	 * @param id
	 */
	private void setToast(int id){
		// Cancels any visible toast first, so only the newest message is shown.
		if (toast != null){
			toast.cancel();
		}
		toast = Toast.makeText(this, id, Toast.LENGTH_SHORT);
		toast.show();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Cancels a pending toast when the form leaves the foreground.
		if (toast != null){
			toast.cancel();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// On ACTION_DOWN, the focused field's keyboard is hidden before the event goes to super.
		InputMethodManager imm = (InputMethodManager) (getSystemService(Context.INPUT_METHOD_SERVICE));
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		return super.onTouchEvent(event);
	}



	//标题栏 返回键 响应
	public void back(View v){
		// Leaves without saving; the "num" counter is unchanged.
		finish();
	}
}
