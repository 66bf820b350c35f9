/*
 * Drives a form that either registers a new account or, when the launching intent sets
 * is_reset_pwd, resets the password of an existing one. Each text field has a watcher that
 * validates its input, stores the accepted value and sets a readiness flag through an
 * update*Status method. The watcher then calls updateBtnStatus, which derives the enabled state of
 * both buttons and the code field from those flags. Requesting a code sends the account, password,
 * country and mode through the MsgHelper generator, and on success starts a countdown that blocks
 * new requests. Submitting calls sign or resetPwd, and on success opens LoginActivity with the
 * account name and finishes this screen.
 */
package com.zenlavan.chiyun.nest;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.Response;
import com.aylanetworks.aylasdk.AylaAPIRequest;
import com.aylanetworks.aylasdk.error.AylaError;
import com.aylanetworks.aylasdk.error.ErrorListener;
import com.zenlavan.chiyun.R;
import com.zenlavan.chiyun.amap.AmapErrorHandler;
import com.zenlavan.chiyun.base.MyBaseActivity;
import com.zenlavan.chiyun.net.MsgHelper;
import com.zenlavan.chiyun.util.LogUtil;
import com.zenlavan.chiyun.util.Utils;

import java.util.Locale;

public class RegisterAccountActivity extends MyBaseActivity {

    private static final int GET_VER_CODE_TIME = 120000; //millisInFuture:总计120s,interval:取间隔时间为1s

    private static final int VER_CODE_EXIPRED_TIME = 600000; //10 分钟

    private EditText mAccountIdEt;
    private EditText mVerCodeEt;
    private EditText mSetPwdEt;
    private EditText mConfirmSetPwdEt;

    private ImageView mAccountIdStatusIv;
    private ImageView mVerCodeStatusIv;
    private ImageView mSetPwdStatusIv;
    private ImageView mConfirmSetStatusIv;

    private Button mGetVerCodeButton;
    private TextView mFinishButton;

    /**
     * The four readiness flags are written only by the matching update*Status methods and read
     * only by updateBtnStatus. Each starts false, so both buttons stay disabled until the user has
     * typed valid input.
     */
    private boolean mAccountReady;
    private boolean mVerifyCodeReady;
    private boolean mPwdReady;
    private boolean mConfirmPwdReady;

    /**
     * Countdown shared by getVerCode, which starts it on success or calls its onFinish on failure,
     * and by onMyDestroy, which cancels it so no tick touches the button after the screen is gone.
     */
    private TimeCount time;
    /**
     * Chooses between register and reset mode; read by the title, the finish button label, the
     * code request and the submit branch.
     */
    private boolean mIsResetPwd = false;

    /**
     * After the first edit of their field, account, password and code each hold the field's text
     * only while it passes validation, and null otherwise.
     */
    private String mAccountName;
    private String mPassword;
    private String mVerCode;
    /**
     * Country picked in the spinner, set by the callback given to Utils.initCountrySpinner and
     * sent with each code request.
     */
    private String mCountry;
    private ImageView mVisibleIv1, mVisibleIv2;
    /**
     * False means the matching password field is masked; each icon click flips its flag together
     * with the transformation.
     */
    private boolean visible1, visible2;
    private TextView mRegiterNoteTextView;

    /**
     * Account kind fixed when a code is requested; it only picks which success toast getVerCode
     * shows.
     */
    public enum ACCOUNT_TYPE {
        ACCOUNT_TYPE_NONE,
        ACCOUNT_TYPE_EMAIL,
        ACCOUNT_TYPE_PHONE,
    }

    /**
     * Stays NONE until the first code request made with a valid account.
     */
    private ACCOUNT_TYPE mAccountIdType = ACCOUNT_TYPE.ACCOUNT_TYPE_NONE;

    /**
     * True when no code request or countdown is in progress; updateBtnStatus requires it before
     * enabling the code button.
     */
    private boolean mTimerReady = true;

    /**
     * Singleton that supplies the active account name and the generator behind all three network
     * requests here.
     */
    private MsgHelper mMsgHelper;

    private Spinner mCountrySpn;

    private long mGetVerCodeTime = 0; //验证码获取时间 , 单位ms

