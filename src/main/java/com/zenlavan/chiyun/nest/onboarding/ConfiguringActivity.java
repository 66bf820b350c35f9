/*
 * Runs one timed attempt to send the Wi-Fi password from the intent extra to a device. A
 * background SmartConfigTask broadcasts an encoded form of the password over UDP while a
 * main-thread Handler redraws a round progress view every 100 ms. start() and stop() flip the
 * shared configuring and stop flags and start or stop bindTask. Once 45 seconds pass, a non-empty
 * id from bindTask.getSuccessId() opens ExitConfigModeActivity; otherwise the attempt stops and
 * the failure layout appears, whose try-again button calls start() again.
 */
package com.zenlavan.chiyun.nest.onboarding;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlavan.chiyun.R;
import com.zenlavan.chiyun.net.SmartConfig;
import com.zenlavan.chiyun.net.UDPClient;
import com.zenlavan.chiyun.widget.RoundProgress;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

public class ConfiguringActivity extends OnboardingActivity implements View.OnClickListener {

    /**
     * Length of one attempt in milliseconds (45000). It is both the progress view's maximum and
     * the point at which timeTask decides success or failure.
     */
    private static final int TOTAL_TIME = 45 * 1000;

    private static final String TAG = "ConfiguringActivity";

    public static final String KEY_PASSWORD = "password";
    private Handler mHandler = new Handler();
    /**
     * Handed to the sender thread, which checks it between sequences; set to true in stop() so
     * that thread exits and closes its socket. Each start() makes a new one, so a sender thread
     * still finishing a sequence of an earlier attempt keeps its own set flag.
     */
    private AtomicBoolean stop = new AtomicBoolean(false);

    /**
     * True from start() until stop(). It picks which of the two layouts initView shows, and it
     * stops a second start() while an attempt is running.
     */
    private boolean configuring;
    /**
     * elapsedRealtime() when the current attempt began. updateProgress and timeTask measure
     * elapsed time from here, so wall-clock changes do not affect them.
     */
    private long start;
    private RoundProgress mProgress;
    private TextView mProgressTv;

