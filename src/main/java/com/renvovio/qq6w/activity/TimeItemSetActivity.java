/*
 * Edits one timer entry for the current device using hour and minute wheels, an on/off toggle and
 * a set of repeat days. The repeat days are picked in DateSetActivity and passed back through that
 * class's static nums and isDaySelected. On save, the entry is written into the shared static list
 * TimeSetActivity.deviceTimeVos. Every entry in that list is then encoded into one slash-separated
 * string, padded to four slots and sent with iViewsClient.sendDataEx, and control returns to
 * TimeSetActivity. A position extra that is absent or negative means a new entry; otherwise the
 * list item at that index is edited.
 */
package com.renvovio.qq6w.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.Time;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.renvovio.haier.R;
import com.renvovio.iviewlib.iViewsClient;
import com.renvovio.qq6w.dbutil.BaseTime;
import com.renvovio.qq6w.dbutil.DeviceAdapter;
import com.renvovio.qq6w.vo.DeviceTimeVo;

import java.util.ArrayList;
import java.util.List;

public class TimeItemSetActivity extends Activity implements View.OnClickListener{

	private ImageButton offImageButton;
	private TextView dateTextView;
	private int h;
	private int m;
	private RelativeLayout layout;
	private ArrayList<Integer> nums;
	private int position;//记载时间位置
	/**
	 * Day-name string ids, indexed the same way as isDaySelected when the comma-separated repeat
	 * summary is built.
	 */
	public static Integer[] texts={R.string.language137,R.string.language138,R.string.language139,
		R.string.language140,R.string.language141,R.string.language142,R.string.language143}; 
	private boolean[] isDaySelected=new boolean[7];
	private boolean isStart;
	String text = "";
	DeviceTimeVo deviceTimeVo;
	private Time time;
	
