/*
 * Runs the sign-in screen. It checks the typed account and password, opens a cloud session through
 * AMAPCore, saves the credentials and moves on to MainActivity. onMyCreate wires the views and
 * listeners. onPostResume reads the application-wide login status to finish, clear the form or
 * replay a saved login. The login button runs the empty, length and format checks before login;
 * validateAccount sets isEmail, which login then reads to pick a username provider or a
 * phone-service SSO step, and both paths share one success listener.
 */
package com.zenlavan.chiyun.nest;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.aylanetworks.agilelink.framework.AMAPCore;
import com.aylanetworks.aylasdk.AylaAPIRequest;
import com.aylanetworks.aylasdk.AylaUser;
import com.aylanetworks.aylasdk.auth.AylaAuthorization;
import com.aylanetworks.aylasdk.auth.CachedAuthProvider;
import com.aylanetworks.aylasdk.auth.UsernameAuthProvider;
import com.aylanetworks.aylasdk.error.AuthError;
import com.aylanetworks.aylasdk.error.AylaError;
import com.aylanetworks.aylasdk.error.ErrorListener;
import com.google.android.material.textfield.TextInputLayout;
import com.zenlavan.chiyun.R;
import com.zenlavan.chiyun.amap.AmapErrorHandler;
import com.zenlavan.chiyun.base.MyBaseActivity;
import com.zenlavan.chiyun.net.MsgGeneratorAmapImpl;
import com.zenlavan.chiyun.net.MsgHelper;
import com.zenlavan.chiyun.util.LogUtil;
import com.zenlavan.chiyun.util.PreferenceUtil;
import com.zenlavan.chiyun.util.RSACoder;
import com.zenlavan.chiyun.util.Utils;
import com.dravitra.phoneservice.PhoneServiceAuthProvider;

import java.util.Date;
import java.util.Locale;

public class LoginActivity extends MyBaseActivity {
    /**
     * Typed credentials. The account box is pre-filled from the saved account preference in
     * onMyCreate, and from an account_name extra in onPostResume.
     */
    private EditText
         mAccount, mPassword;

    private TextView mSign, mForget,mPrivacyTv;

    private CheckBox mPrivacyCb;
    private RelativeLayout mPrivacyLy;

    private TextInputLayout
        mAccountWrapper;


    private TextView mLogin;
    private ImageView mProductIcon;
    private Spinner mCountrySpn;

    /**
     * isEmail is written by validateAccount and chooses the auth path in login. visible tracks
     * whether the eye toggle currently shows the password as plain text.
     */
    private boolean isEmail,visible;
    public static final String LOGIN_AUTO = "login_auto";
    /**
     * Read from the LOGIN_AUTO extra. It is only acted on when onPostResume sees STATUS_NONE, and
     * it is cleared there so the automatic click fires at most once.
     */
    private boolean mAutoLogin;
    /**
     * Encrypts the password before it is stored after a successful login, and decrypts the stored
     * value again for auto-login.
     */
    private RSACoder mCoder;
    private PreferenceUtil mPreference;
    private ImageView mVisibleIv;
    /**
     * Set when the sign-up or reset screen is opened, so that onMyResume rebuilds the country
     * spinner once on return.
     */
    private boolean mNeedRefreshCountry;
    /**
     * True when the default locale's country equals China's country code. The privacy box is then
     * shown and must be ticked before a login can start.
     */
    private boolean isChina;

