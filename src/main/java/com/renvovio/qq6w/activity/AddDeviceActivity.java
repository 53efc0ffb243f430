/*
 * Lists devices found by a network search and lets the user pick one to add, enter one by hand or
 * start Wi-Fi setup. searchDevices is fired without reading its results directly. After a delay
 * the activity takes MainActivity.list and posts message 110 so the adapter redraws. The field
 * list is that same shared list object, so clearing it in flush, onStop or onDestroy also empties
 * MainActivity.list. A tapped device is checked against the saved devices from DeviceDao: a known
 * uid only shows a toast, and any other uid opens EnterDeviceActivity2 with the DeviceVo.
 */
package com.renvovio.qq6w.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renvovio.haier.R;
import com.renvovio.iviewlib.iViewsClient;
import com.renvovio.qq6w.dbutil.DeviceDao;
import com.renvovio.qq6w.vo.DeviceVo;

import java.util.List;

/**
 * AddDeviceActivity is to add device.
 */
public class AddDeviceActivity extends Activity {
    /**
     * 设备列表
     */
    private ListView listView;

    private List<DeviceVo> list;

    /**
     * WIFI配置
     */
    private LinearLayout layout_wifi;

    private LinearLayout layout_add;

    /**
     * 刷新控件
     */
    private ImageButton flushImageButton;

    /**
     * 返回键
     */
    private ImageButton backImageButton;

    private WifiManager wifiManager;

    private FundAdapter adapter;

    private Toast toast;

    iViewsClient.iViewsClientCallback callback = null;
    private boolean ist;
    private int status;

    /**
     * Message 110 re-reads the shared list and redraws the list view; any other message is
     * ignored.
     */
    Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 110:
                    list = MainActivity.list;
                    adapter.notifyDataSetChanged();
                    break;

            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_device);

        listView = findViewById(R.id.fund_device);
        layout_add = findViewById(R.id.hand_add_layout);
        layout_wifi = findViewById(R.id.config_wifi);
        backImageButton = findViewById(R.id.add_back);
        flushImageButton = findViewById(R.id.flush_button);
        wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        // This is a reference assignment, not a copy, so this field and MainActivity.list are the
        // same list.
        list = MainActivity.list;
        adapter = new FundAdapter();
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                DeviceVo deviceVo = list.get(position);
                String uid = deviceVo.getUid();
                boolean isSaved = false;
                DeviceDao dao = new DeviceDao(AddDeviceActivity.this);
                List<DeviceVo> list2 = dao.findAll();
                if (list.size() > 0) {
                    // Compares the tapped uid with each saved uid. Any match sets isSaved, so the
                    // next screen is never opened for a device that is already stored. Cancelling
                    // the previous toast first makes repeated taps replace it instead of queueing.
                    for (int i = 0; i < list2.size(); i++) {
                        if (list2.get(i).getUid().equals(uid)) {
                            if (toast != null) {
                                toast.cancel();
                            }
                            toast = Toast.makeText(AddDeviceActivity.this,
                                    getString(R.string.language116), Toast.LENGTH_SHORT);
                            toast.show();
                            isSaved = true;
                        }
                    }
                }
                // The DeviceVo goes into the Intent as an extra, so the next screen receives the
                // whole device record and not just its uid.
                if (isSaved == false) {
                    Intent intent = new Intent(AddDeviceActivity.this,
                            EnterDeviceActivity2.class);
                    intent.putExtra("device", list.get(position));
                    AddDeviceActivity.this.startActivity(intent);
                }
            }
        });

        layout_add.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                startActivity(new Intent(AddDeviceActivity.this, EnterDeviceActivity.class));
            }
        });
        layout_wifi.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                System.out.println(wifiManager.getWifiState());
                // Only the fully disabled state shows the error dialog; enabling, disabling and
                // unknown states still go to Wi-Fi setup.
                if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_DISABLED) {

                    View wifi_error_view = LayoutInflater.from(
                            AddDeviceActivity.this).inflate(
                            R.layout.dialog_wifi_error, null);
                    AlertDialog.Builder dialog_error = new Builder(
                            AddDeviceActivity.this);
                    AlertDialog dialog = dialog_error.create();
                    dialog.show();
                    dialog.setContentView(wifi_error_view);

                } else {

                    startActivity(new Intent(AddDeviceActivity.this,
                            WifiConfigActivity1.class));
                }

            }
        });
    }

    /**
     * 当界面失去焦点设置后，调用该方法
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Cancels a pending "already saved" toast so it does not stay on screen after leaving.
        if (toast != null) {
            toast.cancel();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e("AddDeviceActivity", "onDestroy: ");
        ist = false;
        // removeAll with the list itself empties it, and because the list is shared this also
        // clears MainActivity.list.
        list.removeAll(list);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.e("AddDeviceActivity", "onStop: ");
        ist = false;
        list.removeAll(list);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e("AddDeviceActivity", "onResume: ");
        // onResume also follows onCreate, so each time the screen comes to the front a new search
        // starts. This matches the clearing done in onStop.
        if (adapter != null) {
            if (handler != null) {
                getList();
            }
        }
    }

    public void getList() {

        // The results are read 500 ms later; devices reported after that only appear on the next
        // refresh or resume.
        iViewsClient.searchDevices();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                list = MainActivity.list;
                handler.sendEmptyMessage(110);

            }
        }, 500);

    }

    public void back(View view) {
        finish();
    }

    public void flush(View view) {
        ist = true;
        // Both references are emptied before searching so stale devices do not stay visible. The
        // list is redrawn after 1000 ms, and the spin animation is stopped after 5000 ms whatever
        // the result.
        list.removeAll(list);
        MainActivity.list.removeAll(MainActivity.list);
        iViewsClient.searchDevices();
        Log.e("AddDeviceActivity", "flush: ");
        Animation operatingAnim = AnimationUtils.loadAnimation(
                AddDeviceActivity.this, R.anim.flush);
        flushImageButton.startAnimation(operatingAnim);
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                handler.sendEmptyMessage(110);

            }
        }, 1000);

        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                flushImageButton.clearAnimation();
            }
        }, 5000);
    }

    /**
     * Every method reads the outer list field at call time, so reassigning list followed by
     * notifyDataSetChanged shows the new contents.
     */
    class FundAdapter extends BaseAdapter {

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
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A row view is inflated only when none is recycled; the ViewHolder kept in its tag
            // avoids looking up the TextView again.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(AddDeviceActivity.this)
                        .inflate(R.layout.fund_item, null);
                viewHolder.nameText = convertView.findViewById(R.id.fund_item_text);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.nameText.setText(list.get(position).getUid());
            return convertView;
        }

        class ViewHolder {
            TextView nameText;
        }
    }
}
