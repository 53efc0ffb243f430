/*
 * Drives the remote-control screen for one device, whose uid comes from DeviceAdapter.deviceVo.
 * Taps on the direction buttons, the start/stop button, the six-mode grid and the setting toggles
 * become command byte arrays from DataContainer, and sendData sends them through iViewsClient.
 * Device state comes back the other way: MainActivity calls update, which copies the parsed fields
 * of DataContainer into this screen's flags (isOff, isSwitch, isStand, isCollision, dot, num,
 * status) and then redraws the controls from those flags. Three Handlers show dialogs and toasts
 * on the main thread: handler covers connection loss, refresh and the status-4 toast, errorHandler
 * covers error codes, and promptHandler covers status 5. The chosen area dot and the last status
 * outlive the screen, in SharedPreferences "config" and in MainActivity.deviceStatus; onDestroy
 * writes them and initDevice reads them back.
 */
package com.renvovio.qq6w.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.renvovio.haier.R;
import com.renvovio.iviewlib.iViewsClient;
import com.renvovio.qq6w.dbutil.DataContainer;
import com.renvovio.qq6w.dbutil.DeviceAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

/**
 * Implements UpdateActivity so MainActivity can push device reports into it (update) and report a
 * lost connection (connectionError). Implements View.OnClickListener so the one onClick method
 * serves every control registered in initView.
 */
