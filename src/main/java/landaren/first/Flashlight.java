/*
 * Runs a camera-flash torch screen with swipeable background pictures. onCreate fills a
 * ViewFlipper with four off-state images and hooks up the SurfaceView callbacks. surfaceCreated
 * opens the camera and attaches it to the preview surface, surfaceChanged and each single tap call
 * turnOnAndOff, and a back press or surfaceDestroyed releases the camera. turnOnAndOff flips the
 * shared isOn flag and shows the matching on-state picture as the flipper's foreground. It hands
 * the camera work to a background thread that sets the flash mode and plays a click sound.
 */
package landaren.first;

import android.app.Activity;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceHolder.Callback;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import java.io.IOException;

public class Flashlight extends Activity implements OnGestureListener, Callback {
	
	private boolean isOn = false;
	private Camera camera;
	private Parameters parameters;
	private ViewFlipper viewFlipper;
	private GestureDetector detector;
	private SurfaceHolder surfaceHolder;
	private SurfaceView surfaceView;
	/**
	 * Off-state pictures, added to the flipper in this order; flashlightOnPicId holds their
	 * on-state counterparts at the same indexes.
	 */
	private int[] flashlightPicId = new int[]
	                                       {
												R.drawable.light_off_01,
												R.drawable.light_off_02,
												R.drawable.light_off_03,
												R.drawable.light_off_04,
									       };
	private int[] flashlightOnPicId = new int[]
	                                       {
												R.drawable.light_on_01,
												R.drawable.light_on_02,
												R.drawable.light_on_03,
												R.drawable.light_on_04,
									       };
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.main_flashlight);
		
		
		/* 闪光灯viewFlipper手势检测 */
		viewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper);
		LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		
		for (int i=0; i<flashlightPicId.length; i++) {
			viewFlipper.addView(addImageById(flashlightPicId[i]), params);
		}
		detector = new GestureDetector(this);
		surfaceView = (SurfaceView)findViewById(R.id.surfaceViewId);
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(this);
		//surfaceView的类型。SURFACE_TYPE_PUSH_BUFFERS表明该Surface不包含原生数据，Surface用到的数据由其他对象提供，在Camera图像预览中就使用该类型的Surface,有Camera负责提供给预览Surface数据，这样图像预览会比较流畅。
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}
	//根据图片资源id创建ImageView,供加到viewFlipper中显示
	public View addImageById(int resId) {
		ImageView add_imageView = new ImageView(this);
		add_imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		add_imageView.setImageResource(resId);
		return add_imageView;
	}
	//重写OnBackPressed,返回释放camera
	@Override
	public void onBackPressed() {
		if(camera != null){
			camera.release();
			camera = null;
		}
		super.onBackPressed();
	}
	//重写onTouchEvent用手势检测
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every touch goes to the gesture detector, which calls back onFling for swipes and
		// onSingleTapUp for taps.
		return detector.onTouchEvent(event);
	}
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) { //e1,e2为变化的两个瞬间
		Log.i("Light", "onFling");
		// A horizontal drag longer than 50 pixels counts as a swipe. A start x of 300 and an end x
		// of 200 give 100, so the next picture is shown with the push-left animations; 200 to 300
		// gives -100 and shows the previous one.
		if(e1.getX() - e2.getX() > 50 ){ //若x轴为滑动
			viewFlipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_in));
			viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_left_out));
			viewFlipper.showNext();
		} else if(e1.getX() - e2.getX() < -50 ){ //若x轴为滑动
			viewFlipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_in));
			viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_right_out));
			viewFlipper.showPrevious();
		} else {
			return false;
		}
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		Log.i("Light", "onLongPress");
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}
	
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		turnOnAndOff();
		return false;
	}
	/* 开关闪光灯并设置对应的前景图片 */
	public void turnOnAndOff() {
		// The displayed child's index picks the on-state picture, so the lit image matches the
		// background the user has swiped to.
		if (isOn == false) {
			//返回当前显示的闪光灯背景图片
			int currentPicIndex = viewFlipper.getDisplayedChild();
			//设置当前显示的闪光灯背景图片
			viewFlipper.setForeground(getResources().getDrawable(flashlightOnPicId[currentPicIndex]));
			//开启闪光灯
			openFlashlight();
			// isOn changes at once, before the background thread has set the flash mode.
			isOn = true;
		} else {
			viewFlipper.setForeground(null);
			closeFlashlight();
			isOn = false;
		}
	}
	
	public void openFlashlight() {
		// 异步线程
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Without a camera (it could not be opened, or was freed) the torch stays off.
				if (camera == null)
					return;
				// The torch mode is set while the preview runs, and the sound then plays on this
				// same background thread, so the UI thread does not wait for it.
				camera.startPreview();
				parameters = camera.getParameters();
				parameters.setFlashMode(Parameters.FLASH_MODE_TORCH);
				camera.setParameters(parameters);
				clickWithSound(R.raw.switch_on);
			}
		}).start();
	}

	public void closeFlashlight() {
		// 异步线程
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (camera == null)
					return;
				camera.stopPreview();
				// Fetched again here, as openFlashlight's thread may not have fetched them yet.
				parameters = camera.getParameters();
				parameters.setFlashMode(Parameters.FLASH_MODE_OFF);
				camera.setParameters(parameters);
				clickWithSound(R.raw.switch_off);
			}
		}).start();
		// The hint toast appears on the calling thread as soon as the switch-off thread starts,
		// without waiting for it to finish.
		Toast.makeText(this, R.string.toast_flashlight_slide, Toast.LENGTH_SHORT).show();
	}
	
	public void clickWithSound(int id) {
		try {			
			// Blocks the calling thread for the clip's length before stopping and releasing the
			// player. Any exception, including a failed create, is swallowed, and the flash mode
			// set just before stays as it is.
			MediaPlayer mediaPlayer = MediaPlayer.create(getApplicationContext(), id);
			mediaPlayer.start();
			int milliseconds = mediaPlayer.getDuration();
			Thread.sleep(milliseconds);
			mediaPlayer.stop();
			mediaPlayer.release();
		} catch (Exception e) {}
	}
	
	public void clickWithVibrator(long milliseconds) {
		Vibrator vibrator = (Vibrator) this.getSystemService(Activity.VIBRATOR_SERVICE);
		vibrator.vibrate(milliseconds);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// Each surface change toggles the torch, so the first one after creation switches the
		// light on, because isOn starts false.
		turnOnAndOff();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {		
		// The camera is opened before the preview display is attached. If opening failed, camera
		// stays null and both background threads return without touching the flash.
		getCamera();
		try {
			if (camera != null)
				camera.setPreviewDisplay(holder); //将摄像头获取的信息显示到holder上
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Releasing the camera and nulling the field lets the background threads and onBackPressed
		// see that no camera is held.
		if(camera != null){
			camera.release();
			camera = null;
		}
		
	}
	
	private void getCamera() { //获取摄像头
		if(camera == null){
			
		}
		try {
			// Camera.open throws RuntimeException when the camera cannot be opened, and the catch
			// then leaves camera null.
			camera = Camera.open();  //打开摄像头
		} catch (RuntimeException e) {
			if (camera != null)
				camera.release();  //释放摄像头
			camera = null;
		}
	}
}
