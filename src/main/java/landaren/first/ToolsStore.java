/*
 * Main menu of the tool collection. Each tile opens a separate tool screen, and the text links
 * open AppConnect's more-apps view, its feedback view, or an about dialog that shows the version
 * name. An accelerometer listener opens a full-screen light dialog with the camera torch on a
 * strong shake, and closes it on the next one. The camera is opened in surfaceCreated and released
 * in surfaceDestroyed, before the flashlight screen starts, and on exit. A preference flag shows
 * the update-log dialog on its own only until the activity has stopped once; after that the menu
 * key shows it. Back must be pressed twice to exit.
 */
package landaren.first;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.waps.AppConnect;

import dalvik.system.VMRuntime;

import java.io.IOException;

public class ToolsStore extends Activity implements SurfaceHolder.Callback {
	
	private String appVersionName = null;
	private AlertDialog firstAlertDialog = null;
	/**
	 * Read from preferences in onCreate; it stays true until onStop first writes false.
	 */
	private boolean isFirstStart = false;
	/**
	 * Set by the first Back press; while it is true, Back stops the sensor, releases the camera
	 * and finishes.
	 */
	private boolean isExitYes = false;

	/**
	 * True while the shake light dialog is showing. The sensor listener sets it on show and the
	 * dismiss listener clears it, so the next shake knows whether to open or close.
	 */
	private boolean isDialogOn = false;

	/**
	 * Full-screen light dialog, built once in onCreate and reused for every shake.
	 */
	private Dialog dialog = null;
	private SensorManager sensorManager = null;
	private Sensor sensor = null;
	private SensorEventListener sensorEventListener = null;
	
	/**
	 * Opened through getCamera in surfaceCreated; null when it could not be opened or has been
	 * released. The torch worker threads check it before every use.
	 */
	private Camera camera = null;
	private Camera.Parameters parameters = null;
	