public class OperateActivity extends Activity implements View.OnClickListener,
        UpdateActivity {
    private ImageButton goImageButton1, backImageButton1, counterImageButton1,
            clockwiseImageButton1, standImageButton, muteImageButton,
            offButton, switchImageButton, collisionImageButton,
            nocollisionImageButton, timeImageButton;
    /**
     * These Buttons are highlight layers, not commands. orientation raises one of the four
     * direction layers to alpha 0.2 to mark the active direction, and dot() shows one of
     * dot1Button to dot3Button at alpha 1. Taps on dotButton1 to dotButton3 are what send the area
     * commands.
     */
    private Button goImageButton, backImageButton, counterImageButton,
            clockwiseImageButton, dot1Button, dot2Button, dot3Button,
            dotButton1, dotButton2, dotButton3;
    /**
     * Normal icon for each grid cell, indexed by grid position 0 to 5. getCount takes the cell
     * count from this array.
     */
    private Integer[] defaultImages = { R.drawable.grid1, R.drawable.grid2,
            R.drawable.grid3, R.drawable.grid4, R.drawable.grid5,
            R.drawable.grid6 };
    /**
     * Icon drawn for the selected cell. It is indexed by the same grid position as defaultImages
     * and texts, so all three arrays must keep six entries in the same order.
     */
    private Integer[] selectedImages = { R.drawable.grido1, R.drawable.grido2,
            R.drawable.grido4, R.drawable.grido3, R.drawable.grido6,
            R.drawable.grido5, };
    /**
     * Labels for the six grid cells. changedView also shows texts[num] as the current mode name.
     */
    private Integer[] texts = { R.string.language55, R.string.language56,
            R.string.language57, R.string.language58, R.string.language59,
            R.string.language60 };
    private GridViewAdapter adapter;
    private GridView gridView;
    /**
     * Selected grid position, 0 to 5, or -1 when nothing is selected. update derives it from the
     * mode code and a grid tap sets it. Any value outside 0 to 5 highlights no cell and leaves the
     * mode text unchanged.
     */
    private int num = -1;
    /**
     * true selects the standard power mode and false selects mute. update sets it to true when
     * powerModeBit is "0".
     */
    private boolean isStand = true;
    /**
     * Cleaning-area choice: 1, 2 or 3. dot() draws any other value the same way as 3.
     */
    private int dot = 3;
    /**
     * isOff is true when runningBit is "1", and off() then shows the operate_start background.
     * isHasWorkStatus is true for statuses 1, 3, 4 and 5. It decides whether a direction tap made
     * while isOff is false sends ONOFF_CANCEL or starts MODE_AUTOCLEANLING.
     */
    private boolean isCollision, isOff, isSwitch, isHasWorkStatus;
    private ImageView lin2, lin3;
    private TextView goTextView, backTextView, counterTextView,
            clockwiseTextView, modelTextView, stateTextView, showTextView,
            dot2View, dot1View, dot3View;
    private SharedPreferences sharedPreferences;
    /**
     * Mode commands in grid order, filled by initModeBytes. A tap on cell p sends bytes.get(p).
     */
    private List<byte[]> bytes;
    TextView errorTextView;
    Button errorButton, standbyButton;
    private AlertDialog dialog;
    private Toast toast;
    /**
     * true only between onResume and onPause. Message 123 shows its toast only while this is set.
     */
    public boolean is_show_toast = true;
    public static boolean isOpen = true;
    /**
     * Set by the first update call. From then on, the delayed restore in initDevice leaves status
     * alone.
     */
    boolean hasLiveStatus = false;
    byte[] data = new byte[4];
    /**
     * 1 forward, 2 back, 3 counterclockwise, 4 clockwise, 6 none. A tap on the direction whose
     * number is stored here cancels the movement.
     */
    int direction = 0;
    int isSend = 0;
    /**
     * Last device status code. Status 4 locks the buttons and the grid behind the language101
     * toast.
     */
    private int status;
    Timer timer = new Timer();
    private MyThread myThread;
    private Thread1 thread;
    /**
     * true while a MyThread is posting message 123. Setting it to false makes that thread leave
     * its loop within 2000 ms.
     */
    boolean isChargingPrompt = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.operate_activity);
        // initModeBytes runs before initView so that bytes is full before any grid tap can index
        // it. initDevice runs last because its dot() call needs the views found by initView.
        bytes = new ArrayList<byte[]>();
        initModeBytes();
        initView();
        initDevice();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Asks the device for its status 200 ms after the screen becomes visible. The reply
        // reaches this screen through update.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                iViewsClient.sendDataEx(iViewsClient.SET_PARAMETERS,
                        iViewsClient.GET_STATUS,
                        DeviceAdapter.deviceVo.getUid(), new byte[4], 4);
            }
        }, 200);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Clearing isChargingPrompt ends the MyThread loop, so the repeating toast stops while the
        // screen is hidden. The next update that reports status 4 starts a new thread.
        isChargingPrompt = false;
        if (toast != null) {
            toast.cancel();
        }
    }

    private void initDevice() {
        int savedDot = 0;
        sharedPreferences = this.getSharedPreferences("config", MODE_PRIVATE);
        String device = DeviceAdapter.deviceVo.getUid();
        // Restores the area choice that onDestroy saved under this uid, or 3 when nothing was
        // stored.
        savedDot = sharedPreferences.getInt(device, 3);
        System.out.println(savedDot);
        // Waits 2000 ms, then restores status from MainActivity.deviceStatus, which onDestroy
        // saved as the uid followed by the status. For example, "ABC1234" gives status 4 for uid
        // "ABC123". hasLiveStatus is set by update, so live device data that arrives first is
        // never overwritten by this saved value.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (!hasLiveStatus) {
                    // Only a string longer than one character carries a uid. Its last character is
                    // the status digit, and the rest must match the current uid or the saved
                    // status is ignored.
                    if (MainActivity.deviceStatus.length() > 1) {
                        String s = MainActivity.deviceStatus
                                .substring(
                                        MainActivity.deviceStatus.length() - 1,
                                        MainActivity.deviceStatus.length());
                        if (!MainActivity.deviceStatus
                                .substring(
                                        0,
                                        MainActivity.deviceStatus.length() - 1)
                                .equals(DeviceAdapter.deviceVo.getUid())) {
                            return;
                        }
                        status = Integer.parseInt(s);
                    } else {
                        // With one character or fewer, the whole string is parsed as the status
                        // and no uid check is made.
                        status = Integer
                                .parseInt(MainActivity.deviceStatus);
                    }
                    System.out.println(status);
                }
            }
        }, 2000);
        // dot is applied at once rather than after the 2000 ms delay, so the area highlight is
        // correct as soon as the screen opens.
        dot = savedDot;
        dot();
    }

    // 模式指令初始化，顺序与网格一致
    private void initModeBytes() {
        // 0
        bytes.add(DataContainer.MODE_AUTOCLEANLING);
        // 1
        bytes.add(DataContainer.MODE_FIXEDSCREW);
        // 2
        bytes.add(DataContainer.MODE_BOWCLEAN);
        // 3
        bytes.add(DataContainer.MODE_POLYGOY);
        // 4
        bytes.add(DataContainer.MODE_BORDERCLEANL);
        // 5
        bytes.add(DataContainer.MODE_CHARGEBACK);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d("OperateActivity", "onPause: ");
        // Stops the message-123 toast and closes any open dialog. dialog is set to null so that
        // the next error or prompt builds a fresh dialog instead of reusing a dismissed one.
        is_show_toast = false;
        if (toast != null) {
            toast.cancel();
        }
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        is_show_toast = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isOpen = false;
        is_show_toast = false;
        // Clears both registrations so that MainActivity no longer calls update or connectionError
        // on this destroyed screen.
        MainActivity.setUpdateActivity(null);
        MainActivity.updateActivity = null;
        dialog = null;
        myThread = null;
        String device = DeviceAdapter.deviceVo.getUid();
        // Stored in the form initDevice parses: the uid with the status digits appended.
        MainActivity.deviceStatus = device + status;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // The area choice is kept per device uid. commit writes it synchronously before the device
        // session is closed.
        editor.putInt(device, dot);
        editor.commit();
        iViewsClient.exitDevice(DeviceAdapter.deviceVo.getUid());
        System.gc();
    }

    private void initView() {
        // Registers this screen as the receiver for MainActivity's update and connectionError
        // callbacks. onDestroy clears the registration again.
        MainActivity.setUpdateActivity(this);
        // The title view shows the device name from DeviceAdapter.deviceVo.
        String name = DeviceAdapter.deviceVo.getName();
        TextView tTextView = findViewById(R.id.time_text);
        tTextView.setText(name);
        modelTextView = findViewById(R.id.operate_model_text);
        stateTextView = findViewById(R.id.operate_state_text);
        showTextView = findViewById(R.id.operate_show_text);
        goImageButton = findViewById(R.id.operate_button_go);
        backImageButton = findViewById(R.id.operate_button_buttom);
        counterImageButton = findViewById(R.id.operate_button_left);
        clockwiseImageButton = findViewById(R.id.operate_button_right);
        goImageButton1 = findViewById(R.id.operate_go_1);
        backImageButton1 = findViewById(R.id.operate_back_1);
        counterImageButton1 = findViewById(R.id.operate_counter_1);
        clockwiseImageButton1 = findViewById(R.id.operate_clockwise_1);
        standImageButton = findViewById(R.id.operate_stand);
        muteImageButton = findViewById(R.id.operate_mute);
        offButton = findViewById(R.id.operate_off);
        switchImageButton = findViewById(R.id.operate_off2);
        collisionImageButton = findViewById(R.id.operate_collision);
        nocollisionImageButton = findViewById(R.id.operate_nocollision);
        timeImageButton = findViewById(R.id.operate_next);
        lin2 = findViewById(R.id.lin2);
        lin3 = findViewById(R.id.lin3);
        dot1Button = findViewById(R.id.dot1);
        dot2Button = findViewById(R.id.dot2);
        dot3Button = findViewById(R.id.dot3);
        dotButton1 = findViewById(R.id.dot1_button);
        dotButton2 = findViewById(R.id.dot2_button);
        dotButton3 = findViewById(R.id.dot3_button);
        goTextView = findViewById(R.id.operate_text5);
        backTextView = findViewById(R.id.operate_text6);
        counterTextView = findViewById(R.id.operate_text7);
        clockwiseTextView = findViewById(R.id.operate_text8);
        dot2View = findViewById(R.id.dot2_text);
        dot1View = findViewById(R.id.dot1_text);
        dot3View = findViewById(R.id.dot3_text);
        gridView = findViewById(R.id.operate_gridview);
        adapter = new GridViewAdapter(this);
        gridView.setAdapter(adapter);
        goImageButton.setOnClickListener(this);
        backImageButton.setOnClickListener(this);
        counterImageButton.setOnClickListener(this);
        clockwiseImageButton.setOnClickListener(this);
        goImageButton1.setOnClickListener(this);
        backImageButton1.setOnClickListener(this);
        counterImageButton1.setOnClickListener(this);
        clockwiseImageButton1.setOnClickListener(this);
        offButton.setOnClickListener(this);
        standImageButton.setOnClickListener(this);
        muteImageButton.setOnClickListener(this);
        switchImageButton.setOnClickListener(this);
        collisionImageButton.setOnClickListener(this);
        nocollisionImageButton.setOnClickListener(this);
        timeImageButton.setOnClickListener(this);
        dot1Button.setOnClickListener(this);
        dot2Button.setOnClickListener(this);
        dot3Button.setOnClickListener(this);
        dotButton1.setOnClickListener(this);
        dotButton2.setOnClickListener(this);
        dotButton3.setOnClickListener(this);
        lin2.setOnClickListener(this);
        lin3.setOnClickListener(this);
        // Draws the start state from the field defaults: isOff false gives the stop button with
        // the default texts, isStand true highlights standard, the switch and collision start off,
        // and dot draws area 3.
        off();
        stand();
        switchOff();
        collision();
        dot();
    }

    @Override
    public void onClick(View v) {
        // In status 4 only operate_off still sends a command (ONOFF_START). Every other tap,
        // including the timer button, just shows the language101 toast.
        if (status == 4) {
            if (v.getId() == R.id.operate_off) {
                sendData(DataContainer.ONOFF_START);
            } else {
                if (toast != null) {
                    toast.cancel();
                }
                // Cancelling the previous toast first keeps rapid taps from queueing a chain of
                // identical toasts.
                toast = Toast.makeText(OperateActivity.this,
                        getString(R.string.language101), Toast.LENGTH_SHORT);
                toast.show();
            }
            return;
        }

        // Each direction button works the same way. When isOff is true, tapping the direction
        // already active (direction) sends ONOFF_CANCEL and clears the highlight, and tapping any
        // other direction sends that direction. When isOff is false, it sets isOff and either
        // cancels, if the device reported a work status, or starts MODE_AUTOCLEANLING.
        switch (v.getId()) {
            case R.id.operate_go_1:
                if (isOff) {
                    off();
                    changeShowText();
                    isOff = false;
                    // direction 1 means forward is highlighted, so a second tap on forward cancels
                    // the movement instead of sending it again.
                    if (direction == 1) {
                        orientation(5);
                        sendData(DataContainer.ONOFF_CANCEL);
                    } else {
                        sendData(DataContainer.ONOFF_DIRECTTION_FOR);
                        orientation(1);
                    }
                } else {
                    isOff = true;
                    if (isHasWorkStatus) {
                        orientation(5);
                        sendData(DataContainer.ONOFF_CANCEL);
                    } else {
                        sendData(DataContainer.MODE_AUTOCLEANLING);
                    }
                }
                break;

            case R.id.operate_back_1:
                if (isOff) {
                    off();
                    changeShowText();
                    // Same toggle as forward, with direction 2: a repeat tap on back cancels and
                    // any other case sends the back command.
                    if (direction == 2) {
                        sendData(DataContainer.ONOFF_CANCEL);
                        orientation(5);
                    } else {
                        sendData(DataContainer.ONOFF_DIRECTTION_BAC);
                        orientation(2);
                    }
                    isOff = false;
                } else {
                    isOff = true;
                    if (isHasWorkStatus) {
                        orientation(5);
                        sendData(DataContainer.ONOFF_CANCEL);
                    } else {
                        sendData(DataContainer.MODE_AUTOCLEANLING);
                    }
                }
                break;

            case R.id.operate_counter_1:
                if (isOff) {
                    off();
                    changeShowText();
                    // Direction 3 is the counterclockwise highlight. The layer is lit before the
                    // command is queued, but the 500 ms delay in sendData makes that order
                    // irrelevant to the device.
                    if (direction == 3) {
                        sendData(DataContainer.ONOFF_CANCEL);
                        orientation(5);
                    } else {
                        orientation(3);
                        sendData(DataContainer.ONOFF_DIRECTTION_LEF);
                    }
                    isOff = false;
                } else {
                    isOff = true;
                    if (isHasWorkStatus) {
                        orientation(5);
                        sendData(DataContainer.ONOFF_CANCEL);
                    } else {
                        sendData(DataContainer.MODE_AUTOCLEANLING);
                    }
                }
                break;

            // 顺
            case R.id.operate_clockwise_1:
                if (isOff) {
                    off();
                    changeShowText();
                    if (direction == 4) {
                        sendData(DataContainer.ONOFF_CANCEL);
                        orientation(5);
                    } else {
                        sendData(DataContainer.ONOFF_DIRECTTION_RIG);
                        orientation(4);
                    }

                    isOff = false;
                } else {
                    isOff = true;
                    if (isHasWorkStatus) {
                        orientation(5);
                        sendData(DataContainer.ONOFF_CANCEL);
                    } else {
                        sendData(DataContainer.MODE_AUTOCLEANLING);
                    }
                }
                break;

            case R.id.operate_off:
                // Toggles the run state. Starting sends MODE_AUTOCLEANLING. Stopping sends
                // ONOFF_STOP and sets num to -1 so that no grid cell stays highlighted. off() runs
                // before num is cleared, and with isOff false it only draws the default texts.
                isOff = !isOff;
                off();
                if (isOff) {
                    sendData(DataContainer.MODE_AUTOCLEANLING);
                } else {
                    sendData(DataContainer.ONOFF_STOP);
                    num = -1;
                    adapter.notifyDataSetChanged();
                }
                break;
            case R.id.operate_stand:
                // Standard and mute are exclusive. stand() redraws both backgrounds from isStand.
                isStand = true;
                sendData(DataContainer.POWERMODE_STAND);
                stand();
                break;
            case R.id.operate_mute:
                isStand = false;
                sendData(DataContainer.POWERMODE_MUTE);
                stand();
                break;
            case R.id.operate_off2:
                // The command is chosen from the new value: turning on sends ONOFFVU_ON and
                // turning off sends ONOFFVU_OFF.
                isSwitch = !isSwitch;

                if (isSwitch) {
                    sendData(DataContainer.ONOFFVU_ON);
                } else {
                    sendData(DataContainer.ONOFFVU_OFF);
                }
                switchOff();
                break;
            case R.id.operate_nocollision:
                // Collision and no-collision are exclusive. collision() redraws both backgrounds
                // from isCollision.
                isCollision = false;
                sendData(DataContainer.NOCOLLISION);
                collision();
                break;
            case R.id.operate_collision:
                isCollision = true;
                sendData(DataContainer.COLLISION);
                collision();
                break;
            // lin2 and lin3 change only the local area choice and send no command. onDestroy still
            // saves the value.
            case R.id.lin2:
                dot = 2;
                dot();
                break;
            case R.id.lin3:
                dot = 3;
                dot();
                break;
            // Each area button sends its own command: 1 sends CLEANINGAREA_30, 2 sends
            // CLEANINGAREA_80 and 3 sends CLEANINGAREA_120. For example, dotButton2 sets dot to 2,
            // and dot() then hides lin2, shows lin3 and shows dot2View.
            case R.id.dot2_button:
                dot = 2;
                sendData(DataContainer.CLEANINGAREA_80);
                dot();
                break;
            case R.id.dot3_button:
                dot = 3;
                sendData(DataContainer.CLEANINGAREA_120);
                dot();
                break;
            case R.id.dot1_button:
                dot = 1;
                sendData(DataContainer.CLEANINGAREA_30);
                dot();
                break;
            // Opens TimeSetActivity. No command is sent from here.
            case R.id.operate_next:
                startActivity(new Intent(OperateActivity.this,
                        TimeSetActivity.class));
                break;
            default:
                break;
        }
    }

    // 方向
    private void orientation(int num) {
        System.out.println(num + "=--------=-");
        // Values 1 to 4 light exactly one layer at alpha 0.2 and store that direction. Any other
        // value clears all four layers and stores 6, so no later direction tap counts as a repeat.
        // That covers 5 from the cancel paths and any directionCode outside 1 to 4 from update.
        if (num == 1) {
            goImageButton.setAlpha(0.2f);
            backImageButton.setAlpha(0f);
            counterImageButton.setAlpha(0f);
            clockwiseImageButton.setAlpha(0f);
            direction = 1;
        } else if (num == 2) {
            direction = 2;
            goImageButton.setAlpha(0f);
            backImageButton.setAlpha(0.2f);
            counterImageButton.setAlpha(0f);
            clockwiseImageButton.setAlpha(0f);
        } else if (num == 3) {
            direction = 3;
            goImageButton.setAlpha(0f);
            backImageButton.setAlpha(0f);
            counterImageButton.setAlpha(0.2f);
            clockwiseImageButton.setAlpha(0f);
        } else if (num == 4) {
            direction = 4;
            goImageButton.setAlpha(0f);
            backImageButton.setAlpha(0f);
            counterImageButton.setAlpha(0f);
            clockwiseImageButton.setAlpha(0.2f);
        } else {
            direction = 6;
            goImageButton.setAlpha(0f);
            backImageButton.setAlpha(0f);
            counterImageButton.setAlpha(0f);
            clockwiseImageButton.setAlpha(0f);
        }
    }

    // dot
    private void dot() {
        // All three labels are hidden first so that exactly one is visible at the end. lin2 and
        // lin3 are both shown for dot 1, only lin3 for dot 2 and neither for dot 3.
        dot1View.setVisibility(View.INVISIBLE);
        dot2View.setVisibility(View.INVISIBLE);
        dot3View.setVisibility(View.INVISIBLE);
        if (dot == 1) {
            lin2.setAlpha(1f);
            lin3.setAlpha(1f);
            dot1View.setVisibility(View.VISIBLE);
            dot1Button.setAlpha(1f);
            dot2Button.setAlpha(0f);
            dot3Button.setAlpha(0f);
        } else if (dot == 2) {
            lin2.setAlpha(0f);
            lin3.setAlpha(1f);
            dot2View.setVisibility(View.VISIBLE);
            dot1Button.setAlpha(0f);
            dot2Button.setAlpha(1f);
            dot3Button.setAlpha(0f);
        } else {
            lin2.setAlpha(0f);
            lin3.setAlpha(0f);
            dot3View.setVisibility(View.VISIBLE);
            dot1Button.setAlpha(0f);
            dot2Button.setAlpha(0f);
            dot3Button.setAlpha(1f);
        }

    }

    // swicth
    private void switchOff() {
        // Only the background changes. The command for the switch was already sent in onClick.
        if (isSwitch) {
            switchImageButton.setBackgroundResource(R.drawable.on);
        } else {
            switchImageButton.setBackgroundResource(R.drawable.off);
        }
    }

    // collision
    private void collision() {
        if (isCollision) {
            collisionImageButton
                    .setBackgroundResource(R.drawable.operate_collision_onclick);
            nocollisionImageButton
                    .setBackgroundResource(R.drawable.operate_nocollision_default);
        } else {
            collisionImageButton
                    .setBackgroundResource(R.drawable.operate_collision_default);
            nocollisionImageButton
                    .setBackgroundResource(R.drawable.operate_nocollision_onclick);
        }
    }

    // stand
    private void stand() {
        if (isStand) {
            standImageButton
                    .setBackgroundResource(R.drawable.operate_stand_onclick);
            muteImageButton
                    .setBackgroundResource(R.drawable.operate_mute_default);
        } else {
            standImageButton
                    .setBackgroundResource(R.drawable.operate_stand_default);
            muteImageButton
                    .setBackgroundResource(R.drawable.operate_mute_onclick);
        }
    }

    // off
    private void off() {
        // When running, shows the start background and lets changedView fill the mode and state
        // texts from num. When stopped, shows the stop background and the default texts language50
        // and language51, and hides the direction layers. The direction field is not reset here.
        if (isOff) {
            offButton.setBackgroundResource(R.drawable.operate_start);
            changedView(num);
        } else {
            offButton.setBackgroundResource(R.drawable.operate_stop);
            modelTextView.setText(R.string.language50);
            stateTextView.setText(R.string.language51);
            goImageButton.setAlpha(0f);
            backImageButton.setAlpha(0f);
            counterImageButton.setAlpha(0f);
            clockwiseImageButton.setAlpha(0f);
        }
    }

    public void changedView(int num) {
        // The hint always flashes and the grid is always redrawn, even when num is out of range.
        changeShowText();
        if (num < 6 && num >= 0) {
            modelTextView.setText(texts[num]);
            // Cells 0 to 4 show state language61. Cell 5 shows language60, which is also texts[5].
            // For example, num 5 puts texts[5] in both the mode text and the state text.
            if (num < 5 && num >= 0) {
                stateTextView.setText(R.string.language61);
            } else if (num == 5) {
                stateTextView.setText(R.string.language60);
            }
        }
        adapter.notifyDataSetChanged();
    }

    // 提示: 闪
    public void changeShowText() {
        // A new Handler on the calling thread hides the hint 1000 ms later. Each call schedules
        // its own hide, so after calls at 0 ms and 500 ms the hint disappears at 1000 ms and stays
        // hidden.
        showTextView.setVisibility(View.VISIBLE);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                showTextView.setVisibility(View.INVISIBLE);
            }
        }, 1000);
    }

    public void back(View v) {
        // Sends REQUEST_LOGINOUT with a one-byte zero payload and length 0, then ends the device
        // session before the screen closes.
        iViewsClient.sendDataEx(iViewsClient.REQUEST_LOGINOUT, 0,
                DeviceAdapter.deviceVo.getUid(), new byte[1], 0);
        iViewsClient.exitDevice(DeviceAdapter.deviceVo.getUid());
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Does the same logout and session exit as back, but lets the default back handling close
        // the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            iViewsClient.sendDataEx(iViewsClient.REQUEST_LOGINOUT, 0,
                    DeviceAdapter.deviceVo.getUid(), new byte[1], 0);
            iViewsClient.exitDevice(DeviceAdapter.deviceVo.getUid());
        }
        return super.onKeyDown(keyCode, event);
    }

    private String dataString = null;

    // GridView的适配器
    class GridViewAdapter extends BaseAdapter {
        private Context context;

        public GridViewAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return defaultImages.length;
        }

        @Override
        public Object getItem(int position) {
            return defaultImages[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView,
                ViewGroup parent) {
            View v = LayoutInflater.from(context).inflate(R.layout.grid_item,
                    null);
            ImageButton mImageButton = v.findViewById(R.id.grid_item_image);
            TextView mTextView = v.findViewById(R.id.grid_item_text);

            // The cell whose position equals num uses the selectedImages drawable, and every other
            // cell uses defaultImages. Both arrays are indexed by grid position.
            if (position == num)
                mImageButton.setBackgroundResource(selectedImages[position]);
            else
                mImageButton.setBackgroundResource(defaultImages[position]);

            mTextView.setText(texts[position]);

            mImageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // A grid tap in status 4 is refused with the same toast the buttons show, and
                    // nothing is sent.
                    if (status == 4) {
                        if (toast != null) {
                            toast.cancel();
                        }
                        toast = Toast.makeText(OperateActivity.this,
                                getString(R.string.language101),
                                Toast.LENGTH_SHORT);
                        toast.show();
                        return;
                    }
                    // Sends the mode command for the tapped cell and marks that cell selected. If
                    // isOff was false, it is set to true so that off() draws the running look. The
                    // direction layers are hidden, but direction keeps its value.
                    sendData(bytes.get(position));
                    num = position;
                    changedView(num);
                    if (!isOff) {
                        isOff = true;
                        off();
                    }
                    goImageButton.setAlpha(0f);
                    backImageButton.setAlpha(0f);
                    counterImageButton.setAlpha(0f);
                    clockwiseImageButton.setAlpha(0f);
                    notifyDataSetChanged();
                }
            });
            return v;
        }
    }

    /**
     * Created during construction, so it runs on the main thread. Other threads, such as MyThread
     * and connectionError, post to it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Message 110 comes from connectionError. It shows a bottom dialog one third of the
                // screen high that cannot be cancelled. Its button closes this screen.
                case 110:
                    View dialogView = LayoutInflater.from(OperateActivity.this)
                            .inflate(R.layout.prompt_activity, null);
                    errorTextView = dialogView.findViewById(R.id.prompt_text3);
                    errorButton = dialogView.findViewById(R.id.prompt_button);
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            OperateActivity.this).setCancelable(false);
                    // A dialog that is already showing is left in place. A new dialog is built
                    // only when none exists.
                    if (dialog == null) {
                        dialog = builder.create();
                        dialog.show();
                        Window dialogWindow = dialog.getWindow();
                        dialogWindow.setGravity(Gravity.BOTTOM);
                        WindowManager.LayoutParams lp = dialogWindow
                                .getAttributes();
                        // 获取屏幕的宽度和高度
                        DisplayMetrics outMetrics = new DisplayMetrics();
                        getWindowManager().getDefaultDisplay().getMetrics(
                                outMetrics);
                        lp.width = outMetrics.widthPixels;
                        // Full screen width, one third of the height. For example, a 1080 x 1920
                        // display gives a 1080 x 640 dialog.
                        lp.height = outMetrics.heightPixels / 3;
                        dialogWindow.setAttributes(lp);
                        dialog.setContentView(dialogView);
                    }
                    errorTextView.setText(R.string.language110);

                    errorButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            dialog = null;
                            finish();
                        }
                    });
                    break;
                // Message 120 redraws every control from the current fields, the same refresh that
                // update does at its end. It also starts or stops the repeating status-4 toast.
                case 120:
                    // directionCode is parsed here, so a non-numeric value would throw on the main
                    // thread.
                    orientation(Integer.parseInt(DataContainer.directionCode));
                    switchOff();
                    off();
                    stand();
                    collision();
                    dot();
                    changedView(num);
                    // isChargingPrompt guards against starting a second MyThread. Setting it to
                    // false ends the running thread's loop.
                    if (status == 4) {
                        if (!isChargingPrompt) {
                            isChargingPrompt = true;
                            myThread = new MyThread();
                            myThread.start();
                        }
                    } else {
                        isChargingPrompt = false;
                    }
                    break;
                case 123:

                    // Posted every 2000 ms by MyThread while status is 4. The toast replaces the
                    // previous one and is shown only while the screen is resumed.
                    System.out.println("handleMessage: case 123.........................................."+getString(R.string.language101));
                    if (is_show_toast) {
                        if (toast != null) {
                            toast.cancel();
                        }
                        toast = Toast.makeText(OperateActivity.this,
                                getString(R.string.language101),
                                Toast.LENGTH_SHORT);
                        toast.show();
                    }

                    break;
                default:
                    break;
            }
        }
    };
    /**
     * The error dialog is built once and reused while dialog is non-null. Each later error message
     * only rewrites its text.
     */
    Handler errorHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (dialog == null) {
                View view = LayoutInflater.from(OperateActivity.this).inflate(
                        R.layout.error_activity, null);
                errorTextView = view.findViewById(R.id.error_text3);
                errorButton = view.findViewById(R.id.error_button);
                standbyButton = view.findViewById(R.id.btn_device_standby);
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        OperateActivity.this).setCancelable(false);
                dialog = builder.create();
                dialog.show();
                Window dialogWindow = dialog.getWindow();
                dialogWindow.setGravity(Gravity.BOTTOM);
                WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                // 获取屏幕的宽度和高度
                DisplayMetrics outMetrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
                // Only the width is set, so this dialog keeps the window's default height, unlike
                // the one-third-high prompt dialogs.
                lp.width = outMetrics.widthPixels;
                dialogWindow.setAttributes(lp);
                dialog.setContentView(view);
            }
            // A prompt view has no standby button; until an error view was inflated there is none.
            if (standbyButton != null) {
                standbyButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Standby sends MODE_STANDBY and closes the dialog. The other button only
                        // closes it.
                        sendData(DataContainer.MODE_STANDBY);
                        dialog.dismiss();
                        dialog = null;
                    }
                });
            }

            // Listeners are set again for each message. errorButton and errorTextView are shared
            // with the prompt dialogs and point at whichever view was inflated last.
            errorButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();
                    dialog = null;
                }
            });

            // Error codes 1 to 9 come from the mode value when update sees status 2. Each code
            // maps to its own string, language99 and language102 to language109. Any other code
            // leaves the text unchanged.
            switch (msg.what) {
                case 1:
                    errorTextView
                            .setText(OperateActivity.this
                                    .getResources()
                                    .getString(R.string.language99));
                    break;

                case 2:
                    errorTextView
                            .setText(OperateActivity.this
                                    .getResources()
                                    .getString(R.string.language102));
                    break;
                case 3:
                    errorTextView.setText(OperateActivity.this.getResources()
                            .getString(R.string.language103));
                    break;
                case 4:
                    errorTextView.setText(OperateActivity.this.getResources()
                            .getString(R.string.language104));
                    break;
                case 5:
                    errorTextView.setText(OperateActivity.this.getResources()
                            .getString(R.string.language105));
                    break;
                case 6:
                    errorTextView.setText(OperateActivity.this.getResources()
                            .getString(R.string.language106));
                    break;
                case 7:
                    errorTextView.setText(OperateActivity.this.getResources()
                            .getString(R.string.language107));
                    break;
                case 8:
                    errorTextView.setText(OperateActivity.this.getResources()
                            .getString(R.string.language108));
                    break;
                case 9:
                    errorTextView.setText(OperateActivity.this.getResources()
                            .getString(R.string.language109));
                    break;

                default:
                    break;
            }
        }
    };
    Handler promptHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 10 is posted by update when statusCode is "5".
            if (msg.what == 10) {
                View view = LayoutInflater.from(OperateActivity.this).inflate(
                        R.layout.prompt_activity, null);
                errorTextView = view.findViewById(R.id.prompt_text3);
                errorButton = view.findViewById(R.id.prompt_button);
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        OperateActivity.this).setCancelable(false);
                // Any existing dialog is dismissed, and a new one is created in its place.
                if (dialog != null) {
                    dialog.dismiss();
                }
                dialog = builder.create();
                dialog.show();
                Window dialogWindow = dialog.getWindow();
                dialogWindow.setGravity(Gravity.BOTTOM);
                WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                // 获取屏幕的宽度和高度
                DisplayMetrics outMetrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
                lp.width = outMetrics.widthPixels;
                lp.height = outMetrics.heightPixels / 3;
                dialogWindow.setAttributes(lp);
                dialog.setContentView(view);
                errorTextView.setText(R.string.language111);
                // The state line also shows language111, so the notice stays visible after the
                // dialog is closed.
                stateTextView.setText(R.string.language111);
                errorButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        dialog = null;
                    }
                });
            }
        }
    };

    @Override
    public synchronized void update() {
        // Marked first so that the delayed restore in initDevice cannot overwrite this live
        // status.
        hasLiveStatus = true;
        dataString = MainActivity.dataString;

        // Each DataContainer field is a one-character string. Only the exact value tested counts
        // as set, and anything else, such as an empty string, counts as not set.
        if (DataContainer.switchBit.equals("1")) {
            isSwitch = true;
        } else {
            isSwitch = false;
        }
        if (DataContainer.runningBit.equals("1")) {
            isOff = true;
        } else {
            isOff = false;
        }
        if (DataContainer.powerModeBit.equals("0")) {
            isStand = true;
        } else {
            isStand = false;
        }
        // statusCode must be numeric, or parseInt throws before any flag below is updated.
        status = Integer.parseInt(DataContainer.statusCode);

        // In effect, the prompt is posted only when statusCode is "5".
        if (!DataContainer.statusCode.equals("0") && !DataContainer.statusCode.equals("1")
                && !DataContainer.statusCode.equals("2")
                && !DataContainer.statusCode.equals("3")
                && !DataContainer.statusCode.equals("4")
                && DataContainer.statusCode.equals("5")) {
            promptHandler.sendEmptyMessage(10);
        }
        // The area code maps in reverse to dot: "0" gives 3, "1" gives 2 and "2" gives 1. Any
        // other code keeps the previous dot.
        if (DataContainer.areaCode.equals("0")) {
            dot = 3;
        } else if (DataContainer.areaCode.equals("1")) {
            dot = 2;
        } else if (DataContainer.areaCode.equals("2")) {
            dot = 1;
        }
        if (DataContainer.collisionBit.equals("1")) {
            isCollision = true;
        } else {
            isCollision = false;
        }
        int mode = Integer.parseInt(DataContainer.modeCode);
        System.out.println(mode);
        // Mode codes start at 1. For example, status 0 with mode 3 gives num 2, the third cell,
        // and mode 0 gives -1, so no cell is selected.
        if (status == 0) {
            isHasWorkStatus = false;
            num = (mode - 1);
        } else if (status == 1) {
            isHasWorkStatus = true;
            if (mode == 1) {
                num = 1;
            } else if (mode == 2) {
                num = 0;
            } else {
                num = (mode - 1);
            }
        } else if (status == 2) {
            isHasWorkStatus = false;
            switch (mode) {
                case 1:
                    errorHandler.sendEmptyMessage(1);
                    break;
                case 2:
                    errorHandler.sendEmptyMessage(2);
                    break;
                case 3:
                    errorHandler.sendEmptyMessage(3);
                    break;
                case 4:
                    errorHandler.sendEmptyMessage(4);
                    break;
                case 5:
                    errorHandler.sendEmptyMessage(5);
                    break;
                case 6:
                    errorHandler.sendEmptyMessage(6);
                    break;
                case 7:
                    errorHandler.sendEmptyMessage(7);
                    break;
                case 8:
                    errorHandler.sendEmptyMessage(8);
                    break;
                case 9:
                    errorHandler.sendEmptyMessage(9);
                    break;

                default:
                    break;
            }

        } else if (status == 4) {
            // Statuses 4, 5 and 3 all select cell mode - 1 and mark a work status.
            isHasWorkStatus = true;
            num = (mode - 1);
            handler.sendEmptyMessage(121);
        } else if (status == 5) {
            isHasWorkStatus = true;
            num = (mode - 1);
        } else if (status == 3) {
            isHasWorkStatus = true;
            num = (mode - 1);
        }

        // Redraws only after every flag is set, so off() and changedView see the new isOff and num
        // together.
        orientation(Integer.parseInt(DataContainer.directionCode));
        switchOff();
        off();
        stand();
        collision();
        dot();
        changedView(num);
        // Starts the toast repeater only on the change into status 4. While the status stays 4,
        // isChargingPrompt remains true and no new thread is created.
        if (status == 4) {
            if (!isChargingPrompt) {
                isChargingPrompt = true;
                // Shown only on the first status-4 report. Later status-4 reports let changedView
                // write the state text again.
                stateTextView.setText(R.string.language125);
                MyThread myThread = new MyThread();
                myThread.start();
            }
        } else {
            isChargingPrompt = false;
        }
    }

    /**
     * Posts message 123 every 2000 ms until isChargingPrompt becomes false, either in onStop or
     * when a status other than 4 arrives.
     */
    class MyThread extends Thread {
        @Override
        public void run() {
            while (isChargingPrompt) {
                handler.sendEmptyMessage(123);
                try {
                    // Inside a Thread, sleep is Thread.sleep. An interrupt only prints the trace,
                    // and the loop then checks the flag again.
                    sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void connectionError() {
        // Posts message 110 so that the dialog is built on the main thread that handler belongs
        // to.
        handler.sendEmptyMessage(110);
    }

    @Override
    public void editPass(boolean isT) {
    }

    class Thread1 extends Thread {
        @Override
        public void run() {
            super.run();
            // Once started, sends ONOFF_START every 250 ms with no exit from the loop.
            while (true) {
                try {
                    // 每250毫秒发送一次
                    Thread.sleep(250);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                sendData(DataContainer.ONOFF_START);

            }
        }
    }

    public void sendData(final byte[] command) {
        // Every command leaves 500 ms after the call, on the main thread, with length 4. Commands
        // posted with the same delay run in posting order. The array is passed as given, not
        // copied.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                iViewsClient.sendData(DeviceAdapter.deviceVo.getUid(), command,
                        4);
            }
        }, 500);
    }
}
