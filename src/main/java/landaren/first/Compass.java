/*
 * Turns the orientation sensor's azimuth into a compass readout. onCreate keeps the screen on,
 * shows an ad bar and registers this activity for orientation events, and onDestroy unregisters
 * it. Each onSensorChanged call picks a direction label from the azimuth band. It then animates
 * the needle image from the previous angle, kept in currentDegree, to the new one.
 */
package landaren.first;

import android.app.Activity;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.waps.AdView;

public class Compass extends Activity implements SensorEventListener {
	
	private ImageView imageView;
	private TextView textView1;
	/**
	 * Rotation angle, in degrees, that the image reached at the end of the last animation; the
	 * next animation starts from it.
	 */
	private float currentDegree = 0f;
	private float degreeToRotate = 0f;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.main_compass);
		
    	LinearLayout myAdsLayout = (LinearLayout) findViewById(R.id.AdLinearLayout);
    	AdView adView = new AdView(this, myAdsLayout);
    	adView.DisplayAd(20);
		
		textView1 = (TextView) findViewById(R.id.textview1);
		imageView = (ImageView) findViewById(R.id.imageview);
		
		SensorManager sm = (SensorManager)getSystemService(SENSOR_SERVICE);
		sm.registerListener(this, sm.getDefaultSensor(Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_UI);
	}
	
	@Override
	protected void onDestroy() {
		((SensorManager) getSystemService(SENSOR_SERVICE)).unregisterListener(this);
		super.onDestroy();
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() != Sensor.TYPE_ORIENTATION)
			return;
		float degree = event.values[0];
		// An azimuth from 3 to 177 rotates the image by its negative, and one from 183 to 357 by
		// 360 minus it. For example, 45 gives -45 with the north-by-east label showing 45, and 300
		// gives 60 with north-by-west showing 60.
		if (3 < degree && degree <= 177) {
			degreeToRotate = -degree;            //逆时针旋转，指南针上显示一个N字靠近东边
			if (3 < degree && degree <= 87)
				textView1.setText(String.format(getString(R.string.north_by_east), (int)degree)); //北偏东
			else if (93 < degree && degree <= 177)
				textView1.setText(String.format(getString(R.string.south_by_east), (int)(180-degree))); //南偏东
			else textView1.setText(getString(R.string.east));	//正东
		} else if (183 < degree && degree <= 357) {
			degreeToRotate = 360 - degree;        //顺时针旋转，指南针上显示一个S字靠近西边
			if (183 < degree && degree <= 267)	
				textView1.setText(String.format(getString(R.string.south_by_west), (int)(degree-180))); //南偏西
			else if (273 < degree && degree <= 357)	
				textView1.setText(String.format(getString(R.string.north_by_west), (int)(360-degree))); //北偏西
			else textView1.setText(getString(R.string.west)); //正西
		}
		else {
			// Within 3 degrees of due south or due north, degreeToRotate keeps its last value, so
			// the animation runs from that angle to itself.
			if (177 < degree && degree <= 183)	
				textView1.setText(getString(R.string.south));  //正南
			else textView1.setText(getString(R.string.north));  //正北
		}
		
		RotateAnimation ra = new RotateAnimation(
				currentDegree, degreeToRotate, 
				Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		ra.setDuration(120);  //持续时间
		imageView.startAnimation(ra); 
		// Stored so the next event's animation carries on from where this one ends instead of
		// jumping.
		currentDegree = degreeToRotate;		
	}
}
