/*
 * Shows one device's nickname and DSN, and unbinds it once the user re-enters the account
 * password. onMyCreate runs initData, which resolves the device and helpers, before initViews,
 * which reads the device. The unbind button opens a password dialog that calls unbind() only when
 * the typed password, passed through mCoder, matches the stored value. unbind() chooses between a
 * direct unbind and deleting a received share. Both paths share one success listener, which
 * refreshes devices and finishes with RESULT_OK, and one failure listener, which re-enables the
 * button.
 */
package com.zenlavan.chiyun.nest;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.Response;
import com.aylanetworks.agilelink.framework.AMAPCore;
import com.aylanetworks.aylasdk.AylaAPIRequest;
import com.aylanetworks.aylasdk.AylaShare;
import com.aylanetworks.aylasdk.error.AylaError;
import com.aylanetworks.aylasdk.error.ErrorListener;
import com.zenlavan.chiyun.R;
import com.zenlavan.chiyun.amap.BaseDevice;
import com.zenlavan.chiyun.base.CMActivity;
import com.zenlavan.chiyun.net.MsgHelper;
import com.zenlavan.chiyun.util.AccountPhotoUtils;
import com.zenlavan.chiyun.util.CDialogHelper;
import com.zenlavan.chiyun.util.CMToast;
import com.zenlavan.chiyun.util.LogUtil;
import com.zenlavan.chiyun.util.PreferenceUtil;
import com.zenlavan.chiyun.util.RSACoder;
import com.zenlavan.chiyun.util.Utils;

public class UnBindDeviceActivity extends CMActivity{

    /**
     * Resolved once in initData from the DSN passed as the "device_id" extra; initViews and unbind
     * then use it directly.
     */
    private BaseDevice mDevice;
    /**
     * Set by confirmUnbindDevice; that dialog's click listener reads it to find the password field
     * and to cancel the dialog.
     */
    private Dialog mUnbindAlertDialog;
    private MsgHelper mMsgHelper;
    /**
     * Encodes the typed password into the form stored in preferences, so the two can be compared.
     */
    private RSACoder mCoder;
    /**
     * Disabled while an unbind request is pending and re-enabled by both failure branches, so
     * repeat taps cannot send duplicate requests.
     */
    private TextView mUnbindBtn;

    @Override
    protected void onMyCreate(Bundle savedInstanceState) {
        super.onMyCreate(savedInstanceState);
        setContentView(R.layout.activity_un_bind_device);
        // Must run before initViews, because initViews dereferences mDevice.
        initData();
        initViews();
    }

    @Override
    protected void onToolBarCreated(@NonNull Toolbar toolbar, @Nullable Bundle savedInstanceState) {
        super.onToolBarCreated(toolbar, savedInstanceState);
        setTitle(R.string.unbind_device);
        setAppNavigationAsBack(R.drawable.ic_back_default);
    }

    private void initData(){
        // The extra carries a DSN, which is why it is looked up with getDeviceByDsn.
        String deviceId = getIntent().getStringExtra("device_id");
        mDevice = BaseDevice.getDeviceByDsn(deviceId);
        mMsgHelper = MsgHelper.getInstance();
        mCoder = new RSACoder();
    }

    private void initViews(){
        TextView deviceNameTv = findViewById(R.id.tv_unbind_device_name);
        TextView deviceIdTv = findViewById(R.id.tv_unbind_device_id);
        mUnbindBtn = findViewById(R.id.tv_unbind_device);
        mUnbindBtn.setOnClickListener(v -> showUnbindDialog());

        deviceNameTv.setText(mDevice.getDeviceNick());
        deviceIdTv.setText(mDevice.getDevice().getDsn());
    }

    @Override
    protected void onActivityFinishByBackPress() {
        super.onActivityFinishByBackPress();
        // Reports a cancel to the caller; only the success listener in unbind sets RESULT_OK.
        setResult(Activity.RESULT_CANCELED);
    }

    /**
     * Builds the password dialog; the positive button checks the password and either shows an
     * error toast or starts unbind().
     */
    private void showUnbindDialog(){
        EditText input = getDialogHelper().getDialogBuilder()
                .customView(R.layout.dialog_edit_with_title_content, false)
                .customTitle(R.id.tv_edt_title, R.id.tv_edt_title, 0)
                .customContentId(R.id.tv_edt_content)
                .title(R.string.unbind_device_title)
                .content(R.string.unbind_device_msg)
                .negativeText(R.string.unbind_confirm_cancel)
                .onNegative((dialog, action) -> dialog.dismiss())
                .positiveText(R.string.unbind_confirm_ok)
                .onPositive((dialog, action) -> {
                    EditText editText = dialog.findViewById(R.id.et_input);
                    // The stored preference value is an encoded form, so the input is encoded
                    // below before comparing rather than compared as raw text.
                    String password = new PreferenceUtil(this).readString(getString(R.string.key_password));
                    String confirmPassword = editText.getText().toString();

                    if (!password.equals(mCoder.encryptByPrivateKey(confirmPassword))) {
                        CMToast.toast(this, getString(R.string.unbind_device_pwd_error));
                    } else {
                        unbind();
                    }
                })
                .show()
                .findViewById(R.id.et_input);
        // show() returns the live dialog, so the input field is found and configured only after it
        // is displayed.
        input.setHint(R.string.unbind_device_pwd_hint);
        // Combining the text class with the password variation masks the typed characters.
        input.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
    }

