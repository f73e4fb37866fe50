package com.syvolor.screenmirroring.Screenmiror.activities;

import android.content.Context;
import android.graphics.Color;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.dinuscxj.progressbar.CircleProgressBar;
import com.syvolor.screenmirroring.R;

import java.util.Timer;
import java.util.TimerTask;

import utils.AppUtils;

public class WifiSecurityActivity extends AppCompatActivity {

    Animation revealAnimation;
    WifiManager wifiManager;
    /**
     * Becomes true once the intro spin ends and the scan has been requested.
     */
    boolean scanDone;

    private LinearLayout step3Layout,step2Layout,step1Layout,step4Layout, step1Background;
    private CircleProgressBar progressBar;
    private ImageView scanIcon, step1Icon, step1Check, step2Icon, step2Check;
    private ImageView step3Icon, step3Check, step4Icon, step4Check;

    /**
     * Counts timer ticks since startProgress, starting from 1, so step 1 begins spinning on the
     * first tick.
     */
    int progressTicks = 0;
    private Timer progressTimer;

    /**
     * Hides every step row and check mark so the timer can reveal them one at a time. Also wires
     * the back button to exitScreen.
     */
    private void hideAllSteps() {
        step2Layout.setVisibility(View.GONE);
        step3Layout.setVisibility(View.GONE);
        step4Layout.setVisibility(View.GONE);
        step1Layout.setVisibility(View.GONE);
        step1Check.setVisibility(View.GONE);
        step2Check.setVisibility(View.GONE);
        step3Check.setVisibility(View.GONE);
        step4Check.setVisibility(View.GONE);
        findViewById(R.id.backButton).setOnClickListener(this::exitScreen);
    }

    private void startScanAnimation() {
        // Spins around the icon's own centre at 1.5 s per turn. Repeat count 2 means three turns,
        // about 4.5 s before onAnimationEnd fires.
        RotateAnimation spin = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        spin.setDuration(1500);
        spin.setInterpolator(new LinearInterpolator());
        spin.setRepeatCount(2);
        spin.setAnimationListener(new Animation.AnimationListener() {
            @Override public void onAnimationStart(Animation animation) { }
            @Override public void onAnimationEnd(Animation animation) {
                // The scan request comes only after the intro spin, and the progress bar then
                // replaces the spinning icon.
                wifiManager.startScan();
                progressBar.setVisibility(View.VISIBLE);
                scanIcon.setVisibility(View.GONE);
                step1Layout.setVisibility(View.VISIBLE);
                // The single revealAnimation instance is reused for each step row as it appears.
                step1Layout.startAnimation(revealAnimation);
                scanDone = true;
                startProgress();
            }
            @Override public void onAnimationRepeat(Animation animation) { }
        });
        scanIcon.startAnimation(spin);
    }

    private void bindViews() {
        progressBar   = findViewById(R.id.progressBar);
        scanIcon      = findViewById(R.id.scanIcon);
        step1Icon     = findViewById(R.id.step1Icon);
        step1Check    = findViewById(R.id.step1Check);
        step1Layout   = findViewById(R.id.step1Layout);
        step2Icon     = findViewById(R.id.step2Icon);
        step2Check    = findViewById(R.id.step2Check);
        step2Layout   = findViewById(R.id.step2Layout);
        step3Icon     = findViewById(R.id.step3Icon);
        step3Check    = findViewById(R.id.step3Check);
        step3Layout   = findViewById(R.id.step3Layout);
        step4Icon     = findViewById(R.id.step4Icon);
        step4Check    = findViewById(R.id.step4Check);
        step4Layout   = findViewById(R.id.step4Layout);
        step1Background = findViewById(R.id.step1Bg);
    }