	private BaseTime hourWheel;
	private BaseTime minuteWheel;
	private TimePicker timePicker;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.time_item_set_activity);
		offImageButton = findViewById(R.id.time_item_off);
		layout = findViewById(R.id.time_item_layout);
		dateTextView = findViewById(R.id.time_item_text1);
		time = new Time();
		time.setToNow();
		position = getIntent().getIntExtra("position", -1);
		if(position<0){//新建状态下 选项默认值
			h = time.hour;
			m = time.minute;
			// Replacing the static list keeps a day choice left in DateSetActivity from an earlier
			// edit from leaking into this new entry.
			DateSetActivity.nums = new ArrayList<Integer>();
		}
		else {//非新建状态下，选项给定值
			// This is the same object the list holds at position, so the later writes through
			// get(position) in add change it too.
			deviceTimeVo = TimeSetActivity.deviceTimeVos.get(position);
			h = deviceTimeVo.h;
			m = deviceTimeVo.m;
			isStart = deviceTimeVo.isStart;
			if(deviceTimeVo.nums!=null){
				DateSetActivity.nums = deviceTimeVo.nums;
				nums = deviceTimeVo.nums;
			}else{
				DateSetActivity.nums = new ArrayList<Integer>();
			}
		}
		
		initTime();
		dateText(false);
		isoff();
		offImageButton.setOnClickListener(this);
		layout.setOnClickListener(this);
	}
	
	private void initTime(){
		hourWheel = findViewById(R.id.h);
		minuteWheel = findViewById(R.id.m);
		List<String> hours=new ArrayList<String>();
		List<String> minutes=new ArrayList<String>();
		int i;
		for(i=0;i<24;i++){
			hours.add(i<10?"0"+i:i+"");
		}		
		for(i=0;i<60;i++){
			minutes.add(i<10?"0"+i:i+"");
		}
		hourWheel.setTimeType("");
		// The wheel items are zero-padded strings for 0 to 23 and 0 to 59, so h and m match item
		// indices, and onSelect turns the chosen text back into a number with parseInt.
		hourWheel.setData(hours,h);
		hourWheel.setOnSelectListener(new BaseTime.onSelectListener(){
			@Override
			public void onSelect(String text) {
				TimeItemSetActivity.this.h=Integer.parseInt(text);
			}
		});
		minuteWheel.setTimeType("");
		minuteWheel.setData(minutes,m);
		minuteWheel.setOnSelectListener(new BaseTime.onSelectListener(){
			@Override
			public void onSelect(String text) {
				TimeItemSetActivity.this.m=Integer.parseInt(text);
			}
		});
	}
	
	private void dateText(boolean isBack){
		int num = 0;
		// The shared state is taken by reference. The summary is then chosen in this order: never,
		// every day, workdays, otherwise a comma list of day names in index order.
		if(isBack){//从其他界面返回
			nums = DateSetActivity.nums;
			isDaySelected = DateSetActivity.isDaySelected;
			if (isNeverRepeat()) {
				text = getString(R.string.language84);
			} else if (isEveryDayRepeat()) {
				text = getString(R.string.language113);
			} else if (isWorkDayRepeat()) {
				text = getString(R.string.language94);
			} else {
				for (int i = 0; i < isDaySelected.length; i++) {
					if (isDaySelected[i]) {
						num++;
						if(num==1)
							text=getString(texts[i]);
						else text = text+ "," + getString(texts[i]);
					}
				}				
			}
		}else{//从前一界面选择时间项之后进入时
			// A new entry starts with the language84 text, and an existing one shows the dates
			// text stored with it.
			if (deviceTimeVo == null) {
				text = getResources().getString(R.string.language84);
			}else {
				text = deviceTimeVo.dates;
			}
		}
		dateTextView.setText(text);
	}
	

	//设置保存
	public void add(View v) {
		// At least one repeat day is required, and a new entry has nums null until onRestart
		// copies it back from the date screen.
		if(nums==null||nums.size()==0){
			Toast.makeText(this, getResources().getString(R.string.language128), Toast.LENGTH_SHORT).show();
			return;
		}
		// The four-entry cap only blocks adding a new entry; editing an existing one is allowed at
		// any list size.
		if (TimeSetActivity.deviceTimeVos.size() == 4&&deviceTimeVo==null) {//定时开关最多设4组
			Toast.makeText(this, getResources().getString(R.string.language122), Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent(this, TimeSetActivity.class);
		if (deviceTimeVo == null) {
			deviceTimeVo = new DeviceTimeVo();
			deviceTimeVo.uid = DeviceAdapter.deviceVo.getUid();
			deviceTimeVo.isStart = isStart;
			deviceTimeVo.dates = text;
			deviceTimeVo.h = h;
			deviceTimeVo.m = m;
			deviceTimeVo.nums = this.nums;
			TimeSetActivity.deviceTimeVos.add(deviceTimeVo);
		}else{
			TimeSetActivity.deviceTimeVos.get(position).isStart= isStart;
			TimeSetActivity.deviceTimeVos.get(position).dates = text;
			TimeSetActivity.deviceTimeVos.get(position).h= h;
			TimeSetActivity.deviceTimeVos.get(position).m= m;
			TimeSetActivity.deviceTimeVos.get(position).nums = this.nums;
		}	
		String s = "";
		// Walking from the last entry and prepending each segment leaves the segments in list
		// order, each as week-state-HHMM-0000/. The week string starts as "10000000", and day
		// value n sets index 8-n, with n of 0 mapped to index 1. For example, nums [1,3] gives
		// "10000101", and 7:05 switched on becomes "10000101-1-0705-0000/".
		for(int i =0;i<TimeSetActivity.deviceTimeVos.size();i++){
			int timeID = TimeSetActivity.deviceTimeVos.size() - i -1;
			StringBuffer week = new StringBuffer("10000000");
			String st = "0";
			List<Integer> num = TimeSetActivity.deviceTimeVos.get(timeID).nums;
			if(num!=null){
				for (int j = 0; j < num.size(); j++) {
					int temp = 8-num.get(j);
					if(temp == 8)temp = 1;
					week.replace(temp, temp+1, "1");
				}
			}
			//0表示关，1表示开
			if(TimeSetActivity.deviceTimeVos.get(timeID).isStart){
				st ="1";
			}
			String h_s = "";
			if(TimeSetActivity.deviceTimeVos.get(timeID).h<10)
				h_s = "0"+TimeSetActivity.deviceTimeVos.get(timeID).h;
			else h_s = "" + TimeSetActivity.deviceTimeVos.get(timeID).h;
			String m_s = "";
			if(TimeSetActivity.deviceTimeVos.get(timeID).m<10)
				m_s = "0"+TimeSetActivity.deviceTimeVos.get(timeID).m;
			else m_s = "" + TimeSetActivity.deviceTimeVos.get(timeID).m;
			s = week.toString()+"-" + st +"-" + h_s + m_s +"-0000/" + s;
			System.out.println("打印" + s);
		}
		// Filler segments pad the string to four slots; the list size does not change inside the
		// loop, so two entries add two fillers.
		if(TimeSetActivity.deviceTimeVos.size()<4){
			for(int i = 0;i<4-TimeSetActivity.deviceTimeVos.size();i++){
				s = s +"00000111-0-0000-0000/";
			}
		}	
		// s holds only digits, hyphens and slashes, so its char length matches the byte count
		// sent.
		iViewsClient.sendDataEx(iViewsClient.SET_PARAMETERS, iViewsClient.SET_TIMER_INFO,
				DeviceAdapter.deviceVo.getUid(), s.getBytes(), s.length());
		
		startActivity(intent);
		finish();
		
	}


	public void back(View v) {
		finish();
	}
	
	private void isoff(){
		if(isStart){
			offImageButton.setBackgroundResource(R.drawable.on);
		}else {
			offImageButton.setBackgroundResource(R.drawable.off);
		}
	}
	
	//判定选择星期
	private boolean isNeverRepeat(){
		for (boolean tempisdaySelected : isDaySelected) {
			if (tempisdaySelected) {
				return false;
			}
		}
		return true;
	}
	private boolean isEveryDayRepeat(){
		for (boolean tempisdaySelected : isDaySelected) {
			if (!tempisdaySelected) {
				return false;
			}
		}
		return true;
	}
	private boolean isWorkDayRepeat(){
		// Workdays means indices 1 to 5 are set and indices 0 and 6 are clear.
		if(isDaySelected[0]||isDaySelected[6]) return false;
		for (int i=1;i<6;i++) {
			if (!isDaySelected[i]) {
				return false;
			}
		}
		return true;
	}
	
	
	@Override
	protected void onRestart() {
		super.onRestart();
		dateText(true);//从日期设置界面返回时刷新显示
	}

	@Override
	public void onClick(android.view.View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.time_item_off://开关
			// Only the local flag and the button image change here; the stored entry picks up the
			// new state when add runs.
			isStart = !isStart;
			isoff();
			break;
		case R.id.time_item_layout://日期
			intent=new Intent(this,DateSetActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

}
