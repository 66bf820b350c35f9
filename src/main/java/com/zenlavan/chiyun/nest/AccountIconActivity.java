/*
 * Lets the user pick a picture through the system content chooser, cuts the largest centred square
 * from it, scales that to 360 by 360 and writes it as PNG to the file whose URI AccountPhotoUtils
 * derives from the key. The same URI is read at start to show the current photo. After a save, the
 * key's entry is removed from DeviceBitmapCache and RESULT_OK is returned.
 */
package com.zenlavan.chiyun.nest;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.zenlavan.chiyun.R;
import com.zenlavan.chiyun.base.CMActivity;
import com.zenlavan.chiyun.util.AccountPhotoUtils;
import com.zenlavan.chiyun.util.DeviceBitmapCache;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Sets the photo of the account ("set_icon_type" 0, "account_name") or of a device (1 from the
 * device screen, 2 right after naming a new device; "device_id"): a picked picture is cropped to a
 * centred square and stored where AccountPhotoUtils reads it.
 */
public class AccountIconActivity extends CMActivity {
    private static final int REQUEST_PICK = 0xc1;
    private static final int ICON_SIZE = 360;

    private String mKey;
    private int mType;
    private ImageView mIconIv;

    @Override
    protected void onMyCreate(Bundle savedInstanceState) {
        super.onMyCreate(savedInstanceState);
        setContentView(R.layout.activity_account_icon);
        mType = getIntent().getIntExtra("set_icon_type", 0);
        // Type 0 reads account_name; any other type, not only 1 or 2, reads device_id.
        mKey = getIntent().getStringExtra(mType == 0 ? "account_name" : "device_id");
        mIconIv = findViewById(R.id.iv_icon_select);
        showPhoto();
        findViewById(R.id.btn_pick_photo).setOnClickListener(v -> {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
            pick.setType("image/*");
            startActivityForResult(pick, REQUEST_PICK);
        });
    }

    @Override
    protected void onToolBarCreated(@NonNull Toolbar toolbar, @Nullable Bundle savedInstanceState) {
        super.onToolBarCreated(toolbar, savedInstanceState);
        setTitle(R.string.set_photo);
        setAppNavigationAsBack(R.drawable.ic_back_default);
    }

    private void showPhoto() {
        try {
            mIconIv.setImageBitmap(AccountPhotoUtils.getBitmapFromUri(this, AccountPhotoUtils.generateTempCroppedImageUri(this, mKey)));
        } catch (FileNotFoundException e) {
            // A missing file means no photo has been set yet, so the default icon for the account
            // or the device is shown instead.
            mIconIv.setImageResource(mType == 0 ? R.drawable.ic_navigation_drawer : R.drawable.ic_device_default);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, a different request or a result without a URI leaves the current photo
        // as it is.
        if (requestCode != REQUEST_PICK || resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        Uri target = AccountPhotoUtils.generateTempCroppedImageUri(this, mKey);
        try {
            Bitmap picked = AccountPhotoUtils.getBitmapFromUri(this, data.getData());
            if (picked == null) {
                throw new IOException("not a picture: " + data.getData());
            }
            int side = Math.min(picked.getWidth(), picked.getHeight());
            // Example: a 400 by 300 picture gives side 300, left offset (400-300)/2 = 50 and top
            // offset 0, which cuts out the middle 300 by 300.
            Bitmap square = Bitmap.createBitmap(picked, (picked.getWidth() - side) / 2, (picked.getHeight() - side) / 2, side, side);
            try (FileOutputStream out = new FileOutputStream(target.getPath())) {
                // Scaling happens after cropping, so the picture keeps its proportions; PNG is
                // lossless and ignores the quality value of 100.
                Bitmap.createScaledBitmap(square, ICON_SIZE, ICON_SIZE, true).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        } catch (IOException e) {
            Toast.makeText(this, R.string.set_photo_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        DeviceBitmapCache.getInstance(this).remove(mKey);
        setResult(Activity.RESULT_OK);
        finish();
    }
}
