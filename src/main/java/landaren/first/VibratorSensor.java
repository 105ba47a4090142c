/*
 * Vibration screen with four buttons. Three start a looping vibration pattern, each with the same
 * shake animation and a toast; the fourth cancels it. Vibration stops whenever the screen stops or
 * Back is pressed. The pattern field remembers the last choice, so onRestart can resume it. All
 * toasts use a custom background shape.
 */
package landaren.first;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

public class VibratorSensor extends Activity {

    private ImageButton apple1_iB;
    private ImageButton apple2_iB;
    private ImageButton apple3_iB;
    private ImageButton apple4_iB;
    private Animation animation;
    private Vibrator vibrator;
    /**
     * Each pattern alternates off and on durations in milliseconds, starting with a wait. apple1
     * waits 500 and buzzes 500, so it gives 500 ms of buzz every second. apple2 gives 800 ms of
     * buzz every 1000 ms, and apple3 gives 500 ms every 600 ms.
     */
    private long[] apple1 = {500, 500, 500, 500};
    private long[] apple2 = {200, 800, 200, 800};
    private long[] apple3 = {100, 500, 100, 500};
    /**
     * The pattern that is running, or null when stopped. It is cancelled when the screen stops and
     * started again when the screen comes back.
     */
    private long[] pattern;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_vibrator);
        toastWithShape(R.string.toast_vibrator_create, Toast.LENGTH_LONG);

        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        apple1_iB = (ImageButton) findViewById(R.id.apple1);
        apple2_iB = (ImageButton) findViewById(R.id.apple2);
        apple3_iB = (ImageButton) findViewById(R.id.apple3);
        apple4_iB = (ImageButton) findViewById(R.id.apple4);

        // One animation instance is shared by the three pattern buttons.
        animation = AnimationUtils.loadAnimation(this, R.anim.vibrator_shake);
        apple1_iB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toastWithShape(R.string.toast_vibrator_slow, Toast.LENGTH_SHORT);
                apple1_iB.startAnimation(animation);
                pattern = apple1;
                // Repeat index 0 loops the pattern from its start until cancel, and a new vibrate
                // call replaces any pattern already running.
                vibrator.vibrate(apple1, 0);
            }
        });

        apple2_iB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toastWithShape(R.string.toast_vibrator_medium, Toast.LENGTH_SHORT);
                apple2_iB.startAnimation(animation);
                pattern = apple2;
                vibrator.vibrate(apple2, 0);
            }
        });

        apple3_iB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toastWithShape(R.string.toast_vibrator_high, Toast.LENGTH_SHORT);
                apple3_iB.startAnimation(animation);
                pattern = apple3;
                vibrator.vibrate(apple3, 0);
            }
        });

        apple4_iB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toastWithShape(R.string.toast_vibrator_stop, Toast.LENGTH_SHORT);
                vibrator.cancel();
                // Clearing the pattern keeps onRestart from starting the vibration again.
                pattern = null;
            }
        });
    }

    @Override
    public void onBackPressed() {
        vibrator.cancel();
        super.onBackPressed();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onStop cancelled the vibration but kept the pattern, so returning to the screen resumes
        // the last chosen one.
        if (pattern != null)
            vibrator.vibrate(pattern, 0);
    }

    @Override
    protected void onStop() {
        vibrator.cancel();
        super.onStop();
    }
    public void toastWithShape(int string, int duration) {
        Toast toast = Toast.makeText(getApplicationContext(), string, duration);
        // Replaces the default toast view's background with the vibrator_shape drawable; string is
        // a string resource id.
        LinearLayout linearLayout = (LinearLayout) toast.getView();
        linearLayout.setBackgroundResource(R.drawable.vibrator_shape);
        toast.show();
    }
}
