/*
 * Hosts the zxing-embedded barcode scanner used to scan a device QR code. The layout's
 * DecoratedBarcodeView is handed to a CaptureManager, which reads scan options from the launching
 * intent and starts decoding. Each lifecycle, state-saving and permission callback is forwarded to
 * that manager, so the camera follows the activity's lifecycle. The launcher reads the scan in its
 * onActivityResult.
 */
package com.zenlavan.chiyun.nest.networksetting;

import android.os.Bundle;
import android.view.KeyEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.zenlavan.chiyun.R;
import com.zenlavan.chiyun.base.MyBaseActivity;

public class BindScanActivity extends MyBaseActivity {

    private CaptureManager capture;
    private DecoratedBarcodeView barcodeScannerView;
    private boolean bTorch = false;

    @Override
    protected void onMyCreate(Bundle savedInstanceState) {
        super.onMyCreate(savedInstanceState);
        // The content must be set and the scanner view found before the CaptureManager is built,
        // because the manager is constructed around that view.
        barcodeScannerView = initializeContent();

        capture = new CaptureManager(this, barcodeScannerView);
        // Takes the options the launcher put in the intent, such as the beep set by
        // AddDeviceActivity, and restores any saved scanner state before decoding starts.
        capture.initializeFromIntent(getIntent(),savedInstanceState);
        capture.decode();
    }

    @Override
    protected void onToolBarCreated(@NonNull Toolbar toolbar, @Nullable Bundle savedInstanceState) {
        super.onToolBarCreated(toolbar, savedInstanceState);
        setTitle(R.string.title_scan_qr_code);
        setAppNavigationAsBack(R.drawable.ic_back_default);
    }

    protected DecoratedBarcodeView initializeContent() {
        setContentView(R.layout.activity_bind_scan);
        return findViewById(R.id.dbv);
    }

    @Override
    protected void onMyResume() {
        super.onMyResume();
        capture.onResume();
    }

    @Override
    protected void onMyPause() {
        super.onMyPause();
        // Switching the torch off on pause keeps the light from staying on while the screen is
        // hidden or being left.
        capture.onPause();
        barcodeScannerView.setTorchOff();
    }

    @Override
    protected void onMyDestroy() {
        super.onMyDestroy();
        capture.onDestroy();
    }

    /**
     * Call directly from Activity
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets the manager save its own state into the same bundle, which initializeFromIntent
        // reads back on recreation.
        capture.onSaveInstanceState(outState);
    }

    /**
     * Call directly from Activity
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // The permission result goes only to the manager, which needs it to open the camera, and
        // is not passed to the base class.
        capture.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean onKeyDown(int keyCode,KeyEvent event) {
        // The scanner view gets the first chance at each key; keys it does not consume fall
        // through to the normal activity handling.
        return barcodeScannerView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    protected boolean handlerBackPressed() {
        if(bTorch) {
            barcodeScannerView.setTorchOff();
        }
        return false;
    }
}
