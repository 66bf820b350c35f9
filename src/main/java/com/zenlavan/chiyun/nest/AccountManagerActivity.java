/*
 * Shows the signed-in account's photo, name and nickname, and opens screens to change the photo,
 * nickname or password, or to log out. initData reads the active account from MsgHelper, and
 * initViews then fills the views from locally cached data. getNickName then asks the server for
 * the nickname and updates the view and the cache if the value differs. Sub-screens are started
 * for a result, and onActivityResult refreshes the views from what they return. Whether the photo
 * changed becomes the result this screen reports when the user goes back.
 */
package com.zenlavan.chiyun.nest;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.Response;
import com.aylanetworks.agilelink.framework.AMAPCore;
import com.aylanetworks.aylasdk.AylaAPIRequest;
import com.aylanetworks.aylasdk.AylaUser;
import com.aylanetworks.aylasdk.error.AylaError;
import com.aylanetworks.aylasdk.error.ErrorListener;
import com.aylanetworks.aylasdk.util.EmptyListener;
import com.zenlavan.chiyun.R;
import com.zenlavan.chiyun.amap.AmapErrorHandler;
import com.zenlavan.chiyun.base.MyBaseActivity;
import com.zenlavan.chiyun.net.MsgHelper;
import com.zenlavan.chiyun.util.AccountPhotoUtils;
import com.zenlavan.chiyun.util.LogUtil;
import com.zenlavan.chiyun.util.Utils;

import java.io.FileNotFoundException;

public class AccountManagerActivity extends MyBaseActivity implements View.OnClickListener {
    private ImageView mAccountIcon = null;
    private TextView mAccountNameTv = null;
    private TextView mAccountNickNameTv = null;
    private TextView mLogoutTv = null;
    /**
     * Last known nickname, which comes from the local cache, the server or SetNickNameActivity. It
     * is passed to SetNickNameActivity as the starting value and compared with the server value so
     * an unchanged nickname is not saved again.
     */
    private String mAccountNickName;

    private String mAccountName;
    private static final String TAG = "AccountManagerActivity";
    /**
     * Request codes that onActivityResult switches on, so the two values must stay distinct.
     */
    private static final int REQUEST_SET_ICON = 0xa1;
    private static final int REQUEST_SET_NICK_NAME = 0xa3;
    private MsgHelper mMsgHelper;
    /**
     * Set once an icon request returns with a result other than cancelled; handlerBackPressed
     * turns it into RESULT_OK for the caller.
     */
    private boolean mIconChanged = false;

    @Override
    protected void onMyCreate(Bundle savedInstanceState) {
        super.onMyCreate(savedInstanceState);
        setContentView(R.layout.activity_account_manager);
        // initData must run first, because initViews and getNickName both read mAccountName.
        initData();
        initViews();

        // The cached nickname is already shown at this point; the server reply can replace it
        // later.
        getNickName(mAccountName);
    }

    @Override
    protected void onToolBarCreated(@NonNull Toolbar appBar, @Nullable Bundle savedInstanceState) {
        super.onToolBarCreated(appBar, savedInstanceState);
        setTitle(R.string.account_manager);
        setAppNavigationAsBack(R.drawable.ic_back_default);
    }

    private void initData() {
        mMsgHelper = MsgHelper.getInstance();
        mAccountName = mMsgHelper.getActiveAccount();
    }

    private void initViews() {
        mAccountIcon = findViewById(R.id.iv_account_icon);
        mAccountNameTv = findViewById(R.id.tv_account_name);
        mAccountNickNameTv = findViewById(R.id.tv_account_nick_name);
        mLogoutTv = findViewById(R.id.tv_logout);

        updateAccountPhoto();
        mAccountNameTv.setText(mAccountName);
        updateNickName();
    }

    @Override
    protected void onMyPause() {
        super.onMyPause();
        // Drops pending MsgHelper requests queued under this screen's TAG when the screen pauses.
        mMsgHelper.cancel(TAG);
    }

