/*
 * Binds a typed device ID to the active account and polls the server until the bind has an
 * outcome. The screen has two modes, told apart by whether the ID field is visible. In edit mode
 * the field shows and the button means next. In confirm mode a notice shows and the button means
 * bind. Binding sends one request, shows a cancellable progress dialog and posts mRunnable, which
 * asks for the bind state every TIME_DELAY milliseconds while it stays BINDING. A final state
 * cancels the dialog and shows a result dialog, and pausing or cancelling stops the polling.
 */
package com.zenlavan.chiyun.nest;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.aylanetworks.agilelink.framework.AMAPCore;
import com.google.android.material.snackbar.Snackbar;
import com.zenlavan.chiyun.R;
import com.zenlavan.chiyun.net.MsgHelper;
import com.zenlavan.chiyun.util.CDialogHelper;
import com.zenlavan.chiyun.util.LogUtil;
import com.zenlavan.protocol.model.Bind;
import com.zenlavan.protocol.model.BindState;
import com.zenlavan.protocol.model.BindStateResponse;

public class BindDeviceActivity extends BaseActivity {

    private static final String TAG = "x.y.z.BindDeviceActivity";
    /**
     * The one action button; toggle changes its label between next and bind.
     */
    protected TextView mAction;
    /**
     * ID of the last bind request; it stays null until the first bind, and mRunnable does nothing
     * while it is null.
     */
    protected String mBindId = null;

    private EditText mId;
    private TextView mNotice;

    private Dialog mAlertDialog;
    private ProgressDialog mProgress;

