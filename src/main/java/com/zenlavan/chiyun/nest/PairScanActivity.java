/*
 * Gets a device code either by scanning it with the camera or by typing it into a dialog. A
 * CaptureManager owns the scan: it is built on the view returned by initializeContent, configured
 * from the launching intent and started with decode. Every lifecycle, save-state and permission
 * callback is forwarded to it. A typed code that is 15 characters long and starts with "AC" is
 * returned to the caller as the "SCAN_RESULT" extra with RESULT_OK. Leaving through the home
 * button or pausing turns the torch off.
 */
package com.zenlavan.chiyun.nest;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.zenlavan.chiyun.R;

public class PairScanActivity extends BaseActivity
{
    private CaptureManager capture;
    private DecoratedBarcodeView barcodeScannerView;
    private boolean bTorch = false;
    /**
     * Kept so the positive button can find the input field and so onDestroy can dismiss a dialog
     * that is still showing.
     */
    private AlertDialog mDialog;

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        // The order matters: the layout must be set before the scanner view exists, and the
        // manager must read the intent and saved state before decode starts scanning.
        barcodeScannerView = initializeContent();
        capture = new CaptureManager( this, barcodeScannerView );
        capture.initializeFromIntent( getIntent(), savedInstanceState );
        capture.decode();
        TextView textView = findViewById( R.id.others );
        textView.setText( R.string.device_pair_input );
        // This text view opens the manual-entry dialog instead of scanning.
        textView.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                inputDsn();
            }
        } );
    }

    private void inputDsn()
    {
        // The negative button has no listener, so it only closes the dialog. Each call builds and
        // shows a new dialog and replaces mDialog.
        mDialog = new AlertDialog.Builder( this ).setTitle( R.string.device_pair_title )
                                                 .setView( R.layout.layout_edit )
                                                 .setNegativeButton(
                                                     R.string.device_power_setting_confirm_cancel,
                                                     null )
                                                 .setPositiveButton(
                                                     R.string.device_power_setting_confirm_ok,
                                                     new DialogInterface.OnClickListener()
                                                     {
                                                         @Override
                                                         public void onClick(
                                                             DialogInterface dialog,
                                                             int which )
                                                         {
                                                             // The field is looked up at click time inside the
                                                             // shown dialog, because it is inflated from
                                                             // layout_edit.
                                                             EditText edt = mDialog.findViewById(
                                                                 R.id.et_input );
                                                             // Hides the soft keyboard before the result is
                                                             // returned or the toast is shown.
                                                             InputMethodManager imm = (InputMethodManager) edt.getContext()
                                                                                                              .getSystemService(
                                                                                                                  INPUT_METHOD_SERVICE );
                                                             imm.hideSoftInputFromWindow(
                                                                 edt.getWindowToken(), 0 );
                                                             String code = edt.getText().toString();

                                                             // Only the length and the prefix are checked, and
                                                             // the prefix check is case-sensitive. Example: "AC"
                                                             // followed by 13 characters is accepted, while
                                                             // "AC123" or a lowercase "ac..." shows
                                                             // device_dsn_error and leaves the scanner running.
                                                             if( ( code.length() == 15 ) && code
                                                                 .startsWith( "AC" ) )
                                                             {
                                                                 Intent intent = new Intent();
                                                                 intent.putExtra("SCAN_RESULT", code);
                                                                 setResult(RESULT_OK, intent);
                                                                 finish();
                                                             }
                                                             else
                                                             {
                                                                 Toast.makeText( PairScanActivity.this, R.string.device_dsn_error, Toast.LENGTH_SHORT ).show();
                                                             }
                                                         }
                                                     } )

                                                 .show();

        // The lookup happens after show(), because the dialog's views are inflated only when it is
        // shown.
        EditText edt = mDialog.findViewById( R.id.et_input );
        edt.setHint( R.string.device_pair_input_tips );
        // Requests an all-caps keyboard, which matches the uppercase "AC" prefix the check
        // expects.
        edt.setInputType( InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS );
        TextView txt = mDialog.findViewById( R.id.tv_edt_tips );
        txt.setText( getString( R.string.device_pair_input_tips ) + ":" );
    }

    /**
     * Must set a layout containing the DecoratedBarcodeView with id dbv and return that view;
     * onCreate hands it to CaptureManager.
     */
    protected DecoratedBarcodeView initializeContent()
    {
        setContentView( R.layout.activity_bind_scan );
        return findViewById( R.id.dbv );
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        capture.onResume();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        capture.onPause();
        // The torch is switched off whenever the screen leaves the foreground.
        barcodeScannerView.setTorchOff();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        capture.onDestroy();
        // A dialog still on screen is dismissed so it does not outlive the activity's window.
        if( mDialog != null && mDialog.isShowing() )
        {
            mDialog.dismiss();
        }
    }

    @Override
    protected void onSaveInstanceState( Bundle outState )
    {
        super.onSaveInstanceState( outState );
        capture.onSaveInstanceState( outState );
    }

    @Override
    public void onRequestPermissionsResult(
        int requestCode,
        @NonNull String[] permissions,
        @NonNull int[] grantResults )
    {
        // Permission results go only to CaptureManager; super is not called.
        capture.onRequestPermissionsResult( requestCode, permissions, grantResults );
    }

    @Override
    public boolean onKeyDown( int keyCode, KeyEvent event )
    {
        // The scanner view gets first chance at every key, and unhandled keys fall through to the
        // default handling.
        return barcodeScannerView.onKeyDown( keyCode, event ) || super.onKeyDown( keyCode, event );
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item )
    {
        switch( item.getItemId() )
        {
            case android.R.id.home: {
                // Turns the torch off before finishing, but only when bTorch is set.
                if( bTorch )
                {
                    barcodeScannerView.setTorchOff();
                }
                finish();
                return true;
            }
        }
        return super.onOptionsItemSelected( item );
    }
}