    /**
     * Alternative confirmation dialog built through CDialogHelper; one click listener serves both
     * buttons and tells them apart by view id.
     */
    private void confirmUnbindDevice(){
        mUnbindAlertDialog = CDialogHelper.getAlertDialogWithEdit(this,
                R.string.unbind_device_title,
                R.string.unbind_device_msg,
                R.string.unbind_confirm_ok,
                R.string.unbind_confirm_cancel,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(null != mUnbindAlertDialog){
                            // Only the OK button checks the password; any other button skips
                            // straight to cancelling the dialog.
                            if(view.getId() == R.id.btn_ok){
                                InputMethodManager imm = (InputMethodManager)view.getContext()
                                        .getSystemService(INPUT_METHOD_SERVICE);
                                // Hides the soft keyboard before the check, so it does not stay
                                // open over the toast or the finishing activity.
                                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                                String password = new PreferenceUtil(UnBindDeviceActivity.this).readString(getString(R.string.key_password));
                                EditText editText = mUnbindAlertDialog.findViewById(R.id.et_input);
                                String confirmPassword = editText.getText().toString();
                                // On a mismatch it returns before cancel(), so the dialog stays
                                // open for another try.
                                if(confirmPassword == null || !password.equals(mCoder.encryptByPrivateKey(confirmPassword))){
                                    AppApplication appApplication = (AppApplication)UnBindDeviceActivity.this.getApplication();
                                    appApplication.showToast(getString(R.string.unbind_device_pwd_error));
                                    return;
                                }
                                unbind();
                            }
                            mUnbindAlertDialog.cancel();
                        }
                    }
                });
        EditText input = mUnbindAlertDialog.findViewById(R.id.et_input);
        input.setHint(R.string.unbind_device_pwd_hint);
        input.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        mUnbindAlertDialog.show();
    }


    /**
     * Sends the unbind request for mDevice and reports the result through the two listeners below.
     */
    private void unbind(){
        mUnbindBtn.setEnabled(false);
        // Captured as final so the listeners can use the DSN for logging, cleanup and share
        // matching.
        final String deviceId = mDevice.getDsn();
        AppApplication application = (AppApplication)getApplication();
        // Clears the cropped image and temperature time settings cached under this DSN, sets
        // RESULT_OK, asks the device manager to refetch devices, then finishes.
        final Response.Listener unbindListener = new Response.Listener<AylaAPIRequest.EmptyResponse>() {
            @Override
            public void onResponse(AylaAPIRequest.EmptyResponse emptyResponse) {
                LogUtil.d("unbind device:" + deviceId + " success!");
                AccountPhotoUtils.deleteTempCroppedImageUri(UnBindDeviceActivity.this,deviceId);
                Utils.deleteTemperatureTimeSettingForDeviceId(UnBindDeviceActivity.this, deviceId);
                setResult(Activity.RESULT_OK);
                AMAPCore.sharedInstance().getDeviceManager().fetchDevices();
                finish();
            }
        };

        // Shared by the owner unbind, the share fetch and the share delete, so any of them failing
        // restores the button and shows the failure toast.
        final ErrorListener errorListener = new ErrorListener() {
            @Override
            public void onErrorResponse(AylaError aylaError) {
                LogUtil.d(aylaError.getMessage());
                mUnbindBtn.setEnabled(true);
                application.showToast(getString(R.string.unbind_device_failed));
            }
        };

        // An owner unbinds the device directly; a non-owner holds it through a received share, so
        // the share whose resource id equals the DSN is deleted instead.
        if(mDevice.getDevice().amOwner()){
            mMsgHelper.getGenerator().unbind(deviceId, unbindListener, errorListener);
        }else{
            AMAPCore.sharedInstance().getSessionManager().fetchReceivedShares(new Response.Listener<AylaShare[]>() {
                @Override
                public void onResponse(AylaShare[] aylaShares) {
                    // If no received share matches the DSN, or the list is null, the button is
                    // enabled again and the failure is shown.
                    if(null != aylaShares){
                        for (AylaShare share : aylaShares) {
                            if(deviceId.equals(share.getResourceId())){
                                AMAPCore.sharedInstance().getSessionManager().deleteShare(share.getId(), unbindListener, errorListener);
                                // Returns after the first matching share so the failure fallback
                                // below is skipped; later matches are ignored.
                                return;
                            }
                        }
                    }
                    mUnbindBtn.setEnabled(true);
                    application.showToast(getString(R.string.unbind_device_failed));
                }
            }, errorListener);
        }
    }

}
