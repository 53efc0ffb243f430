package com.renvovio.qq6w.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.SeekBar;

import com.renvovio.haier.R;

/**
 * 这是一个启动界面
 * 程序一开始界面是进度条的
 * 自动读条到某个进度之后就会转到主界面
 *
 */
public class SplashActivity extends Activity {
	private int progress = 0;
	private SeekBar seekBar;
	
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			if (msg.what == 100){
				// 让进度条前进
				seekBar.setProgress(msg.arg1);
				// Each message carries the progress it was sent with. Exact equality works because
				// progress starts at 0 and only rises in steps of 2, so only the last message
				// carries 950; a splash left with back opens nothing.
				if (msg.arg1 == 950 && !isFinishing()){
					Intent intent = new Intent(SplashActivity.this, MainActivity.class);
					startActivity(intent);
					finish();
				}
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_activity);
		
		seekBar = findViewById(R.id.frist_seekbar);
		// The bar runs to 1000 but the worker stops at 950, so it ends at 95 percent.
		seekBar.setMax(1000);
		seekBar.setEnabled(false);
		
		new Thread(){
			@Override
			public void run() {	
				// The worker adds 2 every 5 ms, so reaching 950 takes 475 steps, at least about
				// 2.4 s.
				while (progress < 950){
					try {
						Thread.sleep(5);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					progress += 2;
					System.out.println(progress);
					handler.obtainMessage(100, progress, 0).sendToTarget();
				}
			}
		}.start();
		
	}
}