    @Override
    protected void onMyCreate(Bundle savedInstanceState) {
        super.onMyCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mProductIcon = findViewById(R.id.iv_login_icon);
        mAccount = findViewById(R.id.et_account);
        mPassword = findViewById(R.id.et_password);
        mLogin =  findViewById(R.id.btn_login);
        mSign =  findViewById(R.id.tv_sign);
        mForget = findViewById(R.id.tv_forget);
        mCountrySpn = findViewById(R.id.spn_country);
        mVisibleIv = findViewById(R.id.iv_visible);
        mPrivacyTv = findViewById(R.id.tv_privacy);
        mPrivacyCb = findViewById(R.id.cb_privacy);
        mPrivacyLy = findViewById(R.id.ly_privacy);

        Utils.initCountrySpinner(this, mCountrySpn, null);
        mCoder = new RSACoder();
        mPreference = new PreferenceUtil(this);

        // Each branch swaps the transformation method, moves the caret back to the end of the
        // text, swaps the icon and flips visible, so the icon and the flag stay in step.
        mVisibleIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!visible){
                    mPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    mPassword.setSelection(mPassword.getText().length());
                    mVisibleIv.setImageResource(R.drawable.ic_visibility_black_24dp);
                    visible = !visible;
                }else{
                    mPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    mPassword.setSelection(mPassword.getText().length());
                    mVisibleIv.setImageResource(R.drawable.ic_visibility_off_black_24dp);
                    visible = !visible;
                }
            }
        });

        mLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The privacy gate only applies when isChina is true; elsewhere the checkbox state
                // is ignored.
                if(isChina && !mPrivacyCb.isChecked()){
                    Toast.makeText(LoginActivity.this, R.string.privacy_tips,Toast.LENGTH_LONG).show();
                    return;
                }

                String accountName = mAccount.getText().toString();
                String password = mPassword.getText().toString();

                // The checks short-circuit: once one reports an error, the later ones are skipped,
                // so at most one toast appears. For example, an empty account toasts once and the
                // password is never checked.
                boolean hasError = actionAccountEmpty(accountName);

                hasError = hasError ? hasError : actionPasswordEmpty(password);
                // Runs last, and as a side effect sets isEmail, which login depends on.
                hasError = hasError ? hasError : actionAccountFormatError(accountName);

                if (!hasError) {
                    mAccount.clearFocus();
                    mPassword.clearFocus();

                    // CHECKING counts as online, so a login is not blocked while the service is
                    // still probing. Any other status shows the verify-failed toast instead.
                    InternetAccessCheckerService.INTERNET_STATUS internetAvailable = InternetAccessCheckerService.isInternetConnectionAvailable();
                    if(internetAvailable == InternetAccessCheckerService.INTERNET_STATUS.CHECKING
                            || internetAvailable == InternetAccessCheckerService.INTERNET_STATUS.ACCESS) {

                        // Lower-cased with Locale.ROOT, so the account that is sent and saved does
                        // not depend on the device language's case rules.
                        login(accountName.toLowerCase(Locale.ROOT), password);
                    } else {
                        AppApplication application = (AppApplication) getApplication();
                        application.showToast(getResources().getString(R.string.account_verify_failed));
                    }
                }
            }
        });

        // Pre-fills the last account that logged in successfully; the password box stays empty
        // unless auto-login fills it.
        mAccount.setText(mPreference.readString(getString(
                        com.zenlavan.chiyun.R.string.key_account)));
        mSign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this,RegisterAccountActivity.class);
                startActivityRILO(intent);
                // Marks the country spinner for rebuilding when this screen resumes.
                mNeedRefreshCountry = true;

            }
        });
        mForget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this,RegisterAccountActivity.class);
                // Opens the same screen as sign-up, but with the is_reset_pwd extra set to true.
                intent.putExtra("is_reset_pwd",true);
                startActivityRILO(intent);
                mNeedRefreshCountry = true;
            }
        });
        mPrivacyTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPrivacy(false);
            }
        });
        // Only captured here; onPostResume decides whether it is used.
        mAutoLogin = getIntent().getBooleanExtra(LOGIN_AUTO,false);

       isChina = Locale.CHINA.getCountry().equals(Locale.getDefault().getCountry());
        // INVISIBLE rather than GONE keeps the row's space in the layout when the privacy row is
        // hidden.
        mPrivacyLy.setVisibility(isChina ? View.VISIBLE:View.INVISIBLE);
    }

    /**
     * Scrolls root while the soft keyboard covers the bottom of the window, so that scrollToView's
     * bottom edge meets the bottom of the visible frame. A hidden height above 100 px is treated
     * as a keyboard. Example: root height 2000 and visible bottom 1200 give 800 hidden; a view
     * ending at y 1350 scrolls root by 150. Otherwise the scroll resets to 0. The listener stays
     * attached for as long as the view tree is alive.
     */
    private void controlKeyboardLayout(final View root, final View scrollToView) {
        root.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        Rect rect = new Rect();

                        root.getWindowVisibleDisplayFrame(rect);
                        int rootInvisibleHeight = root.getRootView().getHeight() - rect.bottom;
                        if (rootInvisibleHeight > 100) {
                            int[] location = new int[2];
                            scrollToView.getLocationInWindow(location);

                            int scrollHeight = (location[1] + scrollToView.getHeight()) - rect.bottom;
                            root.scrollTo(0, scrollHeight);
                        } else {
                            root.scrollTo(0, 0);
                        }
                    }
                });
    }

    @Override
    protected void onMyResume() {
        super.onMyResume();
        // The flag is cleared before the rebuild, so returning again without opening sign-up does
        // not reload the spinner.
        if(mNeedRefreshCountry){
            mNeedRefreshCountry = false;
            Utils.initCountrySpinner(this, mCountrySpn, null);
        }
        // Starts the checker service on every resume, so the login click can read a connectivity
        // status.
        startService(new Intent(LoginActivity.this, InternetAccessCheckerService.class));
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        AppApplication application = (AppApplication) getApplication();
        // Each status is acted on once, because the status is reset to STATUS_NONE after this
        // branch.
        AppApplication.LOGIN_STATUS status = application.getLoginStaus();
        // STATUS_EXIT closes the screen. The status is still reset below before the activity
        // finishes.
        if (status == AppApplication.LOGIN_STATUS.STATUS_EXIT) {
            finish();
        } else if (status == AppApplication.LOGIN_STATUS.STATUS_KEEP_CLEAR) {
            mAutoLogin = false;
            Intent intent = getIntent();
            if (intent != null && intent.hasExtra("account_name")) {
                mAccount.setText(intent.getStringExtra("account_name"));
            }
            mPassword.setText("");
            mPreference.writeLong(getString(R.string.key_verify_time), 0);
            mPreference.writeString(getString(R.string.key_password), "");
        } else if (status == AppApplication.LOGIN_STATUS.STATUS_KEEP) {
            mAutoLogin = false;
            Intent intent = getIntent();
            if (intent != null && intent.hasExtra("account_name")) {
                String accountName = intent.getStringExtra("account_name");
                mAccount.setText(accountName);
            }
            mPassword.setText("");
            mPreference.writeLong(getString(R.string.key_verify_time), 0);
            mPreference.writeString(getString(R.string.key_password), "");
        }else if(status == AppApplication.LOGIN_STATUS.STATUS_NONE){
            // Auto-login decrypts the saved password and ticks the privacy box so the gate passes.
            // It then clicks the login button 200 ms later, so the saved login goes through the
            // same validation and connectivity checks as a manual one.
            if(mAutoLogin) {
                String pwdEncrypted  = mPreference.readString(getString(
                        com.zenlavan.chiyun.R.string.key_password));
                String pwd = mCoder.decryptByPublicKey(pwdEncrypted);
                mPassword.setText(pwd);
                mPrivacyCb.setChecked(true);
                mLogin.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mLogin.performClick();
                    }
                },200);
            }
            mAutoLogin = false;
        }
        application.setLoginStaus(AppApplication.LOGIN_STATUS.STATUS_NONE);

    }

    /**
     * An email is tested before a phone number, so isEmail is true only for emails. A valid phone
     * number returns true with isEmail false, and anything else returns false with isEmail false.
     */
    private boolean validateAccount(String account) {
        isEmail = false;
        if (Utils.isEmailValid(account)) {
            isEmail = true;
            return true;
        }

        if (Utils.isPhoneNumberValid(account)) {
            return true;
        }
        return false;
    }

    /**
     * Returns true and focuses the account box when the text is null or empty, after showing the
     * empty-account toast.
     */
    private boolean actionAccountEmpty(String accountName) {
        boolean hasError = false;
        if (TextUtils.isEmpty(accountName)) {
            mAccount.requestFocus();
            AppApplication application = (AppApplication) getApplication();
            application.showToast(getResources().getString(R.string.account_empty_error));
            hasError = true;
        }
        return hasError;
    }

    /**
     * Returns true when the password is empty or shorter than Utils.MIN_ACCOUNT_PWD, with a
     * different toast for each case. A password exactly at the minimum length passes.
     */
    private boolean actionPasswordEmpty(String password) {
        boolean hasError = false;
        if (TextUtils.isEmpty(password)) {
            mPassword.requestFocus();
            AppApplication application = (AppApplication) getApplication();
            application.showToast(getResources().getString(R.string.password_empty_error));
            hasError = true;
        } else if (password.length() < Utils.MIN_ACCOUNT_PWD) {
            // minimum password length is 8
            mPassword.requestFocus();
            AppApplication application = (AppApplication) getApplication();
            application.showToast(getResources().getString(R.string.password_short_error));
            hasError = true;
        }
        return hasError;
    }


    /**
     * Returns true when the account is neither an email nor a phone number. Unlike the empty
     * checks, it does not move focus.
     */
    private boolean actionAccountFormatError(String accountName) {
        boolean hasError = false;

        if (!validateAccount(accountName)) {
            hasError = true;
            AppApplication application = (AppApplication) getApplication();
            application.showToast(getResources().getString(R.string.account_format_error));
        }
        return hasError;
    }

    /**
     * Disables the button and shows progress until a listener re-enables it. This blocks a second
     * login while one is running, and every success or failure path below hides the dialog.
     */
    private void login(final String accountName, final String password) {
        mLogin.setEnabled(false);
        getDialogHelper().showProgress(R.string.landing);
        final AppApplication application = ((AppApplication) getApplication());
        final Response.Listener successListener = new  Response.Listener<AylaAuthorization>() {

            @Override
            public void onResponse(AylaAuthorization newAuthorization) {
                // Caches the new authorization first, then saves the account, the encrypted
                // password and the current time in a single editor. commit writes them
                // synchronously, so they are stored before MainActivity starts.
                CachedAuthProvider.cacheAuthorization(LoginActivity.this, newAuthorization);
                getDialogHelper().hideProgress();
                mLogin.setEnabled(true);

                Date date = new Date();
                String encryptedPwd = mCoder.encryptByPrivateKey(password);
                mPreference.getEditor().putString(getString(
                        com.zenlavan.chiyun.R.string.key_account), accountName)
                        .putString(getString(
                                com.zenlavan.chiyun.R.string.key_password), encryptedPwd)
                        .putLong(getString(R.string.key_verify_time), date.getTime())
                        .commit();
                application.setLoginStaus(AppApplication.LOGIN_STATUS.STATUS_NONE);
                // Registers the account with the messaging helper only after the session has
                // started.
                MsgHelper.getInstance().setActiveAccount(accountName);
                LogUtil.d("startSession success");
                // Requests the user profile with listeners that do nothing. MainActivity is
                // started without waiting for the result.
                AMAPCore.sharedInstance().getSessionManager().fetchUserProfile(new Response.Listener<AylaUser>() {
                    @Override
                    public void onResponse(AylaUser response) {

                    }
                }, new ErrorListener() {
                    @Override
                    public void onErrorResponse(AylaError error) {

                    }
                });
                Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        };

        // Handles session start failure on both paths. An AuthError's detail message is shown as
        // it is; any other error, or an AuthError without a detail message, gets the generic
        // unknown-error text.
        final ErrorListener errorListener = new ErrorListener() {
            @Override
            public void onErrorResponse(AylaError error) {
                LogUtil.d("Sign In error " + error.getMessage());
                getDialogHelper().hideProgress();
                mLogin.setEnabled(true);
                if (error instanceof AuthError) {
                    String detailMessage = ((AuthError) error).getDetailMessage();
                    if (detailMessage != null) {
                        application.showToast(detailMessage);
                        return;
                    }
                }
                application.showToast(getString(R.string.unknow_error));
            }
        };
        // isEmail comes from the last validateAccount call, which runs before every login from the
        // button.
        if(isEmail) {
            UsernameAuthProvider usernameProvider = new UsernameAuthProvider(accountName,password);
            AMAPCore.sharedInstance().startSession(usernameProvider, successListener, errorListener);
        }else{
            // The phone path needs two steps: ssoLogin must succeed first, and only then does
            // startSession run with the same provider and the shared listeners.
            PhoneServiceAuthProvider phoneServiceAuthProvider = MsgGeneratorAmapImpl.phoneServiceAuthProvider();
            phoneServiceAuthProvider.ssoLogin(accountName, password, new Response.Listener<PhoneServiceAuthProvider.IdentityProviderAuth>() {
                @Override
                public void onResponse(PhoneServiceAuthProvider.IdentityProviderAuth response) {
                    LogUtil.d("ssoLogin success");
                    AMAPCore.sharedInstance().startSession(phoneServiceAuthProvider, successListener, errorListener);
                }
            }, new ErrorListener() {
                @Override
                public void onErrorResponse(AylaError error) {
                    getDialogHelper().hideProgress();
                    mLogin.setEnabled(true);
                    LogUtil.d(error.getMessage());
                    AmapErrorHandler.toastAccountError(error,getString(R.string.account_verify_exception));
                }
            });
        }
    }

    /**
     * Deletes the user through the phone-service provider with the current session manager. It
     * shows a fixed success toast, or a fixed failure toast followed by the error message.
     */
    private void unregister() {
        PhoneServiceAuthProvider phoneServiceAuthProvider = MsgGeneratorAmapImpl.phoneServiceAuthProvider();
        final AppApplication application = ((AppApplication) getApplication());
        phoneServiceAuthProvider.deleteUser(AMAPCore.sharedInstance().getSessionManager(), new Response.Listener<AylaAPIRequest.EmptyResponse>() {
            @Override
            public void onResponse(AylaAPIRequest.EmptyResponse response) {
                application.showToast("删除成功");
            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(AylaError error) {
                application.showToast("删除失败"+error.getMessage());
            }
        });
    }

}