    private LinearLayout mConfiguringLy;
    private LinearLayout mFailLy;
    private BindTask bindTask = new BindTask();
    private String password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboarding_configuring);

        this.password = getIntent().getStringExtra(KEY_PASSWORD);
        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.step, 5, STEP_TOTAL));
        mProgress = findViewById(R.id.rp_configure);
        mProgress.setProgressMax(TOTAL_TIME);

        mProgressTv = findViewById(R.id.tv_progress);
        mConfiguringLy = findViewById(R.id.ly_configuring);
        mFailLy = findViewById(R.id.ly_configure_failed);
        findViewById(R.id.btn_try_again).setOnClickListener(this);
        start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws layout and progress on return to the foreground, so the display catches up with
        // time that passed while the screen was hidden.
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stop();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_try_again:
                start();
                break;
        }
    }

    private void initView() {
        mConfiguringLy.setVisibility(configuring ? View.VISIBLE : View.GONE);
        mFailLy.setVisibility(configuring ? View.GONE : View.VISIBLE);

        if (configuring) {
            updateProgress();
        }
    }

    private void updateProgress() {
        // Elapsed milliseconds drive the progress view directly, because its maximum is
        // TOTAL_TIME. For example, 9000 ms gives 9000 * 100 / 45000 = 20%.
        int progress = (int) (SystemClock.elapsedRealtime() - start);
        Log.e(TAG, "----- progress :" + progress);
        mProgress.setProgress(progress);
        long percent = progress * 100 / TOTAL_TIME;

        // The clamp keeps the label between 0% and 100%, because the last timer tick can land a
        // little past 45000 ms. For example, 45060 ms gives 100.
        if(percent < 0) {
            percent = 0;
        }
        if(percent > 100) {
            percent = 100;
        }
        Log.e(TAG, "----- percent :" + percent);
        mProgressTv.setText(percent+ "%");
    }

    private void start() {
        synchronized (this) {
            // A second tap on try-again, or a start() while an attempt is already running, does
            // nothing.
            if (!configuring) {
                start = SystemClock.elapsedRealtime();
                configuring = true;
                // A fresh flag must be set before the SmartConfigTask is built below, because that
                // task copies the field when it is constructed. Any earlier sender thread keeps
                // its old flag, which is already set.
                stop = new AtomicBoolean(false);
                mHandler.post(timeTask);

                bindTask.start();

                // Switches to the configuring layout and shows 0% at once, before the first timer
                // tick.
                initView();

                new Thread(new SmartConfigTask()).start();
            }
        }
    }

    private void stop() {
        synchronized (this) {
            // Removing the pending tick stops the 100 ms loop. The set flag also covers a tick
            // that is already running.
            mHandler.removeCallbacks(timeTask);
            configuring = false;
            stop.set(true);
            bindTask.stop();
            initView();
        }
    }

    /**
     * Runs on the main thread. Each tick redraws the progress and reschedules itself every 100 ms
     * until TOTAL_TIME has passed. After stop() has set the flag, a tick redraws once and does not
     * reschedule.
     */
    private Runnable timeTask = new Runnable() {
        @Override
        public void run() {
            updateProgress();

            if (!stop.get()) {
                if ((SystemClock.elapsedRealtime() - start) < TOTAL_TIME) {
                    mHandler.postDelayed(this, 100);
                } else {
                    Log.e(TAG, " current : " + SystemClock.elapsedRealtime());
                    Log.e(TAG, " start : " + start);
                    Log.e(TAG, " current : " + SystemClock.elapsedRealtime());
                    // The outcome is read only at the 45-second mark. A bind that succeeds earlier
                    // still waits out the full time.
                    String bindId = bindTask.getSuccessId();
                    if (!TextUtils.isEmpty(bindId)) {
                        Intent intent = new Intent(ConfiguringActivity.this, ExitConfigModeActivity.class);
                        intent.putExtra(ExitConfigModeActivity.KEY_ID, bindId);
                        startActivity(intent);
                        finish();
                    } else {
                        stop();
                    }
                }
            }
        }
    };

    /**
     * Sender thread. It encodes the password into at most 256 values, then broadcasts one packet
     * per value: 3 ms between packets and 20 ms between rounds. It repeats rounds until its flag
     * is set or the thread is interrupted.
     */
    private class SmartConfigTask implements Runnable {
        private SmartConfig smartConfig = new SmartConfig();
        private UDPClient udpClient = new UDPClient();
        /**
         * Copied when the task is constructed, so stop() on a later attempt's flag never affects
         * this thread.
         */
        private final AtomicBoolean stop = ConfiguringActivity.this.stop;

        private static final int BROADCAST_PORT = 23246;

        @Override
        public void run() {
            try {
                udpClient.open();
                int MAX_BUFF_SIZE = 256;
                char[] gc_sequence = new char[MAX_BUFF_SIZE];

                // len is the number of values written. When len is not positive, nothing is sent
                // and the socket is simply closed.
                int len = smartConfig.sc_encode(password, gc_sequence);

                if (len > 0) {
                    while (!stop.get()) {
                        // each encoded value is carried by the length of an empty broadcast packet
                        for (int j = 0; j < len; j++) {
                            byte[] data = new byte[gc_sequence[j]];
                            // The port comes from the system property "chiyun.smartconfig.port".
                            // Integer.getInteger falls back to 23246 when the property is unset or
                            // not an integer.
                            udpClient.broadcast(data, Integer.getInteger("chiyun.smartconfig.port", BROADCAST_PORT));
                            try {
                                Thread.sleep(3);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                                // Returning from run still passes through finally, so the socket
                                // is closed on interruption too.
                                return;
                            }

                        }

                        try {
                            Thread.sleep(20);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            return;
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Runs on every exit path: stop flag, interruption, IOException, or len not
                // positive.
                Log.e(TAG, "stop");
                udpClient.close();
            }
        }
    }
}
