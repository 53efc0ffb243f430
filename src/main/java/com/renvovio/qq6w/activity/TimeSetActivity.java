/*
 * Shows and edits the device's timer slots. On creation it sends the phone's current time and zone
 * offset to the device, then asks for the timer info. MainActivity delivers the reply through
 * getTime, which posts to handler. Handler parses up to four slots into the static deviceTimeVos
 * list that TimeShowAdapter draws. Toggling or deleting a row rebuilds every slot as one string,
 * sends it and asks for the info again, so the list is rebuilt from the device's reply.
 * connectionError shows a fixed dialog that returns to MainActivity.
 */
package com.renvovio.qq6w.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renvovio.haier.R;
import com.renvovio.iviewlib.iViewsClient;
import com.renvovio.qq6w.dbutil.DeviceAdapter;
import com.renvovio.qq6w.vo.DeviceTimeVo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class TimeSetActivity extends Activity implements GetTime {
	private ListView listView;
	/**
	 * Static, so it is shared across instances and outlives this screen; add and itnAdd refuse to
	 * open the editor once it holds four items.
	 */
	public static ArrayList<DeviceTimeVo> deviceTimeVos = new ArrayList<DeviceTimeVo>();
	private TimeShowAdapter adapter;
	private ImageButton itnAdd;
	private int no = 0;
	/**
	 * Latest raw reply from getTime; handler reads it after its message arrives.
	 */
	private String timerReply = null;
	/**
	 * Day numbers for the slot being parsed; handler gives each used slot a fresh list.
	 */
	ArrayList<Integer> n = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.time_set_activity);
		// Registers this activity so MainActivity can deliver timer replies and connection errors;
		// onDestroy clears the registration.
		MainActivity.setGetTime(this);
		// Four zero bytes serve as the payload of the timer-info request.
		byte[] data = new byte[4];
		adapter = new TimeShowAdapter();
		SimpleDateFormat dateFm1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z");// Z就是时区符号
		SimpleDateFormat dateFm2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String currentTime1 = dateFm1.format(new Date());
		String currentTime2 = dateFm2.format(new Date());
		// Takes the zone offset from the end of the string, for example +0800, and inserts a colon
		// to give +08:00, so currentTime2 ends with " Zone:+08:00".
		String date = currentTime1.substring(currentTime1.length() - 5,
				currentTime1.length());
		date = date.substring(0, 3) + ":"
				+ date.substring(3, date.length());
		currentTime2 = currentTime2 + " Zone:" + date;
		// Pushes the phone's clock and zone to the device before the timer list is requested.
		iViewsClient.sendDataEx(iViewsClient.SET_DEVICE_TIME, 0,
				DeviceAdapter.deviceVo.getUid(), currentTime2.getBytes(),
				currentTime2.length());
		listView = findViewById(R.id.time_set_listview);
		listView.setAdapter(adapter);
		// Asks the device for its timer slots; the reply arrives later through getTime.
		iViewsClient.sendDataEx(iViewsClient.SET_PARAMETERS,
				iViewsClient.GET_TIMER_INFO, DeviceAdapter.deviceVo.getUid(),
				data, 4);
		itnAdd = findViewById(R.id.itn_add);
	}

	/**
	 * Hides the add button while the list has items and shows it when the list is empty.
	 */
	private void showAdd() {
		if (deviceTimeVos != null && deviceTimeVos.size() != 0) {
			if (itnAdd != null) {
				itnAdd.setVisibility(View.INVISIBLE);
			}
		} else {
			if (deviceTimeVos != null && deviceTimeVos.size() == 0) {
				itnAdd.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Requests the slots again on returning from another screen, such as the slot editor, so
		// the list follows the device's state.
		byte[] data = new byte[4];
		iViewsClient.sendDataEx(iViewsClient.SET_PARAMETERS,
				iViewsClient.GET_TIMER_INFO, DeviceAdapter.deviceVo.getUid(),
				data, 4);
	}

	/**
	 * Same as itnAdd: at four items a toast is shown instead of opening the editor, which is
	 * started here without a position extra.
	 */
	public void add(View v) {
		if (deviceTimeVos.size() == 4) {
			Toast.makeText(TimeSetActivity.this,
					getResources().getString(R.string.language122),
					Toast.LENGTH_SHORT).show();
		} else {
			startActivity(new Intent(TimeSetActivity.this,
					TimeItemSetActivity.class));
		}
	}

	public void itnAdd(View v) {
		if (deviceTimeVos.size() == 4) {
			Toast.makeText(TimeSetActivity.this,
					getResources().getString(R.string.language122),
					Toast.LENGTH_SHORT).show();
		} else {
			startActivity(new Intent(TimeSetActivity.this,
					TimeItemSetActivity.class));
		}
	}

	public void back(View v) {
		finish();
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Clears the list before parsing, so any message empties the list even when timerReply
			// cannot be parsed.
			deviceTimeVos.removeAll(deviceTimeVos);
			// The expected reply holds four "/"-separated slots, each shaped like
			// WWWWWWWW-S-HHMM-0000.
			switch (msg.what) {
			case 110:
				if (timerReply != null) {
					// split drops trailing empty parts, so a reply ending in "/" still yields four
					// slots; any other count leaves the list empty and the adapter is not
					// notified.
					String[] s = timerReply.split("/");
					if (s != null && s.length == 4) {
						for (int i = 0; i < s.length; i++) {
							// A first character of 1 marks a used slot; unused slots are skipped,
							// so list positions are packed and need not match slot numbers.
							if (s[i].substring(0, 1).equals("1")) {
								DeviceTimeVo deviceTimeVo = new DeviceTimeVo();
								n = new ArrayList<Integer>();
								String s1 = s[i].substring(0, 8);
								// Maps characters 1 to 7 of the week field to day numbers:
								// position 1 gives 0 and position j gives 8 - j, so 10100001 gives
								// nums [6, 1]. updateOff and the delete handler invert this
								// mapping.
								for (int j = 0; j < s1.length(); j++) {
									if (s1.substring(j, j + 1).equals("1")) {
										if (j == 1) {
											n.add(0);
										} else if (j != 0) {
											int a = 8 - j;
											n.add(a);
										}
									}
								}
								deviceTimeVo.nums = n;
								// Character 9 is the on/off state; characters 11-12 are the hour
								// and 13-14 the minute, so 10100001-1-0730-0000 gives isStart
								// true, h 7 and m 30.
								String s2 = s[i].substring(9, 10);
								if (s2.equals("0")) {
									deviceTimeVo.isStart = false;
								} else {
									deviceTimeVo.isStart = true;
								}
								String s3 = s[i].substring(11, 13);
								deviceTimeVo.h = Integer.parseInt(s3);
								String s4 = s[i].substring(13, 15);
								deviceTimeVo.m = Integer.parseInt(s4);
								System.out.println(s1 + "===" + s2 + "===" + s3
										+ "==" + s4);
								deviceTimeVos.add(deviceTimeVo);
							}
						}
						showAdd();
						adapter.notifyDataSetChanged();
					}

				}
				break;
			}
		};
	};
	/**
	 * Shows a non-cancelable dialog at the bottom of the screen whose button returns to
	 * MainActivity and finishes this screen.
	 */
	Handler connectionErrorHandler = new Handler() {
		private AlertDialog dialog;
		private TextView errorTextView;
		private Button errorButton;

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 110:
				View dialogView = LayoutInflater.from(TimeSetActivity.this)
						.inflate(R.layout.prompt_activity, null);
				errorTextView = dialogView.findViewById(R.id.prompt_text3);
				errorButton = dialogView.findViewById(R.id.prompt_button);
				AlertDialog.Builder builder = new AlertDialog.Builder(
						TimeSetActivity.this).setCancelable(false);
				// The dialog is built once and kept in the field until its button clears it, so
				// repeated errors do not create a second dialog.
				if (dialog == null) {
					dialog = builder.create();
					dialog.show();
					Window window = dialog.getWindow();
					window.setGravity(Gravity.BOTTOM);
					WindowManager.LayoutParams lp = window.getAttributes();
					DisplayMetrics outMetrics = new DisplayMetrics();
					getWindowManager().getDefaultDisplay()
							.getMetrics(outMetrics);
					// The dialog spans the full screen width and one third of the screen height.
					lp.width = outMetrics.widthPixels;
					lp.height = outMetrics.heightPixels / 3;
					window.setAttributes(lp);
					dialog.setContentView(dialogView);
				}
				errorTextView.setText(R.string.language110);
				errorButton.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						dialog = null;
						startActivity(new Intent(TimeSetActivity.this,
								MainActivity.class));
						finish();
					}
				});

				break;

			default:
				break;
			}
		};
	};

	/**
	 * Caches a row's views in the row's tag so reused rows skip the findViewById lookups.
	 */
	class ViewHolder {
		TextView startTextView;
		TextView dateTextView;
		TextView timeTextView;
		ImageButton imageButton;
	}

	/**
	 * Draws deviceTimeVos as rows and sends toggles and deletions to the device.
	 */
	class TimeShowAdapter extends BaseAdapter {
		ViewHolder viewHolder = null;

		@Override
		public int getCount() {
			return deviceTimeVos.size();
		}

		@Override
		public Object getItem(int position) {
			return deviceTimeVos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Rebuilds all four slots with the item at position switched off when isOff is true and on
		 * otherwise, sends them and then asks for them back to refresh the list.
		 */
		public void updateOff(int position, boolean isOff) {
			// Built by walking the list backwards and prepending, so the slots end up in list
			// order.
			String slots = "";
			for (int c = 0; c < deviceTimeVos.size(); c++) {
				int i = deviceTimeVos.size() - c - 1;
				StringBuffer week = new StringBuffer("10000000");
				ArrayList<Integer> n = deviceTimeVos.get(i).nums;
				String state = "0";
				if (n != null) {
					for (int j = 0; j < n.size(); j++) {
						// Inverse of the parsing in handler: day d sets character 8 - d, day 0
						// maps to character 1, and character 0 stays 1 to mark the slot as used.
						// Example: nums [6, 1] gives 10100001.
						int index = 8 - n.get(j);
						index = (index == 8 ? 1 : index);
						week.replace(index, index + 1, "1");
					}
				}
				if (deviceTimeVos.get(i).isStart) {
					state = "1";
				}
				// Only the target row's state is replaced; the other rows keep their stored
				// isStart.
				if (position == i) {
					if (isOff) {
						state = "0";
					} else {
						state = "1";
					}
				}
				String h = ((deviceTimeVos.get(i).h < 10) ? ("0" + deviceTimeVos
						.get(i).h) : ("" + deviceTimeVos.get(i).h));
				String m = ((deviceTimeVos.get(i).m < 10) ? ("0" + deviceTimeVos
						.get(i).m) : ("" + deviceTimeVos.get(i).m));
				// Each slot reads week-state-HHMM-0000, for example 10100001-1-0730-0000/.
				slots = week.toString() + "-" + state + "-" + h + m
						+ "-0000/" + slots;
				System.out.println("打印" + slots);
			}
			// Pads with empty slots up to four; with two items, two 00000000-0-0000-0000/ slots
			// are appended.
			if (deviceTimeVos.size() < 4) {
				for (int i = 0; i < 4 - deviceTimeVos.size(); i++) {
					slots = slots + "00000000-0-0000-0000/";
				}
			}
			byte[] data = new byte[4];
			iViewsClient.sendDataEx(iViewsClient.SET_PARAMETERS,
					iViewsClient.SET_TIMER_INFO,
					DeviceAdapter.deviceVo.getUid(), slots.getBytes(),
					slots.length());
			// Re-requests the slots so the list is rebuilt from the device's reply.
			iViewsClient.sendDataEx(iViewsClient.SET_PARAMETERS,
					iViewsClient.GET_TIMER_INFO,
					DeviceAdapter.deviceVo.getUid(), data, 4);

		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = (LayoutInflater.from(TimeSetActivity.this))
						.inflate(R.layout.time_item, null);
				viewHolder.startTextView = convertView.findViewById(R.id.time_item_startText);
				viewHolder.timeTextView = convertView.findViewById(R.id.time_item_timeText);
				viewHolder.dateTextView = convertView.findViewById(R.id.time_item_dateText);
				viewHolder.imageButton = convertView.findViewById(R.id.time_item_button);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			convertView.setBackgroundResource(R.drawable.view_button);
			if (deviceTimeVos.get(position).isStart) {
				viewHolder.startTextView.setText(R.string.language92);
			} else {
				viewHolder.startTextView.setText(R.string.language93);
			}
			// Hour and minute are zero-padded to two digits and parsed back below for the
			// comparison with the current time.
			String h = ((deviceTimeVos.get(position).h) < 10 ? ("0" + deviceTimeVos
					.get(position).h) : ("" + deviceTimeVos.get(position).h));
			String m = (deviceTimeVos.get(position).m < 10 ? ("0" + deviceTimeVos
					.get(position).m) : ("" + deviceTimeVos.get(position).m));
			viewHolder.timeTextView.setText(h + ":" + m);
			ArrayList<Integer> n = deviceTimeVos.get(position).nums;
			String label = "";
			// Days 5, 4, 3, 2, 1 in that order get one label, all seven days another and no days a
			// third. Any other set joins the DateSetActivity.texts2 name for each day number with
			// commas.
			if (n.size() == 5 && n.get(0) == 5 && n.get(1) == 4
					&& n.get(2) == 3 && n.get(3) == 2 && n.get(4) == 1) {
				label = TimeSetActivity.this.getString(R.string.language94);
			} else if (n.size() > 0 && n.size() != 7) {
				for (int i = 0; i < n.size(); i++) {
					if (i == n.size() - 1) {
						label = label
								+ getResources().getString(
										DateSetActivity.texts2[n.get(i)]);
					} else {
						label = label
								+ getResources().getString(
										DateSetActivity.texts2[n.get(i)]) + ",";
					}
				}
			} else if (n.size() == 7) {
				label = getResources().getString(R.string.language113);
			} else {
				label = getResources().getString(R.string.language84);
			}
			// The computed label is stored back on the item and compared below.
			deviceTimeVos.get(position).dates = label;
			Time timer = new Time();
			timer.setToNow();
			int h2 = timer.hour;
			int m2 = timer.minute;
			// A slot with no repeat days is greyed and relabelled when its time is not later than
			// now: an earlier hour, or the same hour with a minute at or before now. At 14:05 a
			// 14:05 slot is grey, but a 14:06 slot is not.
			if (deviceTimeVos.get(position).dates
					.equals(getResources().getString(R.string.language84))) {
				viewHolder.dateTextView.setText(getResources().getString(
						R.string.language84));
				if (Integer.parseInt(h) < h2) {
					viewHolder.dateTextView.setTextColor(0xffa6a6a6);
					viewHolder.timeTextView.setTextColor(0xffa6a6a6);
					viewHolder.dateTextView.setText(getResources().getString(
							R.string.language127));
				} else if (Integer.parseInt(h) == h2
						&& Integer.parseInt(m) <= m2) {
					viewHolder.dateTextView.setTextColor(0xffa6a6a6);
					viewHolder.timeTextView.setTextColor(0xffa6a6a6);
					viewHolder.dateTextView.setText(getResources().getString(
							R.string.language127));
				} else {
					viewHolder.dateTextView.setTextColor(0xff333333);
					viewHolder.timeTextView.setTextColor(0xff333333);
				}
			} else {
				viewHolder.dateTextView.setTextColor(0xff333333);
				viewHolder.timeTextView.setTextColor(0xff333333);
				viewHolder.dateTextView.setText(label);
			}
			if (deviceTimeVos.get(position).isStart) {
				viewHolder.imageButton.setBackgroundResource(R.drawable.on);
			} else {
				viewHolder.imageButton.setBackgroundResource(R.drawable.off);
			}
			viewHolder.imageButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Flips the stored state first, then updateOff sends this row's new state
					// together with every other row. The redraw shows the local flip until the
					// device's reply replaces the list.
					deviceTimeVos.get(position).isStart = !deviceTimeVos
							.get(position).isStart;
					if (deviceTimeVos.get(position).isStart) {
						viewHolder.imageButton
								.setBackgroundResource(R.drawable.on);
						updateOff(position, false);
					} else {
						viewHolder.imageButton
								.setBackgroundResource(R.drawable.off);
						updateOff(position, true);
					}
					notifyDataSetChanged();
				}
			});

			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(TimeSetActivity.this,
							TimeItemSetActivity.class);
					// The editor receives the row's position as the "position" extra; add and
					// itnAdd open it without one.
					intent.putExtra("position", position);
					startActivity(intent);
				}
			});
			// A long press asks for confirmation before deleting the row.
			convertView.setOnLongClickListener(new OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					View dialogView = LayoutInflater.from(TimeSetActivity.this)
							.inflate(R.layout.dialog_delete, null);
					AlertDialog.Builder builder = new AlertDialog.Builder(
							TimeSetActivity.this).setCancelable(false);
					TextView textView = dialogView.findViewById(R.id.delete_text);
					textView.setText(R.string.language123);
					final AlertDialog dialog = builder.create();
					dialog.show();
					dialog.setContentView(dialogView);
					Button okButton = dialogView.findViewById(R.id.delete_ok);
					Button cancelButton = dialogView.findViewById(R.id.delete_cancel);
					okButton.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							String slots = "";
							for (int c = 0; c < deviceTimeVos.size(); c++) {
								int i = deviceTimeVos.size() - c - 1;
								StringBuffer week = new StringBuffer(
										"10000000");
								ArrayList<Integer> n = deviceTimeVos.get(i).nums;
								String state = "0";
								if (n != null) {
									for (int j = 0; j < n.size(); j++) {
										int index = 8 - n.get(j);
										index = (index == 8 ? 1 : index);
										week.replace(index, index + 1, "1");
									}
								}
								if (deviceTimeVos.get(i).isStart) {
									state = "1";
								}
								String h = ((deviceTimeVos.get(i).h < 10) ? ("0" + deviceTimeVos
										.get(i).h) : ("" + deviceTimeVos.get(i).h));
								String m = ((deviceTimeVos.get(i).m < 10) ? ("0" + deviceTimeVos
										.get(i).m) : ("" + deviceTimeVos.get(i).m));
								// The deleted row keeps its place in the string, but its first
								// character becomes 0 and its state 0, so handler skips it when
								// the reply comes back.
								if (position == i) {
									String dd = "0"
											+ week.substring(1, 8);
									state = "0";
									slots = dd + "-" + state + "-" + h + m + "-0000/"
											+ slots;
								} else {
									slots = week.toString() + "-" + state
											+ "-" + h + m + "-0000/" + slots;
								}
								System.out.println("打印" + slots);
							}
							if (deviceTimeVos.size() < 4) {
								for (int i = 0; i < 4 - deviceTimeVos.size(); i++) {
									slots = slots
											+ "00000000-0-0000-0000/";
								}
							}
							byte[] data = new byte[4];
							iViewsClient.sendDataEx(
									iViewsClient.SET_PARAMETERS,
									iViewsClient.SET_TIMER_INFO,
									DeviceAdapter.deviceVo.getUid(),
									slots.getBytes(), slots.length());
							iViewsClient.sendDataEx(
									iViewsClient.SET_PARAMETERS,
									iViewsClient.GET_TIMER_INFO,
									DeviceAdapter.deviceVo.getUid(), data, 4);
							dialog.dismiss();
						}
					});
					cancelButton.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					// Returning true keeps the ordinary click from firing after a long press.
					return true;
				}
			});
			return convertView;
		}
	}

	/**
	 * Called by MainActivity with the raw reply; the message hands the parsing to handler.
	 */
	@Override
	public void getTime(String s) {
		this.timerReply = s;
		handler.sendEmptyMessage(110);
	}

	@Override
	public void connectionError() {
		connectionErrorHandler.sendEmptyMessage(110);

	}

	class DateRun implements Runnable {

		@Override
		public void run() {

		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the callback set in onCreate so replies no longer reach this destroyed screen.
		MainActivity.getTime = null;
	}
}
