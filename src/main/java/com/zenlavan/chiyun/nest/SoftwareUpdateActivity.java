/*
 * Lets the user check a device's software against the server, start an over-the-air update, and
 * then confirm the result by polling. A tap on the check-update text sends an OTA query. If a
 * newer version is offered, the same text becomes an update button, and its confirmation dialog
 * sends the update notice. After a successful notice, a progress dialog opens and Handler messages
 * drive repeated version queries until the device reports the offered version or the time window
 * ends. Pause cancels tagged requests and queued polls, resume requeues a poll while the progress
 * dialog shows, and back or home returns the version values to the caller.
 */
package com.zenlavan.chiyun.nest;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zenlavan.chiyun.R;
import com.zenlavan.chiyun.net.MsgHelper;
import com.zenlavan.chiyun.util.CDialogHelper;
import com.zenlavan.chiyun.util.RSACoder;
import com.zenlavan.protocol.model.OTANotify;
import com.zenlavan.protocol.model.OTANotifyResponse;
import com.zenlavan.protocol.model.OtaResponse;
import com.zenlavan.protocol.model.VersionResponse;

public class SoftwareUpdateActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "SoftwareUpdateActivity";

    /**
     * Length of the polling window in ms. It is measured from mStartCheckTime, not from the update
     * notice, so polling can run until about three minutes after the notice.
     */
    private static final int CHECK_TIME_OUT = 1000 * 120;
    /**
     * Message code for a version poll handled by mHandler, not a delay.
     */
    private static final int MSG_CHECK_VERSION = 1000;
    /**
     * Gap between successive polls: 10 s.
     */
    private static final int MSG_DELAY = 1000 * 10;
    /**
     * Wait before the first poll after the update notice: 60 s.
     */
    private static final int MSG_DELAY_LONG = 1000 * 60;

    private String mDeviceId;
    private String mDeviceModel;
    /**
     * Numeric device version sent in the OTA query and returned to the caller. It is replaced by
     * the value the version query reports once the update is confirmed.
     */
    private int mDeviceVersion;
    private String mCurrentSoftwareVersion;
    /**
     * Version string offered by the OTA query. The polling loop treats the update as done only
     * when the device reports exactly this string.
     */
    private String mNewSoftwareVersion;

    private TextView mSoftwareVersionTextView;
    private TextView mCheckUpdateTextView;
    private TextView mCheckResultTextView;
    private TextView mReleaseNoteTextView;

    private MsgHelper mMsgHelper;
    private RSACoder mCoder;

    /**
     * Selects what a tap on the check-update text does: false runs checkUpdate, true runs update.
     * It is set when the OTA query offers a newer version and cleared after the update is
     * confirmed.
     */
    private boolean mFindNewestVersion;

    private Dialog mUpdateAlertDialog;
    private Dialog mUpdateProgressDialog;

    /**
     * Epoch ms at which the polling window starts; it is set to the first poll's due time.
     */
    private long mStartCheckTime = 0;

    /**
     * Bound to the thread that created the activity, so each poll starts its request from that
     * thread.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CHECK_VERSION:
                    checkIfIsNewestVersion();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_software_update);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.device_software_version);

        mMsgHelper = MsgHelper.getInstance();
        mCoder = new RSACoder();

        // Each extra is read only if present, so a missing one leaves its field at null or 0, and
        // that value goes into the requests.
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra("device_id")) {
                mDeviceId = intent.getStringExtra("device_id");
            }
            if (intent.hasExtra("device_model")) {
                mDeviceModel = intent.getStringExtra("device_model");
            }
            if (intent.hasExtra("device_version")) {
                mDeviceVersion = intent.getIntExtra("device_version", 0);
            }
            if (intent.hasExtra("device_software_version")) {
                mCurrentSoftwareVersion = intent.getStringExtra("device_software_version");
            }
        }

        initViews();
    }

    private void initViews() {
        mSoftwareVersionTextView = findViewById(R.id.tv_software_version);
        mCheckUpdateTextView = findViewById(R.id.tv_check_update);
        mCheckResultTextView = findViewById(R.id.tv_check_result);
        mReleaseNoteTextView = findViewById(R.id.tv_release_note);

        mCheckUpdateTextView.setOnClickListener(this);

        // Shows the version passed in by the caller; if that extra was absent, the format receives
        // null.
        mSoftwareVersionTextView.setText(String.format(getResources().getString(R.string.current_software_version), mCurrentSoftwareVersion));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_about_support_url:
                break;
            case R.id.rl_about:
                break;
            case R.id.tv_check_update:
                if (!mFindNewestVersion) {
                    checkUpdate();
                } else {
                    update();
                }
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                // Returns the version values, updated if a poll confirmed an update, so the caller
                // can refresh them; onBackPressed does the same for the back key.
                Intent intent = new Intent();
                intent.putExtra("device_software_version", mCurrentSoftwareVersion);
                intent.putExtra("device_version", mDeviceVersion);
                setResult(Activity.RESULT_OK, intent);
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("device_software_version", mCurrentSoftwareVersion);
        intent.putExtra("device_version", mDeviceVersion);
        setResult(Activity.RESULT_OK, intent);
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Polling that onPause stopped starts again while the update is still in progress.
        if (mUpdateProgressDialog != null && mUpdateProgressDialog.isShowing()) {
            mHandler.sendEmptyMessageDelayed(MSG_CHECK_VERSION, MSG_DELAY);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancels in-flight requests tagged with TAG and drops a queued poll; onResume queues the
        // next one.
        mMsgHelper.cancel(TAG);
        mHandler.removeMessages(MSG_CHECK_VERSION);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops every queued poll so none runs after the activity is gone.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Sends the OTA query tagged with TAG. An OTA result of 0 shows the current version and keeps
     * the button in check mode. Any other result stores the offered version, relabels the button
     * and sets mFindNewestVersion. A nonzero error code or a missing OTA payload leaves the screen
     * unchanged, and a network error only shows a toast.
     */
    public void checkUpdate() {
        Object request = mMsgHelper.getGenerator().getOta(mDeviceId, mDeviceModel, mDeviceVersion);

        mMsgHelper.action(TAG, request, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Object object = mMsgHelper.getResponseData(response, OtaResponse.class);
                if (object != null && object instanceof OtaResponse) {
                    OtaResponse otaResponse = (OtaResponse) object;
                    if (otaResponse.getOta() != null) {
                        if (otaResponse.getError() == 0) {
                            if (otaResponse.getOta().getResult() == 0) {
                                mCheckResultTextView.setText(String.format(getResources().getString(R.string.software_version_result), mCurrentSoftwareVersion));
                            } else {
                                mNewSoftwareVersion = otaResponse.getOta().getVersion_str();
                                mCheckResultTextView.setText(String.format(getResources().getString(R.string.software_version_result), mNewSoftwareVersion));
                                mCheckUpdateTextView.setText(R.string.update_software_version);
                                mFindNewestVersion = true;
                            }
                            mCheckResultTextView.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                ((AppApplication) getApplication()).showToast(getString(R.string.update_failed));
            }
        });
    }

    /**
     * Asks for confirmation first. Any button closes the dialog, but only the OK button calls
     * doUpdate.
     */
    public void update() {
        mUpdateAlertDialog = CDialogHelper.getAlertDialog(this, com.zenlavan.chiyun.R.string.software_version_update_warning_title, com.zenlavan.chiyun.R.string.software_version_update_warning, com.zenlavan.chiyun.R.string.ok, com.zenlavan.chiyun.R.string.cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mUpdateAlertDialog != null) {
                    switch (v.getId()) {
                        case R.id.btn_ok:
                            if (mUpdateAlertDialog != null) {
                                doUpdate();
                            }
                            break;
                    }
                    mUpdateAlertDialog.cancel();
                }
            }
        });
        mUpdateAlertDialog.show();
    }

    /**
     * Tells the server to start an automatic OTA update for the device. Only a parsed response
     * with an OTA payload and error 0 moves on to checkUpdateResult. Any other response, or a
     * network error, shows the failure toast and leaves the button in update mode.
     */
    public void doUpdate() {
        final AppApplication app = (AppApplication) getApplication();

        Object request = mMsgHelper.getGenerator().notifyOTA(mDeviceId, mDeviceModel, OTANotify.ACTION.AUTO);

        mMsgHelper.action(TAG, request, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Object object = mMsgHelper.getResponseData(response, OTANotifyResponse.class);
                if (object != null && object instanceof OTANotifyResponse) {
                    OTANotifyResponse ota_response = (OTANotifyResponse) object;
                    if (ota_response.getOta() != null) {
                        if (ota_response.getError() == 0) {
                            checkUpdateResult();
                            return;
                        }
                    }
                }
                app.showToast(app.getString(R.string.update_failed));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                app.showToast(app.getString(R.string.update_failed));
            }
        });
    }

    /**
     * Opens the progress dialog and schedules the first poll. Example: if the notice is accepted
     * at t = 0, then mStartCheckTime = 60,000 and the first poll runs at 60,000. Later polls every
     * 10,000 ms continue while now − mStartCheckTime < 120,000, that is, until about t = 180,000.
     */
    private void checkUpdateResult() {
        mUpdateProgressDialog = CDialogHelper.getProgressDialog(this, R.string.update_inprogress, 0, R.string.update_inprogress_note, 0, 0, getResources().getDrawable(R.drawable.progress_bar_drawable), null);
        mUpdateProgressDialog.show();

        mStartCheckTime = System.currentTimeMillis() + MSG_DELAY_LONG;
        mHandler.sendEmptyMessageDelayed(MSG_CHECK_VERSION, MSG_DELAY_LONG);
    }

    /**
     * Queries the device's reported software version and compares it with mNewSoftwareVersion, so
     * it relies on checkUpdate having set that field. A match dismisses the progress dialog,
     * adopts the new version and device version, and puts the button back into check mode.
     */
    public void checkIfIsNewestVersion() {
        final AppApplication app = (AppApplication) getApplication();

        Object request = mMsgHelper.getGenerator().getVersion(mMsgHelper.getActiveAccount(), mDeviceId);

        mMsgHelper.action(TAG, mDeviceId, request, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Object object = mMsgHelper.getResponseData(response, VersionResponse.class);
                if (object != null && object instanceof VersionResponse) {
                    VersionResponse versionResponse = (VersionResponse) object;
                    if (versionResponse.getVersion() != null) {
                        if (versionResponse.getError() == 0) {
                            String softwareVersion = versionResponse.getVersion().getSv();
                            if (mNewSoftwareVersion.equals(softwareVersion)) {
                                mUpdateProgressDialog.dismiss();

                                mCurrentSoftwareVersion = mNewSoftwareVersion;
                                mDeviceVersion = versionResponse.getVersion().getVersion();
                                mSoftwareVersionTextView.setText(String.format(getResources().getString(R.string.current_software_version), mCurrentSoftwareVersion));
                                app.showToast(app.getString(R.string.update_success));
                                mCheckUpdateTextView.setText(R.string.check_software_version);
                                mFindNewestVersion = false;
                                return;
                            }
                        }
                    }
                }

                // A mismatched version, an error code or an unparsable reply falls through to
                // here. It is retried like a network error until the window ends, after which the
                // progress dialog closes with a failure toast.
                if ((System.currentTimeMillis() - mStartCheckTime) < CHECK_TIME_OUT) {
                    // No new poll is queued while paused; onResume queues it.
                    if (!isPaused()) {
                        mHandler.sendEmptyMessageDelayed(MSG_CHECK_VERSION, MSG_DELAY);
                    }
                } else {
                    mUpdateProgressDialog.dismiss();
                    app.showToast(app.getString(R.string.update_failed));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                if ((System.currentTimeMillis() - mStartCheckTime) < CHECK_TIME_OUT) {
                    if (!isPaused()) {
                        mHandler.sendEmptyMessageDelayed(MSG_CHECK_VERSION, MSG_DELAY);
                    }
                } else {
                    mUpdateProgressDialog.dismiss();
                    app.showToast(app.getString(R.string.update_failed));
                }
            }
        });
    }

}
