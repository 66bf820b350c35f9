/*
 * Runs a barcode scanner screen built on the ZXing embedded CaptureManager, which wraps the
 * layout's DecoratedBarcodeView. At create it is configured from the launching intent and saved
 * state and starts decoding. Lifecycle events, saved state and permission results are all
 * forwarded to it, and the torch is switched off whenever the screen pauses.
 */
package com.zenlavan.chiyun.nest;

import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ImageButton;

import androidx.annotation.NonNull;

import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.zenlavan.chiyun.R;
import com.zenlavan.chiyun.base.MyBaseActivity;

public class ScanActivity extends MyBaseActivity {

    private CaptureManager capture;
    private DecoratedBarcodeView barcodeScannerView;
    private ImageButton buttonLed;
    private boolean bTorch = false;

    @Override
    protected void onMyCreate(Bundle savedInstanceState) {
        super.onMyCreate(savedInstanceState);
        barcodeScannerView = initializeContent();
        // capture is created here because the resume, pause, destroy, save-state and permission
        // callbacks all dereference it.
        capture = new CaptureManager(this, barcodeScannerView);
        capture.initializeFromIntent(getIntent(), savedInstanceState);
        capture.decode();
    }

    /**
     * Protected so a subclass can supply another layout; whatever it returns must be the scanner
     * view that CaptureManager drives.
     */
    protected DecoratedBarcodeView initializeContent() {
        setContentView(R.layout.activity_scan);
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
        capture.onPause();
        // Switching the torch off here means the light does not stay on after the screen leaves
        // the foreground.
        barcodeScannerView.setTorchOff();
    }

    @Override
    protected void onMyDestroy() {
        super.onMyDestroy();
        capture.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle inState) {
        super.onSaveInstanceState(inState);
        capture.onSaveInstanceState(inState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        capture.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The scanner view gets the first chance at each key press, and the activity's default
        // handling runs only if the scanner view does not consume it.
        return barcodeScannerView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    protected boolean handlerBackPressed() {
        // Returns false without calling the base class's back handling, and turns the torch off
        // only when bTorch is set.
        if (bTorch)
            barcodeScannerView.setTorchOff();
        return false;
    }


}