    @Override
    protected void onMyCreate(Bundle savedInstanceState) {
        super.onMyCreate(savedInstanceState);
        setContentView(R.layout.activity_register_account);
        // initData runs before initViews because the views read mIsResetPwd to relabel the finish
        // button, and the button listeners use the timer and helper that initData creates.
        initData();
        initViews();
    }

    @Override
    protected void onMyDestroy() {
        super.onMyDestroy();
        // Cancels the countdown; without this, onTick could keep relabelling the button for up to
        // 120 s after the screen is destroyed.
        time.cancel();
    }

    @Override
    protected void onToolBarCreated(@NonNull Toolbar toolbar, @Nullable Bundle savedInstanceState) {
        super.onToolBarCreated(toolbar, savedInstanceState);
        setAppNavigationAsBack(R.drawable.ic_back_default);
        // The title depends on mIsResetPwd, so it shows the reset title only if initData has
        // already read the intent when the toolbar is created.
        if(mIsResetPwd) {
            setTitle(R.string.forget_password);
        } else{
            setTitle(R.string.register_account);
        }
    }

    private void initData() {
        Intent intent = getIntent();
        // Without the extra the activity stays in register mode, since mIsResetPwd defaults to
        // false.
        if (intent != null && intent.hasExtra("is_reset_pwd")) {
            mIsResetPwd = intent.getBooleanExtra("is_reset_pwd", false);
        }
        // 120000 ms with a 1000 ms interval gives about 120 ticks, each relabelling the code
        // button with the seconds left.
        time = new TimeCount(GET_VER_CODE_TIME, 1000); //构造CountDownTimer对象

        mMsgHelper = MsgHelper.getInstance();
        // Seeds the account name from the active account; the account watcher replaces it on the
        // first edit of the field.
        mAccountName = mMsgHelper.getActiveAccount();
    }

