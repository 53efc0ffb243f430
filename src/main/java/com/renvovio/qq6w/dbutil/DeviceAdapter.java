/*
 * Binds each saved robot to a list row, reusing recycled row views. It fades a row's name and icon
 * while that robot is marked offline. A tap on the row or on its settings button first stores that
 * robot in the static deviceVo for the next screens to read. It then passes the position to
 * MainActivity, using operateIntent for the row and startIntent for the button.
 */
package com.renvovio.qq6w.dbutil;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvovio.haier.R;
import com.renvovio.qq6w.activity.MainActivity;
import com.renvovio.qq6w.vo.DeviceVo;

import java.util.List;

/**
 * The main list: one row per saved robot, greyed out while it is offline.
 */
public class DeviceAdapter extends BaseAdapter {
	// the robot the user picked last
	public static DeviceVo deviceVo;

	private MainActivity activity;
	private List<DeviceVo> list;

	public DeviceAdapter(MainActivity activity, List<DeviceVo> list) {
		this.activity = activity;
		this.list = list;
	}

	public void setList(List<DeviceVo> list) {
		// Only swaps the list; the caller must call notifyDataSetChanged before the rows change.
		this.list = list;
	}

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
		// The position serves as the id; it is not the robot's database id.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.main_item, parent, false);
		}
		ImageView image = convertView.findViewById(R.id.main_item_image);
		TextView name = convertView.findViewById(R.id.main_item);
		ImageButton set = convertView.findViewById(R.id.set_button);
		DeviceVo vo = list.get(position);
		name.setText(vo.getName());
		// Colour and alpha are set on every bind, so a recycled view never keeps the offline look
		// of the robot it showed before.
		name.setTextColor(activity.getResources().getColor(vo.isOffline ? R.color.ColorHint : R.color.ColorBlack));
		image.setAlpha(vo.isOffline ? 0.3f : 1f);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// deviceVo is set before the activity call because the screens that follow read
				// it.
				deviceVo = list.get(position);
				activity.operateIntent(position);
			}
		});
		set.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deviceVo = list.get(position);
				activity.startIntent(position);
			}
		});
		return convertView;
	}
}