    private MsgHelper mMsgHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_device);
        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.binding_device);
        mId = findViewById(R.id.et_id);
        mNotice = findViewById(R.id.tv_notice);
        mAction = findViewById(R.id.btn_action);
        mMsgHelper = MsgHelper.getInstance();

        mAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String id = mId.getText().toString();
                // In edit mode a non-empty ID only switches to confirm mode; the request is sent
                // on the next click.
                if (isEditId()) {
                    if (!deviceIdEmpty(id)) {
                        toggle(true);
                    }
                } else {
                    // The ID comes from the field, which keeps its text while hidden in confirm
                    // mode.
                    bindDevice(id);
                    showBinding();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Polling that onPause stopped starts again while the progress dialog still shows.
        if (mProgress != null && mProgress.isShowing()) {
            // Polling that onPause stopped starts again while the progress dialog still shows.
            mHandler.post(mRunnable);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removes any scheduled poll and drops requests queued under TAG so no polling runs while
        // the screen is paused.
        mHandler.removeCallbacks(mRunnable);
        mMsgHelper.cancel(TAG);
    }

    @Override
    public void onBackPressed() {
        // In confirm mode, back returns to edit mode instead of leaving the screen.
        if (!isEditId()) {
            toggle(false);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Hides the keyboard first. true hides the ID field and shows the notice with the bind label;
     * false restores the field with the next label.
     */
    private void toggle(boolean isEdit) {
        mId.clearFocus();
        final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mId.getWindowToken(), 0);
        if (isEdit) {
            mId.setVisibility(View.GONE);
            mNotice.setVisibility(View.VISIBLE);
            mAction.setText(R.string.action_bind);
        } else {
            mId.setVisibility(View.VISIBLE);
            mNotice.setVisibility(View.GONE);
            mAction.setText(R.string.action_next);
        }
    }

    protected boolean isEditId() {
        return mId.getVisibility() == View.VISIBLE;
    }

    /**
     * resid is a format string that gets the typed ID. The two-button dialog finishes this screen
     * on either button, and OK also opens SetNickNameActivity to name the bound device. The
     * one-button dialog returns to edit mode on OK only when exit is true.
     */
    private void showResult(int resid, final boolean exit, boolean showTwoButton) {
        if (showTwoButton) {
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ignores the click if no dialog reference is held.
                    if (mAlertDialog == null) {
                        return;
                    }
                    switch (v.getId()) {
                        case R.id.btn_ok:
                            finish();
                            Intent intent = new Intent(BindDeviceActivity.this, SetNickNameActivity.class);
                            intent.putExtra("set_nickname_type", 2);
                            intent.putExtra("device_id", mBindId);
                            startActivity(intent);
                            break;

                        case R.id.btn_cancel:
                            finish();
                            break;

                        default:
                            break;
                    }
                    mAlertDialog.cancel();
                }
            };
            mAlertDialog = CDialogHelper.getAlertDialog(this, getString(resid, mId.getText()
                            .toString()), getString(R.string.bind_success_message),
                    getString(R.string.ok), getString(R.string.cancel), clickListener);
            mAlertDialog.show();
        } else {
            new AlertDialog.Builder(this).setMessage(
                    getString(resid, mId.getText().toString()))
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (exit) {
                                toggle(false);
                            }
                        }
                    }).show();
        }

    }

    private void bindDevice(String id) {
        mBindId = id;
        Object request = mMsgHelper.getGenerator().getBind(mMsgHelper.getActiveAccount(), id);
        // The service binds the device to the account; the bind state then tells the outcome.
        mMsgHelper.action(TAG, request, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // After a successful bind, the device list is refreshed through AMAPCore before
                // the state is polled.
                AMAPCore.sharedInstance().getDeviceManager().fetchDevices();
                mHandler.post(mRunnable);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed bind request still starts polling, because the bind state decides the
                // result.
                mHandler.post(mRunnable);
            }
        });
    }

    /**
     * Created during field initialisation, so it posts to the thread that builds the activity.
     */
    private final Handler mHandler = new Handler();

    protected void onBindSuccess(String id) {
        // Success uses the two-button dialog that offers to name the device.
        showResult(R.string.action_bind_success, true, true);
    }

    protected void onBindedBefore(String id) {
        showResult(R.string.action_bind_already, true, false);
    }

    /**
     * Milliseconds between bind-state polls while the state is BINDING.
     */
    private static final long TIME_DELAY = 3000;


    private void showBinding() {
        ProgressDialog progress = new ProgressDialog(this);
        progress.setMessage(getString(R.string.action_binding));
        progress.setCancelable(true);

        // Dialog.cancel also runs this listener, so the final states in getBindState that cancel
        // the dialog stop polling and queued requests as well.
        progress.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                mHandler.removeCallbacks(mRunnable);
                mMsgHelper.cancel(TAG);
            }
        });

        progress.show();
        mProgress = progress;
    }

    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            // Polling only starts once bindDevice has recorded an ID.
            if (mBindId != null) {
                getBindState(mBindId);
            }
        }
    };

    private static final boolean CHECK_ID = false;

    private boolean deviceIdEmpty(String id) {
        if (TextUtils.isEmpty(id)) {
            mId.requestFocus();
            Snackbar.make(mId, R.string.device_id_empty_error, Snackbar.LENGTH_SHORT).show();
            return true;
        }
        return false;
    }

    /**
     * A reply that does not parse into a BindStateResponse fails at once. With error 0, the status
     * picks the outcome. BINDING schedules another poll; for example, a bind sent at time 0 that
     * keeps replying BINDING is polled again at about 3 s, 6 s and so on. BINDED and SUCCESS count
     * as success, OFFLINE shows its own message, and any other status shows the general failure.
     */
    private void getBindState(String id) {
        Object req = mMsgHelper.getGenerator().getBindState(mMsgHelper.getActiveAccount(), id);

        mMsgHelper.action(TAG, req, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Object result = mMsgHelper.getResponseData(response, BindStateResponse.class);
                if (result == null || !(result instanceof BindStateResponse)) {
                    mProgress.cancel();
                    showResult(R.string.action_bind_failed, false, false);
                    return;
                }

                BindStateResponse bind = (BindStateResponse) result;

                if (bind.getError() == 0 && bind.getBindState() != null) {
                    BindState state = bind.getBindState();
                    if (state != null) {
                        int status = state.getResult();
                        LogUtil.d(String.format(
                                "Bind device %1$s with %2$s,"
                                        + " result %3$d", state.getAccount(),
                                state.getId(), status));
                        // Clears any pending poll so at most one is scheduled before BINDING posts
                        // the next.
                        mHandler.removeCallbacks(mRunnable);
                        switch (status) {
                            case Bind.Status.BINDING:
                                mHandler.removeCallbacks(mRunnable);
                                mHandler.postDelayed(mRunnable, TIME_DELAY);
                                break;

                            case Bind.Status.BINDED:
                            case Bind.Status.SUCCESS:
                                onBindSuccess(id);
                                break;

                            case Bind.Status.OFFLINE:
                                showResult(R.string.action_bind_failed_offline,
                                        false, false);
                                break;

                            default:
                                showResult(R.string.action_bind_failed, false,
                                        false);
                                break;
                        }

                        // Every status except BINDING ends the wait by cancelling the progress
                        // dialog.
                        if (status != Bind.Status.BINDING) {
                            if (mProgress != null) {
                                mProgress.cancel();
                            }
                        }
                    }
                } else {
                    // An error code or a missing bind state also ends the wait as a failure.
                    mProgress.cancel();
                    showResult(R.string.action_bind_failed, false, false);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed state request ends the wait as a failure; it is not retried.
                error.printStackTrace();
                mProgress.cancel();
                showResult(R.string.action_bind_failed, false, false);
            }
        });

    }
}