    private void exitScreen(View view) {
        // Cancels the timer before finishing, so the timer thread stops posting ticks to the
        // closing screen.
        cancelProgress();
        AppUtils.trackNavigation(this);
        finish();
        overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_top);
    }

    public void startProgress() {
        // Each call creates a new Timer. The field keeps only the latest one, which is the one
        // cancelProgress stops.
        progressTimer = new Timer();
        progressTimer.schedule(new TimerTask() {
            @Override public void run() {
                // TimerTask runs on the Timer's own background thread, so each view change is
                // posted to the UI thread.
                runOnUiThread(this::advanceProgress);
            }

            private void advanceProgress() {
                progressBar.setProgress(progressBar.getProgress() + 1);
                progressTicks++;
                // Tick n fires about 1000 + (n - 1) × 100 ms after startProgress: tick 1 at 1.0 s,
                // tick 25 at 3.4 s, 50 at 5.9 s, 75 at 8.4 s and 100 at 10.9 s.
                if (progressTicks == 1) {
                    animateStep(1);
                } else if (progressTicks == 25) {
                    // Completing a step stops its spin, swaps the icon for a check mark and
                    // colours the row, then reveals and spins the next row. Step 1 colours its
                    // separate background view; the later steps colour the row itself.
                    step1Icon.clearAnimation();
                    step1Background.setBackgroundColor(Color.parseColor("#55b3e5"));
                    step1Icon.setVisibility(View.GONE);
                    step1Check.setVisibility(View.VISIBLE);
                    step2Layout.setVisibility(View.VISIBLE);
                    step2Layout.startAnimation(revealAnimation);
                    animateStep(2);
                } else if (progressTicks == 50) {
                    step2Icon.clearAnimation();
                    step2Layout.setBackgroundColor(Color.parseColor("#55b3e5"));
                    step2Icon.setVisibility(View.GONE);
                    step2Check.setVisibility(View.VISIBLE);
                    step3Layout.setVisibility(View.VISIBLE);
                    step3Layout.startAnimation(revealAnimation);
                    animateStep(3);
                } else if (progressTicks == 75) {
                    step3Icon.clearAnimation();
                    step3Layout.setBackgroundColor(Color.parseColor("#55b3e5"));
                    step3Icon.setVisibility(View.GONE);
                    step3Check.setVisibility(View.VISIBLE);
                    step4Layout.setVisibility(View.VISIBLE);
                    step4Layout.startAnimation(revealAnimation);
                    animateStep(4);
                } else if (progressTicks == 100) {
                    step4Icon.clearAnimation();
                    step4Layout.setBackgroundColor(Color.parseColor("#55b3e5"));
                    step4Icon.setVisibility(View.GONE);
                    step4Check.setVisibility(View.VISIBLE);
                    // Stops the timer at tick 100, then records the navigation and closes the
                    // screen.
                    cancelProgress();
                    AppUtils.trackNavigation(WifiSecurityActivity.this);
                    finish();
                }
            }
        }, 1000, 100);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_wifi_security_scan);

        // Uses the application context for the system service, so the manager does not hold this
        // activity.
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        revealAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.slide_in_top);

        bindViews();
        // hideAllSteps runs within the same onCreate, so the step rows are already hidden when the
        // first frame is drawn.
        startScanAnimation();
        hideAllSteps();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the timer if the activity is destroyed before tick 100 by any route other than
        // exitScreen.
        cancelProgress();
        overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_top);
    }

    public void cancelProgress() {
        // progressTimer stays null until the intro spin ends, so destroying the screen before then
        // skips the cancel.
        if (progressTimer != null) {
            progressTimer.cancel();
        }
    }

    public void animateStep(int step) {
        // 1 s per turn with ten repeats allows up to 11 s of spinning. The next milestone, 25
        // ticks or about 2.5 s later, clears the animation well before that.
        RotateAnimation anim = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setDuration(1000);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(10);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override public void onAnimationStart(Animation animation) { }
            @Override public void onAnimationEnd(Animation animation) { }
            @Override public void onAnimationRepeat(Animation animation) { }
        });
        ImageView target = null;
        // A step outside 1 to 4 leaves target null, so no animation starts.
        switch (step) {
            case 1: target = step1Icon; break;
            case 2: target = step2Icon; break;
            case 3: target = step3Icon; break;
            case 4: target = step4Icon; break;
        }
        if (target != null) {
            target.startAnimation(anim);
        }
    }
}
