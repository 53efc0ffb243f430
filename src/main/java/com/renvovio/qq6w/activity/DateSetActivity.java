/*
 * Lets the user tick weekdays in a seven-row list and writes the choice back to static fields
 * shared with the caller. nums holds the indices of the chosen days (0 to 6, in texts order) and
 * must already be assigned before this activity is created, because dataInit reads it to preselect
 * rows. Leaving through the back button or the back key calls getDate. getDate refills nums in
 * place and sets isDaySelected for each row.
 */
package com.renvovio.qq6w.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.renvovio.haier.R;

import java.util.ArrayList;
import java.util.List;

public class DateSetActivity extends Activity{
	
	/**
	 * 列表控件
	 */
	private ListView listView;
	
	/**
	 * 适配器
	 */
	private DateAdapter adapter;
	
	/**
	 * 星期文本内容库
	 */
	public static Integer texts[] = {R.string.language85,R.string.language86,R.string.language87,R.string.language88,R.string.language89,R.string.language90,R.string.language91};
	
	public static Integer texts2[] = {R.string.language137,R.string.language138,R.string.language139,R.string.language140,R.string.language141,R.string.language142,R.string.language143};
	
	/**
	 * 集合列表
	 */
	private List<TextHolder> list;
	
	/**
	 * 星期是否被选中
	 */
	public static boolean[] isDaySelected = new boolean[7];
	
	/**
	 * 选了星期的那几天
	 */
	public static ArrayList<Integer> nums;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.date_set_activity);
		list = new ArrayList<TextHolder>();
		dataInit();
		adapter = new DateAdapter();
		listView = findViewById(R.id.date_listview);
		listView.setAdapter(adapter);
	}
	
	/**
	 * 数据加载日期
	 */
	private void dataInit(){
		// Marks a row as selected when its index appears in nums; for example, nums [0, 4]
		// preselects rows 0 and 4.
		for(int i=0;i<texts.length;i++){
			TextHolder textHolder = new TextHolder();
			textHolder.text = texts[i];
			for (int j = 0;j<nums.size();j++) {
				if(i == nums.get(j)){
					textHolder.isSelected = true;
				}
			}
			list.add(textHolder);
		}
	}
	
	public void back(View view){
		getDate();
		finish();
	}
	
	/**
	 * 获取数据
	 */
	public void getDate(){
		// Clears the caller's list object in place rather than replacing it, then adds the
		// selected indices in ascending order. isDaySelected has seven slots, matching the seven
		// entries of texts.
		nums.removeAll(nums);
		for(int i=0;i<list.size();i++){
			isDaySelected[i] = list.get(i).isSelected;
			if(list.get(i).isSelected == true){
				nums.add(i);
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Saves the selection before the screen closes, so pressing the back key keeps the same
		// changes as the on-screen back button.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			getDate();
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
	class DateAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call. Tapping a row flips its flag and notifies the
			// adapter, which redraws the dot as selected or default.
			View view = LayoutInflater.from(DateSetActivity.this).inflate(R.layout.date_item, null);
			ImageButton button = view.findViewById(R.id.date_item_dot);
			TextView textView = view.findViewById(R.id.date_item_text);
			textView.setText(getResources().getString(list.get(position).text));
			if(list.get(position).isSelected){
				button.setBackgroundResource(R.drawable.date_dot_onclick);
			}
			else{
				button.setBackgroundResource(R.drawable.date_dot_default);
			}
			view.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					list.get(position).isSelected = !list.get(position).isSelected;
					adapter.notifyDataSetChanged();
				}
			});
			return view;
		}
		
	}
}
