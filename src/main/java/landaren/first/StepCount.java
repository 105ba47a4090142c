/*
 * Counts steps from tilt changes reported by the orientation sensor. The Start, Reset and Stop
 * buttons all go to onClick, which registers, zeroes or unregisters the sensor listener, then
 * vibrates, refreshes the count and shows a styled toast. Each sensor event is handled on a new
 * thread that compares pitch and roll with the last recorded pair and bumps the counters when
 * either has moved far enough. That thread then posts doUpdateGUI to the main-thread handler to
 * show the count, and a back press or onDestroy unregisters the listener.
 */
package landaren.first;

import android.app.Activity;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class StepCount extends Activity implements SensorEventListener, OnClickListener {
	
	//传感器管理器
	private SensorManager sm;
	//显示步数
	private TextView textView1;
	//建议
	private TextView textView2;
	//方法
	private TextView textViewMethod;
	//保存前一个传感器数据
	private float lastPoint1 = 0;
	/**
	 * Pitch (values[1]) and roll (values[2]) from the last event that counted as a movement; flag
	 * marks that the first event has not yet set them.
	 */
	private float lastPoint2 = 0;
	//计数器
	private int count0 = 0;
	//步数,四次算一步
	private int count = 0;
	//标志位
	private boolean flag = true;
	//处理器
	private Handler handler = new Handler();
	/**
	 * The Handler is created along with the activity on the main thread, so posting this runnable
	 * from the sensor threads updates the TextView on the UI thread.
	 */
	private Runnable doUpdateGUI = new Runnable() {
		public void run() {
			//更新步数
			textView1.setText(String.valueOf(count));
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.main_stepcount);
		Button btnStart = (Button) findViewById(R.id.btnStart);
		Button btnReset = (Button) findViewById(R.id.btnReset);
		Button btnStop = (Button) findViewById(R.id.btnStop);
		btnStart.setOnClickListener(StepCount.this);
		btnReset.setOnClickListener(StepCount.this);
		btnStop.setOnClickListener(StepCount.this);
		textView1 = (TextView) findViewById(R.id.textView1);
		//设置显示步数为0
		textView1.setText(String.valueOf(count));
		textView2 = (TextView) findViewById(R.id.textView2);
		textView2.setText(R.string.stepcount_description);
		textViewMethod = (TextView) findViewById(R.id.textview_method);
		textViewMethod.setText(R.string.stepcount_method);
		Toast toast = Toast.makeText(this, R.string.toast_stepcount_create, Toast.LENGTH_LONG);
		//设置toast相对于组件的位置
		toast.setGravity(Gravity.CENTER_VERTICAL|Gravity.CENTER_HORIZONTAL, 100, -180);
		// The toast's own view is taken as a LinearLayout to give it the stepcount_shape
		// background.
		LinearLayout linearLayout = (LinearLayout) toast.getView();
		linearLayout.setBackgroundResource(R.drawable.stepcount_shape);
		toast.show();	
	}
	//重写OnClickListener
	public void onClick(View v) {
		String msg = "";
		switch(v.getId()) {
			case R.id.btnStart:	
				//获取传感器管理器
				sm = (SensorManager) getSystemService(SENSOR_SERVICE);
				//注册监听器
				sm.registerListener(StepCount.this, sm.getDefaultSensor(Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_NORMAL);
				msg = getString(R.string.toast_stepcount_start);
				break;
			case R.id.btnReset:
				// Reset clears both counters but not flag or the recorded angles, so counting
				// resumes from the current baseline.
				count0 = 0;
				count = 0;
				msg = getString(R.string.toast_stepcount_tozero);
				break;
			case R.id.btnStop:
				if (sm != null)
					sm.unregisterListener(StepCount.this);
				msg = getString(R.string.toast_stepcount_stop);
				break;
		}
		// Every button press vibrates for 30 ms and redisplays count, which shows 0 right after
		// Reset.
		clickWithVibrator(30);
		//更新步数
		textView1.setText(String.valueOf(count));
		Toast toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
		//设置toast相对于组件的位置
		toast.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL, 100, -180);
		LinearLayout linearLayout = (LinearLayout) toast.getView();
		linearLayout.setBackgroundResource(R.drawable.stepcount_shape);
		toast.show();
	}
	
	//重写返回事件，退出时撤销注册
	public void onBackPressed() {
		if (sm != null)
			sm.unregisterListener(StepCount.this);
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		if (sm != null)
			sm.unregisterListener(StepCount.this);
		super.onDestroy();
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}
	//如果传感器监测到数据变化了
	@Override
	public void onSensorChanged(final SensorEvent event) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				//将第一次的values[1],values[2]分别赋值给lastPoint1,lastPoint2
				if (flag) {
					// Only the first handled event sets the baseline, as flag is never set back to
					// true.
					lastPoint1 = event.values[1];
					Log.i("TAG", "lastPoint1BB=" + lastPoint1);
					lastPoint2 = event.values[2];
					Log.i("TAG", "lastPoint2BB=" + lastPoint2);
					flag = false;
				}
				//若记录点的数值改变，则增加计数值
				if (Math.abs(event.values[1] - lastPoint1) > 15
						|| Math.abs(event.values[2] - lastPoint2) > 15) {
					//给lastPoint重新赋值
					lastPoint1 = event.values[1];
					lastPoint2 = event.values[2];
					// A move of more than 15 degrees on either axis counts once and becomes the
					// new baseline, and every fourth such move adds a step; four successive
					// 20-degree tilts give count0 4 and count 1.
					++count0;
					//过滤一些杂波
					if (count0 % 4 == 0) {
						++count;
					}
					// The display refreshes on each counted move, even when count itself did not
					// change.
					handler.post(doUpdateGUI);
				}			
			}
		}).start();
	}
	
	public void clickWithVibrator(long milliseconds) {
		Vibrator vibrator = (Vibrator) this.getSystemService(Activity.VIBRATOR_SERVICE);
		vibrator.vibrate(milliseconds);
	}
}
