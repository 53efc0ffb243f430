/*
 * Shows the app's own version and a device's firmware version, which is cached per uid in the
 * "config" SharedPreferences. On creation it sends a GET_VERSION request to the selected device
 * through sendDataEx and registers itself with MainActivity.setUpdateVersion. The version(String)
 * override parses a reply of the form old/new and passes the UI work to the handler. The handler
 * then saves the old version and shows an update button only when the two values differ. That
 * button opens UpdateVersionActivity with both values.
 */
package com.renvovio.qq6w.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.renvovio.haier.R;
import com.renvovio.iviewlib.iViewsClient;
import com.renvovio.qq6w.dbutil.DeviceAdapter;
import com.renvovio.qq6w.vo.DeviceVo;

public class AboutActivity extends Activity implements updateVersion{
    /**
     * 返回键
     */
    private ImageButton imageButton;

    /**
     * 当前版本号
     */
    private TextView textView1;

    private TextView textView2;

    private String version ;

    private Button button;

    private String oldVersion ;

    private String uid;

    private SharedPreferences preferences;

    private boolean isUpdate;

    /**
     * Always refreshes the label and stores oldVersion under the key uid + "version", so the next
     * visit starts from the last known firmware version. Only message 1 changes the button.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {

            textView2.setText(getResources().getString(R.string.language24) + "\t" + oldVersion);
            
            Editor editor = preferences.edit();
            editor.putString(uid + "version", oldVersion);
            editor.commit();

            if(msg.what == 1) {
                // For example, the reply "1.0/1.2" makes the button visible with the update text
                // followed by "1.2", while "1.2/1.2" hides it.
                if (!oldVersion.equals(version)) {
                    button.setVisibility(View.VISIBLE);
                    button.setText(getResources().getString(R.string.language26) + version);
                } else {
                    button.setVisibility(View.INVISIBLE);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_activity);

        textView1 = findViewById(R.id.about_text1);
        textView2 = findViewById(R.id.about_text2);
        button = findViewById(R.id.about_ok);
        imageButton = findViewById(R.id.about_back);
        DeviceVo deviceVo = DeviceAdapter.deviceVo;
        
        uid = deviceVo.getUid();

        preferences = getSharedPreferences("config", Context.MODE_PRIVATE);
        
        // Returns "" for a device that has never replied, so the label then shows only the prefix.
        oldVersion = preferences.getString(uid + "version", "");
        
        textView1.setText("v" + getVersion());
        textView2.setText(getString(R.string.language24) + "\t" + oldVersion);

        version();

        // version starts equal to oldVersion, so until a reply arrives ok() passes two equal
        // values and the handler would hide the button.
        version = oldVersion;
        isUpdate = false;
        
        MainActivity.setUpdateVersion(this);
    }

    public void back(View view) {
        finish();
    }

    public void ok(View view) {

        Intent intent = new Intent(this, UpdateVersionActivity.class);
        
        intent.putExtra("oldVersion", oldVersion);
        intent.putExtra("version", version);
        
        startActivity(intent);
    }

    /**
     * 获取原版本号
     */
    public void version() {
        DeviceVo deviceVo = DeviceAdapter.deviceVo;
        
        // The 4-byte buffer is sent with length 0 and size 0, so the request carries only its type
        // code.
        byte[] data = new byte[4];
        
        iViewsClient.sendDataEx(iViewsClient.GET_VERSION, 0, deviceVo.getUid(), data, 0);
    }

    /**
     * 取得当前版本号
     */
    public String getVersion() {

        PackageManager pm = getPackageManager();

        PackageInfo info;
        // If the package lookup fails, the empty default is returned and the label reads just "v".
        String vs = "";

        try {
            //对应id的程序
            info = pm.getPackageInfo(getPackageName(), 0);
            vs = info.versionName; //得到它的版本

        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }

        return vs;
    }

    @Override
    public void version(String v) {
        
        // For example, "1.0/1.2" gives oldVersion "1.0" and version "1.2". A string without '/'
        // splits to one part and is ignored, and any parts after the second are dropped.
        String[] strings = v.split("/");

        if (strings.length > 1) {
            
            version = strings[1];
            oldVersion = strings[0];
            handler.sendEmptyMessage(1);
        }
    }
}
