/*
 * Edits a nickname in one of three modes, chosen by the "set_nickname_type" extra. Mode 0 renames
 * the account through the MsgHelper request generator. Mode 1 renames a device and returns the new
 * name to the caller. Mode 2 renames a device and then opens AccountIconActivity as the next step
 * of a setup flow. initData reads the extras before initViews uses them. A text watcher enables
 * the confirm button only for valid input, and confirm hands off to setNickName. When the screen
 * pauses, requests queued under TAG are cancelled.
 */
package com.zenlavan.chiyun.nest;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.Response;
import com.aylanetworks.aylasdk.AylaUser;
import com.aylanetworks.aylasdk.error.AylaError;
import com.aylanetworks.aylasdk.error.ErrorListener;
import com.zenlavan.chiyun.R;
import com.zenlavan.chiyun.amap.AmapErrorHandler;
import com.zenlavan.chiyun.amap.BaseDevice;
import com.zenlavan.chiyun.amap.ResultListener;
import com.zenlavan.chiyun.base.CMActivity;
import com.zenlavan.chiyun.net.MsgHelper;
import com.zenlavan.chiyun.util.LogUtil;
import com.zenlavan.chiyun.util.RSACoder;
import com.zenlavan.chiyun.util.Utils;

public class SetNickNameActivity extends CMActivity {

    private static final String TAG = "SetNickNameActivity";
    private TextView mOldNameEt;
    private EditText mNewNameEt;
    private ImageView mNewNameStatusIv;
    private TextView mConfirmTv;
    private String mAccountName;
    private String mAccountNickName;
    private MsgHelper mMsgHelper;
    private RSACoder mCoder;

    /**
     * mModel is looked up by DSN from the "device_id" extra, only for modes 1 and 2, and stays
     * null otherwise.
     */
    BaseDevice mModel;
    /**
     * 0 means the account nickname, 1 a device nickname returned to the caller, and 2 a device
     * nickname inside the setup flow.
     */
    int mSetType = 0;
    String mDeviceId = null;

    @Override
    protected void onMyCreate(Bundle savedInstanceState) {
        super.onMyCreate(savedInstanceState);
        setContentView(R.layout.activity_set_nick_name);
        initData();
        initViews();
    }


    @Override
    protected void onToolBarCreated(@NonNull Toolbar toolbar, @Nullable Bundle savedInstanceState) {
        super.onToolBarCreated(toolbar, savedInstanceState);
        setAppNavigationAsBack(R.drawable.ic_back_default);
        // The title comes from mSetType, so it reflects the mode only once initData has read the
        // extra.
        if (mSetType == 2) {
            setTitle(R.string.set_nick_name);
        } else if (mSetType == 1){
            setTitle(R.string.device_nick_name_set);
        } else {
            setTitle(R.string.account_nick_name);
        }
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra("set_nickname_type")) {
                mSetType = intent.getIntExtra("set_nickname_type", 0);
                // The device is loaded only for a non-zero mode and only when a device_id is
                // supplied.
                if (mSetType != 0 && intent.hasExtra("device_id")) {
                    mDeviceId = intent.getStringExtra("device_id");
                    mModel = BaseDevice.getDeviceByDsn(mDeviceId);
                }
            }

