/*
 * Displays the current user's email address as a QR code. initViews takes the email from the
 * cached current user, or fetches the user profile when none is cached. setQrcode then renders a
 * square bitmap of 256 density-independent pixels on a background thread and posts it to the
 * ImageView on the UI thread. createQRCodeBitmap is a public static ZXing helper; it returns null
 * for empty content, a negative size or an encoding failure. When the screen is destroyed, the
 * device manager is asked to fetch the device list again.
 */
package com.zenlavan.chiyun.nest;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.Response;
import com.aylanetworks.agilelink.framework.AMAPCore;
import com.aylanetworks.aylasdk.AylaUser;
import com.aylanetworks.aylasdk.error.AylaError;
import com.aylanetworks.aylasdk.error.ErrorListener;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zenlavan.chiyun.R;
import com.zenlavan.chiyun.base.MyBaseActivity;
import com.zenlavan.chiyun.util.LogUtil;

import java.util.Hashtable;

public class MyQRCodeActivity extends MyBaseActivity {

    @Override
    protected void onMyCreate( Bundle savedInstanceState ) {
        super.onMyCreate( savedInstanceState );
        setContentView( R.layout.activity_my_qrcode );
        initViews();
    }

    @Override
    protected void onToolBarCreated( @NonNull Toolbar toolbar, @Nullable Bundle savedInstanceState ) {
        super.onToolBarCreated( toolbar, savedInstanceState );
        setTitle( R.string.menu_qrcode );
        setAppNavigationAsBack( R.drawable.ic_back_default );
    }

    @Override
    protected void onMyDestroy() {
        super.onMyDestroy();

        // The refetch is skipped when no device manager exists.
        if (AMAPCore.sharedInstance().getDeviceManager()!=null)
            AMAPCore.sharedInstance().getDeviceManager().fetchDevices();
    }

    private void initViews() {
        AylaUser user = AMAPCore.sharedInstance().getCurrentUser();

        // With no cached user, the profile is fetched first. If that fetch fails, the error is
        // only logged and the image view stays empty.
        if( user == null ) {
            AMAPCore.sharedInstance().getSessionManager().fetchUserProfile( new Response.Listener<AylaUser>() {
                @Override
                public void onResponse( AylaUser response ) {
                    setQrcode( response.getEmail() );
                }
            }, new ErrorListener() {
                @Override
                public void onErrorResponse( AylaError error ) {
                    LogUtil.e( "fetchUserProfile : " + error.getMessage() );
                }
            } );
        } else {
            setQrcode( user.getEmail() );
        }
    }

    private void setQrcode( final String email ) {
        // Converts 256 dp to pixels, rounding to nearest. At density 3.0 this is 256 * 3 + 0.5 =
        // 768.5, which truncates to 768; at density 1.5 it is 384.5, giving 384. Width and height
        // are always equal.
        final int width = (int) ( 256 * getResources().getDisplayMetrics().density + 0.5f );
        final int height = (int) ( 256 * getResources().getDisplayMetrics().density + 0.5f );

        // Encoding and pixel filling run off the UI thread, and only setImageBitmap is posted
        // back. A null bitmap leaves the view as it was.
        new Thread( new Runnable() {
            @Override
            public void run() {
                final Bitmap qrcodeBitmap = MyQRCodeActivity.createQRCodeBitmap( email, width, height );
                MyQRCodeActivity.this.runOnUiThread( new Runnable() {
                    @Override
                    public void run() {
                        if( qrcodeBitmap != null ) {
                            ( (ImageView) findViewById( R.id.iv_qrcode ) ).setImageBitmap( qrcodeBitmap );
                        }
                    }
                } );
            }
        } ).start();
    }


    @Nullable
    public static Bitmap createQRCodeBitmap( String content, int widthPix, int heightPix ) {
        // Defaults used here: UTF-8 text, the highest ZXing error-correction level "H", a
        // quiet-zone margin of "2" modules, and black modules on white.
        return createQRCodeBitmap( content, widthPix, heightPix, "UTF-8", "H", "2", Color.BLACK, Color.WHITE );
    }

    @Nullable
    public static Bitmap createQRCodeBitmap( String content, int widthPix, int heightPix,
                                             @Nullable String characterSet, @Nullable String errorCorrectionLevel, @Nullable String margin,
                                             @ColorInt int colorBlack, @ColorInt int colorWhite ) {
        // Empty or null content yields no bitmap, which callers must handle.
        if( TextUtils.isEmpty( content ) ) {
            return null;
        }
        // Only negative sizes are rejected here; zero is passed on to the encoder.
        if( widthPix < 0 || heightPix < 0 ) {
            return null;
        }
        try {

            Hashtable<EncodeHintType, String> hst = new Hashtable<>();
            // Null or empty hint values are omitted, so ZXing falls back to its own default for
            // that hint.
            if( !TextUtils.isEmpty( characterSet ) ) {
                hst.put( EncodeHintType.CHARACTER_SET, characterSet );
            }
            if( !TextUtils.isEmpty( errorCorrectionLevel ) ) {
                hst.put( EncodeHintType.ERROR_CORRECTION, errorCorrectionLevel );
            }
            if( !TextUtils.isEmpty( margin ) ) {
                hst.put( EncodeHintType.MARGIN, margin );
            }
            BitMatrix bt = new QRCodeWriter().encode( content, BarcodeFormat.QR_CODE, widthPix, heightPix, hst );
            // Row-major buffer with one ARGB int per pixel, where pixel (x, y) sits at y *
            // widthPix + x. For example, with width 768, pixel (5, 2) is at index 1541.
            int[] pixels = new int[widthPix * heightPix];

            for( int y = 0; y < heightPix; y++ ) {
                for( int x = 0; x < widthPix; x++ ) {
                    // A set bit is a dark module and gets colorBlack; every other pixel gets
                    // colorWhite.
                    if( bt.get( x, y ) ) {
                        pixels[y * widthPix + x] = colorBlack;
                    } else {
                        pixels[y * widthPix + x] = colorWhite;
                    }
                }
            }

            Bitmap b = Bitmap.createBitmap( widthPix, heightPix, Bitmap.Config.ARGB_8888 );
            // The stride is widthPix, which matches the row-major layout of pixels.
            b.setPixels( pixels, 0, widthPix, 0, 0, widthPix, heightPix );
            return b;
        } catch( WriterException e ) {
            e.printStackTrace();
            return null;
        }
    }
}
