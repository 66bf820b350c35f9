/*
 * Add-device screen with four tabs. The auto-find, AirKiss and AP tabs swap a fragment into
 * ll_add_device_fragment, while the QR tab launches BindScanActivity through zxing's
 * IntentIntegrator. The scan returns in onActivityResult, where BindScanUtils parses it and its
 * onboardingType chooses the route: bind at once through the MsgHelper generator, or open the AP
 * or AirKiss setup steps. A successful bind shows a dialog that leads to SetNickNameActivity with
 * the scanned dsn. On creation the auto-find tab is shown and location and Bluetooth permissions
 * are requested.
 */
package com.zenlavan.chiyun.nest.networksetting.adddevice;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Response;
import com.aylanetworks.aylasdk.AylaDevice;
import com.aylanetworks.aylasdk.error.AylaError;
import com.aylanetworks.aylasdk.error.ErrorListener;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.zenlavan.chiyun.R;
import com.zenlavan.chiyun.base.CMActivity;
import com.zenlavan.chiyun.nest.HelpListActivity;
import com.zenlavan.chiyun.nest.SetNickNameActivity;
import com.zenlavan.chiyun.nest.networksetting.BindScanActivity;
import com.zenlavan.chiyun.nest.networksetting.airkiss.AddDeviceStep1Activity;
import com.zenlavan.chiyun.nest.networksetting.airkiss.NetworkActivity;
import com.zenlavan.chiyun.nest.networksetting.softap.APAddDeviceStep1Activity;
import com.zenlavan.chiyun.net.MsgHelper;
import com.zenlavan.chiyun.util.BindScanUtils;
import com.zenlavan.chiyun.util.CDialogHelper;
import com.zenlavan.chiyun.util.LogUtil;
import com.zenlavan.chiyun.util.permission.RationWatcher;

import java.util.List;

public class AddDeviceActivity extends NetworkActivity {

    /**
     * Name of the tab whose fragment is in the container. It is compared with the three constants
     * so that tapping the active tab does not rebuild its fragment.
     */
    private String mCurrentTab;
    private final String AUTO_FIND = "AUTO_FIND";
    private final String AIR_KISS = "AIR_KISS";
    private final String AP = "AP";

    /**
     * Kept across binds so that a second success while the dialog is up does not stack another
     * dialog.
     */
    private Dialog mBindDeviceSuccessDialog;

    public static void enter(@NonNull CMActivity context) {
        Intent it = new Intent(context, AddDeviceActivity.class);
        context.startActivityRILO(it);
    }

    @Override
    protected void onMyCreate(Bundle savedInstanceState) {
        super.onMyCreate(savedInstanceState);
        setContentView(R.layout.activity_add_device);
        // ButterKnife must bind after setContentView, since the generated binder looks up the tab
        // views in the inflated layout.
        ButterKnife.bind(this);
        initView();

        // Permissions are requested after the first fragment is queued, so the screen appears
        // while the rationale or system prompt is pending.
        requestScanPermissions();
    }

    private void requestScanPermissions() {
        // Any exception from the request is only printed, so a failed request leaves the screen
        // open without the permissions.
        try {
            requestPermission(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.BLUETOOTH);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onToolBarCreated(@NonNull Toolbar toolbar, @Nullable Bundle savedInstanceState) {
        super.onToolBarCreated(toolbar, savedInstanceState);
        setTitle(R.string.title_add_device);
        setMenu(R.menu.help);
        setAppNavigationAsBack(R.drawable.ic_back_default);
    }

    @Override
    protected boolean onMenuItemClick(int itemId) {
        if (itemId == R.id.action_help_list) {
            HelpListActivity.enter(this);
        }
        // The help item is handled here, but every item id still reaches the base class.
        return super.onMenuItemClick(itemId);
    }


    private void initView() {

        mCurrentTab = AUTO_FIND;
        // commitAllowingStateLoss lets this first commit go through even if state was already
        // saved, where commit would throw; the tab handlers use plain commit because they run from
        // user taps.
        getSupportFragmentManager().beginTransaction().replace(R.id.ll_add_device_fragment, new PermissionFragment())
                .commitAllowingStateLoss();
    }


    @OnClick({R.id.ll_tab_auto_find, R.id.ll_tab_air_kiss, R.id.ll_tab_ap_mode, R.id.ll_tab_qr_code})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_tab_auto_find:
                // A tap on the tab already shown returns early and keeps the current fragment and
                // its state.
                if (AUTO_FIND.equals(mCurrentTab)) {
                    return;
                }
                mCurrentTab = AUTO_FIND;
                getSupportFragmentManager().beginTransaction().replace(R.id.ll_add_device_fragment, new PermissionFragment()).commit();
                break;
            case R.id.ll_tab_air_kiss:
                if (AIR_KISS.equals(mCurrentTab)) {
                    return;
                }
                mCurrentTab = AIR_KISS;
                getSupportFragmentManager().beginTransaction().replace(R.id.ll_add_device_fragment, new AirKissFragment()).commit();
                break;
            case R.id.ll_tab_ap_mode:
                if (AP.equals(mCurrentTab)) {
                    return;
                }
                mCurrentTab = AP;
                getSupportFragmentManager().beginTransaction().replace(R.id.ll_add_device_fragment, new APFragment()).commit();
                break;
            case R.id.ll_tab_qr_code:
                // The QR tab leaves mCurrentTab unchanged because it opens another activity
                // instead of replacing the fragment.
                gotoBind();
                break;
            default:
                break;
        }
    }