            if (intent.hasExtra("nick_name")) {
                mAccountNickName = intent.getStringExtra("nick_name");
            }
        }
        mMsgHelper = MsgHelper.getInstance();
        mCoder = new RSACoder();
        // The active account name is passed to setNickName but is used only by the account-mode
        // request.
        mAccountName = mMsgHelper.getActiveAccount();

    }

    private void initViews() {
        mOldNameEt = findViewById(R.id.tv_account_old_name);
        mNewNameEt = findViewById(R.id.et_account_new_name);
        mNewNameStatusIv = findViewById(R.id.iv_account_new_name_status);
        mConfirmTv = findViewById(R.id.tv_confirm_name);
        // Starts disabled; only the text watcher below enables it, once the input passes
        // validation.
        mConfirmTv.setEnabled(false);

        TextView oldNameDesTv = findViewById(R.id.tv_account_old_name_des);
        TextView newNameDesTv = findViewById(R.id.tv_account_new_name_des);

        if (mSetType == 2 || mSetType == 1) {
            oldNameDesTv.setText(R.string.old_device_nick_name);
            newNameDesTv.setText(R.string.new_device_nick_name);
            mNewNameEt.setHint(R.string.hint_new_device_nick_name);
        } else {
            oldNameDesTv.setText(R.string.old_nick_name);
            newNameDesTv.setText(R.string.new_nick_name);
            mNewNameEt.setHint(R.string.hint_new_nick_name);
        }



        // The old name is shown only when a non-empty "nick_name" extra was given.
        if (mAccountNickName != null && !mAccountNickName.equals("")) {
            mOldNameEt.setText(mAccountNickName);
        }

        // For both device modes this replaces the device hint set just above.
        if (mSetType != 0) {
            mNewNameEt.setHint(R.string.nick_name_hit);
        }

        // In mode 2 a successful save moves on to the icon screen rather than closing, so the
        // button reads "next".
        if (mSetType == 2) {
            mConfirmTv.setText(R.string.next);
        }

        mNewNameEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String name = editable.toString();
                mNewNameStatusIv.setVisibility(View.VISIBLE);
                // Requires more than one character after trimming and at most 64 raw characters.
                // For example, "a" and " a " are rejected, " ab " passes because its trimmed form
                // is "ab" (2 characters), and a 65-character name is rejected. The status icon
                // becomes visible on the first edit.
                if (name.trim().length() > 1 && name.length() <= 64) {
                    mNewNameStatusIv.setImageResource(R.drawable.et_right);
                    mConfirmTv.setEnabled(true);
                } else {
                    mNewNameStatusIv.setImageResource(R.drawable.et_wrong);
                    mConfirmTv.setEnabled(false);
                }
            }
        });

        mConfirmTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0); //强制隐藏键盘

                String newName = mNewNameEt.getText().toString();
                // Re-checks only emptiness and the 64-character cap; the two-character rule holds
                // because the button stays disabled until the watcher accepts the text.
                if (newName == null || "".equals(newName) || newName.length() > 64) {
                    mNewNameStatusIv.setVisibility(View.VISIBLE);
                    mNewNameStatusIv.setImageResource(R.drawable.et_wrong);
                } else {
                    setNickName(mAccountName, newName);
                }
            }
        });

        mNewNameEt.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Toggles the soft keyboard with no show flags; when it is hidden this brings it up, so
        // the focused field can be typed into at once.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

    }

    @Override
    protected void onMyPause() {
        super.onMyPause();
        // Cancels any MsgHelper requests queued under this screen's TAG when the screen leaves the
        // foreground.
        mMsgHelper.cancel(TAG);
    }

    @Override
    protected boolean handlerBackPressed() {
        // Back always reports RESULT_CANCELED, whether or not a rename already succeeded on the
        // server.
        setResult(RESULT_CANCELED);
        return super.handlerBackPressed();
    }

    private void setNickName(final String account, final String nickName) {
        final AppApplication application = (AppApplication)getApplication();
        // A progress dialog is shown before each request, and every callback branch hides it
        // first.
        getDialogHelper().showProgress();
        if (mSetType == 1) {
            // Mode 1 on success returns the new name as the "nick_name" extra with RESULT_OK and
            // closes; on failure it only toasts and stays open for another try.
            mModel.setDeviceNick(nickName, new ResultListener() {
                @Override
                public void onResult(boolean isSuccess) {
                    getDialogHelper().hideProgress();
                    if (isSuccess) {
                        application.showToast(application.getString(R.string.modify_nick_name_success));
                        Intent data = new Intent();
                        data.putExtra("nick_name", nickName);
                        setResult(RESULT_OK, data);
                        finish();
                    } else {
                        application.showToast(application.getString(R.string.modify_nick_name_failed));
                    }
                }
            });
        } else if (mSetType == 2) {
            // Mode 2 sets no result on success; it opens AccountIconActivity with set_icon_type 2
            // and the same device id, then finishes.
            mModel.setDeviceNick(nickName, new ResultListener() {
                @Override
                public void onResult(boolean isSuccess) {
                    getDialogHelper().hideProgress();
                    if (isSuccess) {
                        Intent intent = new Intent(SetNickNameActivity.this, AccountIconActivity.class);
                        intent.putExtra("set_icon_type", 2);
                        intent.putExtra("device_id", mDeviceId);
                        startActivityRILO(intent);
                        finish();
                    } else {
                        application.showToast(application.getString(R.string.modify_nick_name_failed));
                    }
                }
            });
        } else {
            // Account mode stores the name locally through Utils.saveNickNameForAccount and
            // returns it as "nick_name". The name is read again from the field at response time
            // rather than taken from the nickName argument.
            mMsgHelper.getGenerator().setNickname(account, nickName, new Response.Listener<AylaUser>() {
                @Override
                public void onResponse(AylaUser aylaUser) {
                    getDialogHelper().hideProgress();
                    application.showToast(application.getString(R.string.modify_nick_name_success));
                    String userNickName = mNewNameEt.getText().toString();
                    Utils.saveNickNameForAccount(SetNickNameActivity.this, account, userNickName);
                    Intent data = new Intent();
                    data.putExtra("nick_name", userNickName);
                    setResult(RESULT_OK, data);
                    finish();
                }
            }, new ErrorListener() {
                @Override
                public void onErrorResponse(AylaError aylaError) {
                    // On failure the screen stays open, and AmapErrorHandler picks the toast,
                    // falling back to the "unknown" failure string.
                    getDialogHelper().hideProgress();
                    LogUtil.e(aylaError.getMessage());
                    AmapErrorHandler.toastAccountError(aylaError,
                            getString(R.string.modify_nick_name_failed_unknow));
                }
            });
        }

    }
}