    private void initViews() {

        // Kept for the toast shown from the code button listener.
        AppApplication application = (AppApplication) getApplication();

        mAccountIdEt = findViewById(R.id.et_account_id);
        mAccountIdStatusIv = findViewById(R.id.iv_id_status);
        mVerCodeEt = findViewById(R.id.et_ver_code);
        mGetVerCodeButton = findViewById(R.id.login_request_code_btn);
        mVerCodeStatusIv = findViewById(R.id.iv_ver_code_status);
        mRegiterNoteTextView = findViewById(R.id.tv_register_note);

        mSetPwdEt = findViewById(R.id.et_set_pwd);
        mSetPwdStatusIv = findViewById(R.id.iv_set_pwd_status);
        mConfirmSetPwdEt = findViewById(R.id.et_confirm_pwd);
        mConfirmSetStatusIv = findViewById(R.id.iv_confirm_pwd_status);
        mFinishButton = findViewById(R.id.tv_register_finish);

        //Country Pull Down Menu Initialization
        mCountrySpn = findViewById(R.id.spn_country);
        // The selection callback stores the country in mCountry, which getVerCode passes to
        // getSecurityCode.
        Utils.initCountrySpinner(this, mCountrySpn, (country) -> {
            mCountry = country;
        });

        mAccountIdStatusIv.setVisibility(View.INVISIBLE);
        mGetVerCodeButton.setText(R.string.get_verification_code);
        mGetVerCodeButton.setEnabled(false); //初始化时验证码按钮设置为不可点
        mVerCodeStatusIv.setVisibility(View.INVISIBLE);
        mFinishButton.setEnabled(false); //初始化时完成按钮设置为不可点
        // In reset mode the finish button gets the reset label and the clause note is hidden, so
        // its link cannot be tapped; the note is still filled in below.
        if(mIsResetPwd) {
            mFinishButton.setText(R.string.reset_finish);
            mRegiterNoteTextView.setVisibility(View.INVISIBLE);
        }
        mFinishButton.setEnabled(false); // set Finish button unable

        mVisibleIv1 = findViewById(R.id.iv_visible1);
        mVisibleIv2 = findViewById(R.id.iv_visible2);
        mVisibleIv1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!visible1) { //初始为隐藏，点击,可以显示明文
                    //切换成明文
                    mSetPwdEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    // Moving the cursor to the end after the transformation change keeps typing at
                    // the end of the text; each switch below repeats this step.
                    mSetPwdEt.setSelection(mSetPwdEt.getText().length());
                    mVisibleIv1.setImageResource(R.drawable.ic_visibility_black_24dp);
                    visible1 = !visible1;
                } else { //隐藏密码
                    //切换成暗码
                    mSetPwdEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    mSetPwdEt.setSelection(mSetPwdEt.getText().length());
                    mVisibleIv1.setImageResource(R.drawable.ic_visibility_off_black_24dp);
                    visible1 = !visible1;
                }
            }
        });
        mVisibleIv2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!visible2) { //初始为隐藏，点击,可以显示明文
                    //切换成明文
                    mConfirmSetPwdEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    mConfirmSetPwdEt.setSelection(mConfirmSetPwdEt.getText().length());
                    mVisibleIv2.setImageResource(R.drawable.ic_visibility_black_24dp);
                    visible2 = !visible2;
                } else {  //隐藏密码
                    //切换成暗码
                    mConfirmSetPwdEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    mConfirmSetPwdEt.setSelection(mConfirmSetPwdEt.getText().length());
                    mVisibleIv2.setImageResource(R.drawable.ic_visibility_off_black_24dp);
                    visible2 = !visible2;
                }
            }
        });

        //邮箱或手机号码输入框
        mAccountIdEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Cleared first so an empty or invalid entry leaves no stale account; it is set
                // again only when the text is a valid email or phone number.
                mAccountName = null;
                String accountNumber = s.toString();
                boolean accountEmpty = (accountNumber == null || accountNumber.length() == 0);
                // An entry is accepted if either check passes, such as a well-formed email or a
                // valid phone number; an empty entry hides the status icon instead of showing a
                // wrong mark.
                boolean accountValid = !accountEmpty && (Utils.isEmailValid(accountNumber) || Utils.isPhoneNumberValid(accountNumber));
                updateAccountStatus(accountEmpty, accountValid);
                if(accountValid) {
                    mAccountName = accountNumber;
                }
                // Re-evaluated on every edit because the account flag gates both buttons and the
                // code field.
                updateBtnStatus();
            }
        });

        //验证码输入框
        mVerCodeEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                mVerCode = null;
                String verCode = s.toString();
                boolean verCodeEmpty = (verCode == null || verCode.length() == 0);
                // The code format rule depends on whether the current account is an email, so the
                // same code text can be judged differently for an email account and a phone
                // account.
                boolean isEmail = Utils.isEmailValid(mAccountName);
                // The format check is skipped for empty input, which leaves the icon hidden and
                // the code flag false.
                boolean verCodeVaild = !verCodeEmpty && Utils.isVerCodeValid(verCode, isEmail);
                updateVerCodeStatus(verCodeEmpty, verCodeVaild);
                if(verCodeVaild) {
                    mVerCode = verCode;
                }
                updateBtnStatus();
            }
        });

        //获取验证码按钮
        mGetVerCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //如果当前屏幕有软键盘弹出，则隐藏
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // The window token comes from the focused view, so the keyboard is hidden only
                // when some view has focus.
                if (getCurrentFocus() != null) {
                    if (imm.isActive()) {
                        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                    }
                }
                // Clearing focus from all four fields leaves no field holding the cursor once the
                // keyboard closes.
                mAccountIdEt.clearFocus();
                mVerCodeEt.clearFocus();
                mSetPwdEt.clearFocus();
                mConfirmSetPwdEt.clearFocus();

                //get verify code
                boolean isEmailValid = Utils.isEmailValid(mAccountName);
                boolean isPhoneValid = Utils.isPhoneNumberValid(mAccountName);
                if(!isEmailValid && !isPhoneValid) {
                    updateAccountStatus(false, false);
                    application.showToast(getString(R.string.invalid_account_id));
                } else {
                    // Email takes precedence when both checks pass; the type only selects the
                    // success toast.
                    if(isEmailValid) {
                        mAccountIdType = ACCOUNT_TYPE.ACCOUNT_TYPE_EMAIL;
                    } else if(isPhoneValid) {
                        mAccountIdType = ACCOUNT_TYPE.ACCOUNT_TYPE_PHONE;
                    }
                    // The current password is sent with the account; updateBtnStatus enables this
                    // button only when password and confirmation are both valid.
                    getVerCode(mAccountName, mPassword);
                }
            }
        });

        // Support for ZhiYun app clause display
        {

            // The whole clause string becomes one clickable span, running from index 0 to its
            // length.
            String startString = getString(R.string.zhiyun_clause);

            SpannableString spannableString = new SpannableString(startString);
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);
                    // Drawn red and underlined so it reads as a link.
                    ds.setColor(Color.RED);
                    ds.setUnderlineText(true);
                }

                @Override
                public void onClick(@NonNull View widget) {
                    String vendorUrl = "";

                    // Only the device country code CN selects the Chinese clause page; every other
                    // country gets the default page.
                    String locale = getResources().getConfiguration().locale.getCountry();
                    if (locale.equals("CN")) {
                        vendorUrl = "file:///android_asset/htmls/clause_zh.htm";
                    } else {
                        vendorUrl = "file:///android_asset/htmls/clause.htm";
                    }

                    // The chosen page and a title are both passed as extras to
                    // DisplayWebUrlActivity.
                    Intent intent = new Intent(RegisterAccountActivity.this, DisplayWebUrlActivity.class);
                    intent.putExtra("url", vendorUrl);
                    intent.putExtra("title", RegisterAccountActivity.this.getString(R.string.zhiyun_clause2));
                    startActivity(intent);
                }

            }, 0, startString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            mRegiterNoteTextView.setHighlightColor(Color.TRANSPARENT); //点击链接后的颜色控制
            // Appended, so the clause follows any text the note view already holds.
            mRegiterNoteTextView.append(spannableString);
            // LinkMovementMethod is needed for the ClickableSpan to receive taps.
            mRegiterNoteTextView.setMovementMethod(LinkMovementMethod.getInstance());
        }

        //密码输入框
        mSetPwdEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Cleared before validation so the confirmation watcher, which compares against
                // mPassword, cannot match an invalid password.
                mPassword = null;

                String pwd = s.toString();
                boolean pwdEmpty = (pwd == null || pwd.length() == 0);
                boolean pwdValid = false;
                if(!pwdEmpty) {
                    pwdValid = Utils.isValidPassword(pwd);
                }
                updatePwdStatus(pwdEmpty, pwdValid);

                // When the password becomes valid, the confirmation is rechecked against it: a
                // match marks it right, an empty confirmation hides its icon, and any other text
                // marks it wrong. For example, with "abc12345" already in the confirmation, typing
                // the last character of "abc12345" here turns the confirmation icon to right
                // without editing that field.
                if( pwdValid ) {
                    mPassword = pwd;
                    String confirmpwd = mConfirmSetPwdEt.getText().toString();
                    if(confirmpwd != null) {
                        if(mPassword.equals(confirmpwd)) {
                            updateConfimPwdStatus(false, true);
                        } else {
                            updateConfimPwdStatus(confirmpwd.length() == 0, false);
                        }
                    }
                }
                updateBtnStatus();
            }
        });

        //验证密码输入框
        mConfirmSetPwdEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String confirmpwd = s.toString();
                boolean confirmPwdEmpty = (confirmpwd == null || confirmpwd.length() == 0);
                boolean confirmPwdValid = false;
                if(!confirmPwdEmpty) {
                    // Both the password rule and equality with mPassword are required; while
                    // mPassword is null the equals check fails, so the confirmation cannot become
                    // ready.
                    confirmPwdValid = Utils.isValidPassword(confirmpwd) && confirmpwd.equals(mPassword);
                }
                updateConfimPwdStatus(confirmPwdEmpty, confirmPwdValid);
                updateBtnStatus();
            }
        });

        //完成按钮
        mFinishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //如果当前屏幕有软键盘弹出，则隐藏
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (getCurrentFocus() != null) {
                    if (imm.isActive()) {
                        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                    }
                }
                mAccountIdEt.clearFocus();
                mVerCodeEt.clearFocus();
                mSetPwdEt.clearFocus();
                mConfirmSetPwdEt.clearFocus();

                String confirmpwd = mConfirmSetPwdEt.getText().toString();

                //注册或重置密码
                if(mPassword == null || !mPassword.equals(confirmpwd)) {
                    return;
                }
                mSetPwdStatusIv.setVisibility(View.INVISIBLE);
                mConfirmSetStatusIv.setVisibility(View.INVISIBLE);
                if(mIsResetPwd) {
                    resetPwd(mAccountName.toLowerCase(Locale.ROOT), mPassword, mVerCode);
                } else {
                    sign(mAccountName.toLowerCase(Locale.ROOT), mPassword, mVerCode);
                }
            }
        });
    }

    //验证账号合法性回调
    private void updateAccountStatus(boolean empty, boolean valid) {
        // Empty input hides the icon instead of showing a wrong mark, but it still counts as not
        // ready.
        if(empty) {
            mAccountIdStatusIv.setVisibility(View.INVISIBLE);
            mAccountReady = false;
        } else {
            mAccountIdStatusIv.setVisibility(View.VISIBLE);
            if(valid) {
                mAccountIdStatusIv.setImageResource(R.drawable.et_right);
                mAccountReady = true;
            } else {
                mAccountIdStatusIv.setImageResource(R.drawable.et_wrong);
                mAccountReady = false;
            }
        }
    }

    //验证验证码合法性回调
    private void updateVerCodeStatus(boolean empty, boolean valid) {
        // Same empty, valid and invalid handling as updateAccountStatus, applied to the code field
        // and its flag.
        if(empty) {
            mVerCodeStatusIv.setVisibility(View.INVISIBLE);
            mVerifyCodeReady = false;
        } else {
            mVerCodeStatusIv.setVisibility(View.VISIBLE);
            if(valid) {
                mVerCodeStatusIv.setImageResource(R.drawable.et_right);
                mVerifyCodeReady = true;
            } else {
                mVerCodeStatusIv.setImageResource(R.drawable.et_wrong);
                mVerifyCodeReady = false;
            }
        }
    }

    //验证密码合法性回调
    private void updatePwdStatus(boolean empty, boolean valid) {
        // Same pattern for the new password field and mPwdReady.
        if(empty) {
            mSetPwdStatusIv.setVisibility(View.INVISIBLE);
            mPwdReady = false;
        } else {
            mSetPwdStatusIv.setVisibility(View.VISIBLE);
            if(valid) {
                mSetPwdStatusIv.setImageResource(R.drawable.et_right);
                mPwdReady = true;
            } else {
                mSetPwdStatusIv.setImageResource(R.drawable.et_wrong);
                mPwdReady = false;
            }
        }
    }

    //验证确认密码合法性回调
    private void updateConfimPwdStatus(boolean empty, boolean valid) {
        // Same pattern for the confirmation field and mConfirmPwdReady.
        if(empty) {
            mConfirmSetStatusIv.setVisibility(View.INVISIBLE);
            mConfirmPwdReady = false;
        } else {
            mConfirmSetStatusIv.setVisibility(View.VISIBLE);
            if(valid) {
                mConfirmSetStatusIv.setImageResource(R.drawable.et_right);
                mConfirmPwdReady = true;
            } else {
                mConfirmSetStatusIv.setImageResource(R.drawable.et_wrong);
                mConfirmPwdReady = false;
            }
        }
    }

    //验证正确与否，修改按钮的状态
    private void updateBtnStatus() {
        // The code button needs a valid account, password and confirmation, and no running
        // countdown. For example, with all three valid during a countdown, mTimerReady is false,
        // so the button stays disabled until onFinish.
        mGetVerCodeButton.setEnabled(mTimerReady && mAccountReady && mPwdReady && mConfirmPwdReady);
        // Finish also needs a valid code but ignores the timer, so a code can be submitted while
        // the countdown runs.
        mFinishButton.setEnabled(mAccountReady && mPwdReady && mConfirmPwdReady && mVerifyCodeReady);
        // The code field stays disabled until account, password and confirmation are all valid.
        mVerCodeEt.setEnabled(mAccountReady && mPwdReady && mConfirmPwdReady);
    }

    //获取验证码
    private void getVerCode(String account, String password) {
        // Disabled and marked busy before the request, so repeated taps cannot send a second
        // request while one is pending.
        mGetVerCodeButton.setEnabled(false);
        mTimerReady = false;
        AppApplication application = (AppApplication) getApplication();
        Response.Listener<Object> listenerDone = new Response.Listener<Object>() {
            @Override
            public void onResponse(Object response) { //Get SecurityCode 成功回调
                // The countdown starts only after the request succeeded, and mGetVerCodeTime
                // records when.
                time.start(); //start count down
                mGetVerCodeTime = System.currentTimeMillis();
                if(mAccountIdType == ACCOUNT_TYPE.ACCOUNT_TYPE_EMAIL) {
                    application.showToast(getString(R.string.get_email_verification_code_success));
                } else {
                    application.showToast(getString(R.string.get_phone_verification_code_success));
                }
            }
        };
        ErrorListener listenerError = new ErrorListener() {
            @Override
            public void onErrorResponse(AylaError e) { //Get SecurityCode 失败回调
                // Calling onFinish directly, with no countdown running, restores the default label
                // and sets mTimerReady back to true so the user can request again.
                time.onFinish();
                LogUtil.d("getSecurityCode : " + e.getMessage());
                mGetVerCodeButton.setEnabled(true);
                AmapErrorHandler.toastAccountError(e, getString(R.string.get_verification_code_failed));
            }
        };

        // The reset flag and selected country travel with the request; the listeners above run
        // when it completes.
        mMsgHelper.getGenerator().getSecurityCode(account,
                password, mCountry, mIsResetPwd, listenerDone,
                listenerError);
    }

    //注册用户
    private void sign(String account, String password, String verCode) {
        // Disabled during the request to block duplicate submissions; both listeners enable it
        // again.
        mFinishButton.setEnabled(false);
        AppApplication application = (AppApplication) getApplication();
        mMsgHelper.getGenerator().registerAccount(account, password, verCode,
                new Response.Listener<Object>() { //注册用户完成回调
                    @Override
                    public void onResponse(Object response) {
                        mFinishButton.setEnabled(true);
                        application.showToast(getString(R.string.sign_success));
                        //显示登录界面
                        // After registering, the login status is set to STATUS_KEEP_CLEAR before
                        // opening LoginActivity with the new account name. This activity then
                        // finishes, so Back does not return to the form.
                        application.setLoginStaus(AppApplication.LOGIN_STATUS.STATUS_KEEP_CLEAR);
                        Intent intent = new Intent(RegisterAccountActivity.this, LoginActivity.class);
                        intent.putExtra("account_name", account);
                        startActivity(intent);
                        RegisterAccountActivity.this.finish();
                    }
                },
                new ErrorListener() { //注册用户失败回调
                    @Override
                    public void onErrorResponse(AylaError e) {
                        mFinishButton.setEnabled(true);
                        LogUtil.d(e.getMessage());
                        AmapErrorHandler.toastAccountError(e, getString(R.string.sign_failed));
                    }
                });
    }

    //重置密码
    private void resetPwd(String account, String password, String verCode) {
        // Disabled during the request; only the failure listener enables it again, since success
        // finishes the activity.
        mFinishButton.setEnabled(false);
        AppApplication application = (AppApplication) getApplication();
        mMsgHelper.getGenerator().resetPassword(account, password, verCode,
                new Response.Listener<AylaAPIRequest.EmptyResponse>() { //重置密码成功回调
                    @Override
                    public void onResponse(AylaAPIRequest.EmptyResponse response) {
                        application.showToast(getString(R.string.reset_pwd_success));
                        //显示登录界面
                        // After a reset, the status is set to STATUS_KEEP instead, and
                        // FLAG_ACTIVITY_CLEAR_TOP is used. If a LoginActivity is already in the
                        // stack, the activities above it are dropped.
                        application.setLoginStaus(AppApplication.LOGIN_STATUS.STATUS_KEEP);
                        Intent intent = new Intent(RegisterAccountActivity.this, LoginActivity.class);
                        intent.putExtra("account_name", account);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        RegisterAccountActivity.this.finish();
                    }
                },
                new ErrorListener() { //重置密码失败回调
                    @Override
                    public void onErrorResponse(AylaError e) {
                        mFinishButton.setEnabled(true);
                        LogUtil.d(e.getMessage());
                        AmapErrorHandler.toastAccountError(e, getString(R.string.reset_pwd_failed_unknow));
                    }
                });
    }

    /* 定义一个倒计时的内部类 */
    private class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {//计时完毕时触发

            mGetVerCodeButton.setText(R.string.get_verification_code);
            // Also called directly by the failure listener of the code request.
            mGetVerCodeButton.setEnabled(true);
            mTimerReady = true;
        }

        @Override
        public void onTick(long millisUntilFinished) {//计时过程显示

            // Integer division truncates, so 119999 ms left shows as 119 followed by the seconds
            // suffix.
            mGetVerCodeButton.setText(millisUntilFinished / 1000 + getString(R.string.time_second));
            // Disabled again on each tick so nothing can enable the button during the cooldown.
            mGetVerCodeButton.setEnabled(false);//设置按钮不可以被点击
        }

    }
}