    @Override
    protected boolean handlerBackPressed() {
        // The caller gets RESULT_OK only if the photo changed during this visit, and
        // RESULT_CANCELED otherwise.
        if (!mIconChanged) {
            setResult(Activity.RESULT_CANCELED);
        } else {
            setResult(Activity.RESULT_OK);
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_modify_pwd:
                startActivity(new Intent(AccountManagerActivity.this, ModifyPwdActivity.class));
                break;
            case R.id.rl_account_icon:
                final Intent intent = new Intent(this, AccountIconActivity.class);
                // The account name tells AccountIconActivity whose photo to store, and
                // updateAccountPhoto later reads that photo back from the per-account URI.
                intent.putExtra("set_icon_type", 0);
                intent.putExtra("account_name", mAccountName);
                startActivityForResult(intent, REQUEST_SET_ICON);
                break;
            case R.id.ll_account_nick_name:
                final Intent setNickIntent = new Intent(this,
                        SetNickNameActivity.class);
                setNickIntent.putExtra("nick_name", mAccountNickName);
                setNickIntent.putExtra("set_nickname_type", 0);
                startActivityForResult(setNickIntent, REQUEST_SET_NICK_NAME);
                break;
            case R.id.tv_logout:
                logout(mAccountName);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled sub-screen leaves the photo, the nickname and mIconChanged unchanged.
        if (resultCode == Activity.RESULT_CANCELED) {
            return;
        }
        switch (requestCode) {
            case REQUEST_SET_ICON:
                // AccountIconActivity has written the new image, so it is reloaded from the same
                // per-account URI.
                mIconChanged = true;
                updateAccountPhoto();
                break;
            case REQUEST_SET_NICK_NAME:
                // The nickname is applied only when the result carries the extra, and it is then
                // cached for this account so the next visit shows it before the server replies.
                if (data != null && data.hasExtra("nick_name")) {
                    mAccountNickName = data.getStringExtra("nick_name");
                    mAccountNickNameTv.setText(mAccountNickName);
                    Utils.saveNickNameForAccount(this, mAccountName, mAccountNickName);
                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Builds the cropped-image URI for the current account. A null URI shows the default drawable.
     * If the file cannot be opened, the error is logged and the view keeps whatever image it
     * already had.
     */
    public void updateAccountPhoto() {
        Uri uri = AccountPhotoUtils.generateTempCroppedImageUri(this, mAccountName);
        Bitmap bitmap = null;
        if (uri != null) {
            try {
                bitmap = AccountPhotoUtils.getBitmapFromUri(this, uri);
                mAccountIcon.setImageBitmap(bitmap);
            } catch (FileNotFoundException e) {
                Log.d(TAG, "get photo from uri :" + uri + " failed Exception:" + e);
            }
        } else {
            mAccountIcon.setImageResource(R.drawable.ic_navigation_drawer);
        }

    }

    private void updateNickName() {
        // Reads the nickname cached for this account, which may be null or empty when none was
        // saved.
        mAccountNickName = Utils.getNickNameForAccount(this, mAccountName);
        if (mAccountNickName != null && mAccountNickName.length() > 0) {
            mAccountNickNameTv.setText(mAccountNickName);
        } else {
            mAccountNameTv.setText(mAccountName);
        }
    }

    /**
     * Disables the logout button and shows progress until the server answers. Success and error
     * run the same steps, so a failed server logout still ends the local session. Those steps set
     * the login status to STATUS_KEEP_CLEAR, shut down the AMAPCore session, open LoginActivity
     * and finish every activity the application tracks.
     */
    private void logout(String account) {
        mLogoutTv.setEnabled(false);
        getDialogHelper().showProgress();

        mMsgHelper.getGenerator().logout(new Response.Listener<AylaAPIRequest.EmptyResponse>() {
            @Override
            public void onResponse(AylaAPIRequest.EmptyResponse response) {
                getDialogHelper().hideProgress();
                AppApplication app = (AppApplication) getApplication();
                app.setLoginStaus(AppApplication.LOGIN_STATUS.STATUS_KEEP_CLEAR);
                // One EmptyListener serves as both the success and the error listener, because the
                // outcome of the shutdown is not used.
                EmptyListener<AylaAPIRequest.EmptyResponse> shutdownListener = new EmptyListener<>();
                AMAPCore.sharedInstance().getSessionManager().shutDown(shutdownListener, shutdownListener);
                Intent intent = new Intent(AccountManagerActivity.this, LoginActivity.class);
                startActivity(intent);
                app.finishAllActivity();
            }
        }, new ErrorListener() {

            @Override
            public void onErrorResponse(AylaError error) {
                getDialogHelper().hideProgress();
                AppApplication app = (AppApplication) getApplication();
                app.setLoginStaus(AppApplication.LOGIN_STATUS.STATUS_KEEP_CLEAR);
                EmptyListener<AylaAPIRequest.EmptyResponse> shutdownListener = new EmptyListener<>();
                AMAPCore.sharedInstance().getSessionManager().shutDown(shutdownListener, shutdownListener);
                Intent intent = new Intent(AccountManagerActivity.this, LoginActivity.class);
                startActivity(intent);
                app.finishAllActivity();
            }
        });
    }


    /**
     * Fetches the account's user record; the nickname is kept in its last-name field. An empty
     * value shows the hint text and leaves the cache alone. A value different from the current one
     * updates the view and the cache, and an equal value changes nothing. On error, the message is
     * logged and an account error toast is shown with a generic fallback text.
     */
    private void getNickName(final String account) {
        mMsgHelper.getGenerator().getNickname(account, new Response.Listener<AylaUser>() {
            @Override
            public void onResponse(AylaUser aylaUser) {
                String newNickName = aylaUser.getLastname();
                if (newNickName == null || "".equals(newNickName)) {
                    mAccountNickNameTv.setText(R.string.hint_account_nick_name);
                } else {
                    if (!newNickName.equals(mAccountNickName)) {
                        mAccountNickName = newNickName;
                        mAccountNickNameTv.setText(mAccountNickName);
                        Utils.saveNickNameForAccount(AccountManagerActivity.this, mAccountName, mAccountNickName);

                    }
                }
            }

        }, new ErrorListener() {
            @Override
            public void onErrorResponse(AylaError aylaError) {
                LogUtil.d(aylaError.getMessage());

                AmapErrorHandler.toastAccountError(aylaError, getString(R.string.unknow_error));
            }
        });
    }
}