    private void gotoBind() {
        // Beeps on success and uses BindScanActivity as the capture screen; the result comes back
        // through onActivityResult below.
        IntentIntegrator integrator = new IntentIntegrator(this);
        integrator.setBeepEnabled(true);
        integrator.setCaptureActivity(BindScanActivity.class);
        integrator.initiateScan();
    }

    @Override
    protected void onRequestPermissionRationale(int requestCode, RationWatcher watcher) {
        // Rationale dialog. Cancel drops the pending request from permissionMap and tells the
        // watcher it was refused; resume tells the watcher to go on.
        getDialogHelper().getDialogBuilder().content(R.string.permission_scan_tips).autoDismiss(true)
                .negativeText(R.string.permission_cancel).onNegative((dialog, which) -> {
            if (permissionMap != null) {
                permissionMap.remove(requestCode);
            }
            watcher.onRationCancel();
        }).positiveText(R.string.permission_resume)
                .onPositive((dialog, which) -> watcher.onRationConfirm()).show();
    }

    @Override
    protected void onRequestPermissionGranted(int requestCode, List<String> permissions) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // parseActivityResult returns null for request codes that are not the scan's, and a
        // cancelled scan has null contents; both cases go to super.
        IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (scanResult != null && scanResult.getContents() != null) {
            // A code that parseQRCode cannot read yields null, which shows the device_qr_illegal
            // toast below.
            BindScanUtils.QRResult qrResult = BindScanUtils.parseQRCode(scanResult.getContents());
            if (qrResult != null) {
                LogUtil.d(qrResult.toString());
            }

            if (qrResult == null) {
                Toast.makeText(this,R.string.device_qr_illegal,Toast.LENGTH_LONG).show();
            } else {
                // onboarding type: 0 bind directly, 2 hand AP, 1 and 3 go to the network setup steps
                if (qrResult.onboardingType == BindScanUtils.QRResult.TYPE_QR_BIND) {

                    // Type 0 needs no network setup, so the dsn and setupToken from the code are
                    // used to bind at once.
                    bindDevice(qrResult);
                } else if (qrResult.onboardingType == BindScanUtils.QRResult.TYPE_AP) {
                    APAddDeviceStep1Activity.enter(AddDeviceActivity.this);
                } else if (qrResult.onboardingType == BindScanUtils.QRResult.TYPE_AIRKISS
                        || qrResult.onboardingType == BindScanUtils.QRResult.TYPE_AIRKISS_AP) {
                    AddDeviceStep1Activity.enter(AddDeviceActivity.this);
                }else{
                    // Any other type, for example 4 or -1, gets the same toast as an unreadable
                    // code.
                    Toast.makeText(this,R.string.device_qr_illegal,Toast.LENGTH_LONG).show();
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void bindDevice(BindScanUtils.QRResult qrResult) {
        Drawable progressDrawable = getResources().getDrawable(R.drawable.progress_bar_drawable);
        // The progress dialog covers the whole bind call, and both callbacks dismiss it.
        final Dialog dialog = CDialogHelper.getProgressDialog(this, 0, 0,
                R.string.action_binding, 0, 0, progressDrawable, null);
        dialog.show();

        // The call returns before binding ends; the outcome arrives in exactly one of the two
        // listeners.
        MsgHelper.getInstance().getGenerator().bind(null, qrResult.dsn,
                qrResult.setupToken, false, new Response.Listener<AylaDevice>() {

                    @Override
                    public void onResponse(AylaDevice aylaDevice) {
                        dialog.dismiss();
                        LogUtil.d("绑定设备：" + "onResponse code = " + aylaDevice);
                        // qrResult is captured by the listener, so the success dialog can name the
                        // dsn that was bound.
                        showBindDeviceSuccessDialog(qrResult);

                    }
                }, new ErrorListener() {

                    @Override
                    public void onErrorResponse(AylaError error) {
                        dialog.dismiss();
                        LogUtil.e(error.getMessage());
                        // A failure only shows a short configure_fail toast; the user stays on
                        // this screen and can scan again.
                        Toast.makeText(AddDeviceActivity.this, R.string.configure_fail, Toast.LENGTH_SHORT).show();
                        LogUtil.d("绑定设备：" + " : onErrorResponse code = " + error);
                    }
                });
    }


    private void showBindDeviceSuccessDialog(BindScanUtils.QRResult qrResult) {
        // A new dialog is built when none exists or the last one is hidden, so each build captures
        // the latest qrResult; a dialog already showing is left as it is.
        if (mBindDeviceSuccessDialog == null || !mBindDeviceSuccessDialog.isShowing()) {
            mBindDeviceSuccessDialog = new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.dialog_title_bind_success))
                    .setMessage(getString(R.string.dialog_content_bind_success_message,qrResult.dsn))
                    .setCancelable(false)
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int whichButton) {
                            dialog.dismiss();

                        }
                    })
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int whichButton) {
                            dialog.dismiss();
                            Intent intent = new Intent(AddDeviceActivity.this, SetNickNameActivity.class);
                            // SetNickNameActivity receives set_nickname_type 2 and the scanned dsn
                            // as device_id.
                            intent.putExtra("set_nickname_type", 2);
                            intent.putExtra("device_id", qrResult.dsn);
                            startActivity(intent);
                        }
                    })
                    .create();
        }

        // Shows the dialog only if it is not already visible, which matches the reuse check above.
        if (!mBindDeviceSuccessDialog.isShowing()) {
            mBindDeviceSuccessDialog.show();
        }
    }

}
