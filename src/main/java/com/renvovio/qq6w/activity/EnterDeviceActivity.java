/*
 * Manual entry screen for a new device: ok validates the name, UID and password, rejects a UID
 * that is already stored, saves a new DeviceVo through DeviceDao, sets MainActivity.isDListChanged
 * and returns to MainActivity. setToast keeps only the latest message on screen, and onPause
 * cancels it when the screen leaves the foreground.
 */
package com.renvovio.qq6w.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
 * 这是一个手动录入界面
 *
 */
public class EnterDeviceActivity extends Activity {

	//文本框控件（设备名称、设备UID、设备密码）
	private EditText nameText,uidText,passText;
	//Toast提示信息
	private Toast toast;
	//"OK"按钮
	private Button okView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.enter_device);

		//映射文本框控件与"OK"按钮
		nameText = findViewById(R.id.edit_name);
		uidText = findViewById(R.id.edit_uid);
		passText = findViewById(R.id.edit_pass);
		okView = findViewById(R.id.ok_text);
	}

	/**
	 * "OK"按钮点击响应
	 * @param v
	 */
	public void ok(View v){
		//判断输入的设备名称是否为空
		if (TextUtils.isEmpty(nameText.getText())){
			//设置Toast提示信息：提示不能为空
			setToast(R.string.language133);
		} else if (TextUtils.isEmpty(uidText.getText())){ //判断UID是否存在为空
			// The checks run in order, so only the first failing rule is reported.
			setToast(R.string.language134);
		} else if (TextUtils.isEmpty(passText.getText())){ //判断输入的密码是否为空
			setToast(R.string.language135);
		} else if (uidText.getText().toString().length() != 20) { //判断UID的长度是否正确
			// The UID must be exactly 20 characters; for example, a 19- or 21-character UID shows
			// language144 and nothing is saved.
			setToast(R.string.language144);
        } else {
			//获取输入的参数文本框的数值
			String name = nameText.getText().toString();
			String pass = passText.getText().toString();
			String uid = uidText.getText().toString();
			if (TextUtils.isEmpty(name) || TextUtils.isEmpty(pass) || TextUtils.isEmpty(uid)){
				setToast(R.string.language114);
			} else {
				//将文本框控件获取的数值传送至设备实体对象
				DeviceVo deviceVo = new DeviceVo(name,pass,uid);
				// Every stored device is loaded and compared by exact UID string. A match shows
				// language116 and returns before anything is written.
				DeviceDao deviceDao = new DeviceDao(this);
				//查询数据库中所有的设备实体对象，并放入集合中
				List<DeviceVo> list = deviceDao.findAll();
				//检查集合中是否重复添加设备
				for (int i = 0; i < list.size();i++){
					if (list.get(i).getUid().equals(uid)){
						setToast(R.string.language116);
						return;
					}
				}
				//将设备实体对象保存至数据库中
				deviceDao.addDevice(deviceVo);

				// Set only after a successful insert; a rejected duplicate leaves it untouched.
				MainActivity.isDListChanged = true;

				//设备添加成功后
				Intent intent = new Intent(this,MainActivity.class);
				// The new MainActivity is started and this screen is finished, so back does not
				// return to the form.
				startActivity(intent);
				//销毁当前ACTIVITY
				finish();
			}
		}
	}

	/**
	 * 设置toast的显示
	 * @param id
	 */
	private void setToast(int id){
		//判断toast是否为空，不为空，将toast取消
		if (toast != null){
			// Cancelling the previous toast stops repeated taps from queueing messages; only the
			// newest is shown.
			toast.cancel();
		}
		//重新创建一个toast
		toast = Toast.makeText(this, id, Toast.LENGTH_SHORT);
		toast.show(); //显示toast文体
	}

	/**
	 * 屏蔽toast的做法  当一个ACTIVITY活动到后台时
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// Stops a pending toast from appearing over the next screen.
		if (toast != null){
			toast.cancel();
		}
	}

	/**
	 * 设置按空屏蔽输入法
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// On ACTION_DOWN outside a consuming view, the keyboard of the focused field is hidden,
		// and the event is still passed on.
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
		// Closes the form without saving.
		finish();
	}
}