	private SurfaceView surfaceView;
	private SurfaceHolder surfaceHolder;
	/**
	 * 8 * 1024 * 1024 = 8,388,608 bytes, passed to VMRuntime as the minimum heap size;
	 * TARGET_HEAP_UTILIZATION sets the heap's target fill ratio to 75%.
	 */
	private static final int MIN_HEAP_SIZE = 8 * 1024 * 1024;
	private static final float TARGET_HEAP_UTILIZATION = 0.75f;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);
		
		VMRuntime.getRuntime().setTargetHeapUtilization(TARGET_HEAP_UTILIZATION);
		VMRuntime.getRuntime().setMinimumHeapSize(MIN_HEAP_SIZE);
		//waps to push
		AppConnect.getInstance(this);
		// Configures AppConnect push with the app icon and no sound, then calls getPushAd; most
		// click handlers below call getPushAd again.
		AppConnect.getInstance(this).setPushIcon(R.drawable.waps_icon);
		AppConnect.getInstance(this).setPushAudio(false);
		AppConnect.getInstance(this).getPushAd();

		//获得版本号
		try {
			// Used only by the about dialog; if the lookup throws, it stays null.
			appVersionName = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;			
		} catch (Exception e) {
			e.printStackTrace();
		}
		//判断是不是第一次启动
		isFirstStart = this.getSharedPreferences("isFirstStart", Context.MODE_PRIVATE).getBoolean("isFirstStartKey", true);
		
		//版本更新对话框
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.ic_launcher)
		.setTitle(R.string.update_log_title)
		.setMessage(String.format(getString(R.string.update_log_content)))
		.setPositiveButton(R.string.positive_button, null);
		firstAlertDialog = builder.create();
		// Later launches show this dialog only through the menu key in onKeyDown.
		if(isFirstStart) {
			firstAlertDialog.show();
		}
		
		//临时给个surfaceView安排个位置。。。
		surfaceView = (SurfaceView) this.findViewById(R.id.surfaceViewId);
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(this);
		// Push-buffer surfaces are the type older Android versions require for a camera preview
		// display; the camera itself is opened only once the surface exists.
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		
		
		RelativeLayout stepcountRelativeLayout = (RelativeLayout) this.findViewById(R.id.stepcount);
		stepcountRelativeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// clickWithSound returns only after the clip has played, so the sound ends before
				// the next screen starts.
				clickWithSound(R.raw.click_down);
				AppConnect.getInstance(ToolsStore.this).getPushAd();	
				
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), StepCount.class);
				startActivity(intent);
				overridePendingTransition(R.anim.zoom_in_tosmall, R.anim.zoom_out_tosmall);
			}
		});
		
		RelativeLayout flashlightRelativeLayout = (RelativeLayout) this.findViewById(R.id.flashlight);
		flashlightRelativeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Frees the camera held for the shake light before the flashlight screen starts,
				// because only one client can hold the camera at a time. This tile plays no click
				// sound.
				if(camera != null) {
					camera.release();
					camera = null;
				}
				AppConnect.getInstance(ToolsStore.this).getPushAd();
				
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), Flashlight.class);
				startActivity(intent);
			}
		});
		
		RelativeLayout compassRelativeLayout = (RelativeLayout) this.findViewById(R.id.compass);
		compassRelativeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickWithSound(R.raw.click_down);				
				AppConnect.getInstance(ToolsStore.this).getPushAd();
				
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), Compass.class);
				startActivity(intent);
			}
		});
		
		RelativeLayout rulerRelativeLayout = (RelativeLayout) this.findViewById(R.id.ruler);
		rulerRelativeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickWithSound(R.raw.click_down);
				AppConnect.getInstance(ToolsStore.this).getPushAd();
				
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), Ruler.class);
				startActivity(intent);
				overridePendingTransition(R.anim.zoom_in_tosmall, R.anim.zoom_out_tosmall);
			}
		});

        RelativeLayout vibratorRelativeLayout = (RelativeLayout) this.findViewById(R.id.vibrator);
        vibratorRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickWithSound(R.raw.click_down);
                AppConnect.getInstance(ToolsStore.this).getPushAd();

                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), VibratorSensor.class);
                startActivity(intent);
                overridePendingTransition(R.anim.zoom_in_tosmall, R.anim.zoom_out_tosmall);
            }
        });
		
		TextView recommend = (TextView) this.findViewById(R.id.recommend);
		recommend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The only link here that does not call getPushAd.
				AppConnect.getInstance(ToolsStore.this).showMore(ToolsStore.this);
			}
		});
		
		TextView advise = (TextView) this.findViewById(R.id.advise);
		advise.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppConnect.getInstance(ToolsStore.this).getPushAd();
				
				AppConnect.getInstance(ToolsStore.this).showFeedback();
			}
		});
		
		TextView about = (TextView) this.findViewById(R.id.about);
		about.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppConnect.getInstance(ToolsStore.this).getPushAd();
				
				AlertDialog.Builder builder = new AlertDialog.Builder(ToolsStore.this);
				builder.setTitle(R.string.app_name)
				.setIcon(R.drawable.ic_launcher)
				.setMessage(String.format(ToolsStore.this.getString(R.string.dialog_about_content), appVersionName))
				.setPositiveButton(R.string.positive_button, null);
				AlertDialog ad = builder.create();
				ad.show();
			}
		});
		
		//灯光布局
		dialog = new Dialog(this, R.style.Dialog_Fullscreen);
		dialog.setContentView(R.layout.emergency_light);
		
		// All closes pass through here, whether from a second shake or from the user dismissing
		// the dialog, so the flag and the torch always reset together.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				isDialogOn = false;
				closeFlashlight();
			}
		});
		
		sensorManager = (SensorManager) this.getSystemService(Context.SENSOR_SERVICE);
		sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		sensorEventListener = new SensorEventListener() {
			float x;
			float y;
			@Override
			public void onSensorChanged(SensorEvent event) {
				x = event.values[0];
				y = event.values[1];
				// Accelerometer values are in m/s², and gravity alone is about 9.8. For example, x
				// = 17.2 or x = -16.5 triggers a toggle and x = 12 does not; z is ignored.
				if(Math.abs(x) > 16 || Math.abs(y) > 16) {
					//关闭Listener，免得太频繁了
					sensorManager.unregisterListener(sensorEventListener, sensor);
					// The first shake shows the dialog and turns the torch on. The next calls
					// dismiss, whose listener clears isDialogOn and turns the torch off.
					if(!isDialogOn) {
						dialog.show();
						isDialogOn = true;
						openFlashlight();
					} else {
						dialog.dismiss();
					}
	                // Pauses the thread that delivers sensor events for 800 ms before
	                // re-registering, so movement from the same shake cannot toggle the light
	                // straight back.
	                SystemClock.sleep(800);
					//开启Listener
	                sensorManager.registerListener(sensorEventListener, sensor, SensorManager.SENSOR_DELAY_UI);
				}
			}
			@Override
			public void onAccuracyChanged(Sensor sensor, int accuracy) {}
		}; 
		// onStop unregisters this listener and onRestart registers it again.
		sensorManager.registerListener(sensorEventListener,sensor,SensorManager.SENSOR_DELAY_UI);
	}
	/**
	 * 弹出版本更新对话框
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The event is still passed to super, so the default menu handling runs as well.
		if(keyCode == KeyEvent.KEYCODE_MENU) {
			firstAlertDialog.show();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 手电筒打开
	 */
	public void openFlashlight() {
		// Uses the camera opened in surfaceCreated. The preview must be running for the torch mode
		// to take effect. The parameters stored here are reused by closeFlashlight, so open has to
		// run before close.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Without a camera (it could not be opened, or was freed) the torch stays off.
				if(camera == null) {
					return;
				}
				camera.startPreview();
				parameters = camera.getParameters();
				parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
				camera.setParameters(parameters);
				// The sound and the vibration run on this worker thread after the torch is set, so
				// the clip's wait does not hold up the caller.
				clickWithSound(R.raw.shake);
				clickWithVibrator(70);
			}
		}).start();
		// Shown at once on the calling thread, without waiting for the worker to turn the torch
		// on.
		Toast.makeText(getApplicationContext(), R.string.toast_shake_flashlight, Toast.LENGTH_LONG).show();
	}
	
	/**
	 * 手电筒关闭
	 */
	public void closeFlashlight() {
		// Writes to the parameters object read in openFlashlight rather than reading them again.
		new Thread(new Runnable() {
			@Override
			public void run() {
				if(camera == null) {
					return;
				}
				camera.stopPreview();	
				parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
				camera.setParameters(parameters);
				// Same 70 ms feedback as opening, so on and off feel alike.
				clickWithSound(R.raw.shake);
				clickWithVibrator(70);
			}
		}).start();
	}
	
	/**
	 * 点击声音
	 */
	public void clickWithSound(int resid) {
		try {
			// MediaPlayer.create returns null when it fails; the empty catch then swallows the
			// error, so a failed sound never stops the caller.
			MediaPlayer mediaPlayer = MediaPlayer.create(getApplicationContext(), resid);
			mediaPlayer.start();
			int duration = mediaPlayer.getDuration();
			// getDuration is in milliseconds, so the caller waits for the whole clip before the
			// player is stopped and released.
			Thread.sleep(duration);
			mediaPlayer.stop();
			mediaPlayer.release();
		} catch (Exception e) {}
	}

	/**
	 * 震动效果
	 */
	public void clickWithVibrator(long milliseconds) {
		Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		// Vibrates once for the given milliseconds; both torch methods pass 70.
		vibrator.vibrate(milliseconds);
	}
	/**
	 * 双击退出
	 */
	@Override
	public void onBackPressed() {
		// The second press stops listening and frees the camera before finishing, so neither stays
		// held after exit.
		if(isExitYes) {
			if(sensorManager != null) {
				sensorManager.unregisterListener(sensorEventListener, sensor);
			}
			if(camera != null) {
				camera.release();
				camera = null;
			}
			finish();
		} else {
			Toast toast = Toast.makeText(getApplicationContext(), R.string.toast_exit, Toast.LENGTH_LONG);
			// Turns the default toast layout horizontal and inserts the launcher icon at index 0,
			// so the icon sits to the left of the message.
			LinearLayout toastView = (LinearLayout) toast.getView();
			toastView.setOrientation(LinearLayout.HORIZONTAL);
			ImageView imageView = new ImageView(getApplicationContext());
			imageView.setImageResource(R.drawable.ic_launcher);
			toastView.addView(imageView, 0);
			toast.show();
			isExitYes = true;
		}
	}
	/**
	 * 当窗口回到前台时，调用sensor的Listener
	 */
	@Override
	protected void onRestart() {
		// Restores the listener that onStop removed, so shake-to-light works again when the menu
		// returns.
		sensorManager.registerListener(sensorEventListener,sensor,SensorManager.SENSOR_DELAY_UI);
		super.onRestart();
	}
	
	@Override
	protected void onStop() {
		// Writing false on every stop means the next onCreate no longer shows the update log by
		// itself; commit writes the value synchronously.
		SharedPreferences sharedPreferences = getSharedPreferences("isFirstStart", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean("isFirstStartKey", false);
		editor.commit();
		if(sensorManager != null) {
			sensorManager.unregisterListener(sensorEventListener, sensor);
		}
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		AppConnect.getInstance(this).finalize();
		super.onDestroy();
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,int height) {}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The camera is attached to this holder so that openFlashlight can start a preview.
		getCamera();		
		try {
			if(camera != null) {
				camera.setPreviewDisplay(holder);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Releases the camera while there is no surface; surfaceCreated opens it again when the
		// surface returns.
		if(camera != null) {
			camera.release();
			camera = null;
		}
	}
	
	/**
	 * Camera.open opens the first back-facing camera and returns null if the device has none. If
	 * it throws a RuntimeException, for example because the camera is in use, camera is set to
	 * null and callers treat it as absent.
	 */
	private void getCamera() {
		if(camera == null) {}
		try {
			camera = Camera.open();
		} catch (RuntimeException e) {
			if(camera != null) {
				camera.release();
			}
			camera = null;
		}
	}
}
