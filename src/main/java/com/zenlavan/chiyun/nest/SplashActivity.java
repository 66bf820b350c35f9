/*
 * Decides where a launch goes: a privacy agreement, automatic login, or manual login buttons.
 * After creation, it first shows the privacy dialog if the default locale's country is China's and
 * no acceptance has been stored. Otherwise it checks the stored verification time against the
 * configured token lifetime. A recent enough time opens the login screen with the auto-login flag
 * after the splash delay; otherwise the login buttons appear. Delayed work goes through mHandler,
 * which is cleared on destroy.
 */
package com.zenlavan.chiyun.nest;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.zenlavan.chiyun.R;
import com.zenlavan.chiyun.base.MyBaseActivity;
import com.zenlavan.chiyun.util.CMResourceUtils;
import com.zenlavan.chiyun.util.PreferenceUtil;

import java.util.Date;
import java.util.Locale;

public class SplashActivity extends MyBaseActivity {

    /**
     * Set just before finish once a login screen has been started, so a later resume shows the
     * login buttons again.
     */
    private boolean mNeedShowButtons;
    private ImageView mLogin;

    private Dialog mAlertDialog;

    /**
     * Holds the delayed privacy-dialog and auto-login tasks; it is cleared in onMyDestroy so
     * neither task runs after destruction.
     */
    private final Handler mHandler = new Handler();

    /**
     * Multiplier for the configured token lifetime. For example, a config of 2 gives 2 ×
     * 3,600,000 = 7,200,000 ms.
     */
    private final int mHour = 1000 * 60 * 60;

    @Override
    protected void onMyCreate(Bundle savedInstanceState) {
        super.onMyCreate(savedInstanceState);

        setContentView(R.layout.activity_spalsh);

        mNeedShowButtons = false;

        mLogin = findViewById(R.id.login);

        mLogin.setOnClickListener(view -> {
            startActivityRILO(new Intent(this, LoginActivity.class));
            mNeedShowButtons = true;
            finish();
        });
    }

    @Override
    protected void onMyResume() {
        super.onMyResume();
        if (mNeedShowButtons) {
            findViewById(R.id.ll_login).setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onMyDestroy() {
        super.onMyDestroy();
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        boolean login = false;

        PreferenceUtil preferenceUtil = new PreferenceUtil(this);
        // Returns before the token check, so on this path the next screen is chosen only through
        // the dialog.
        if (Locale.CHINA.getCountry().equals(Locale.getDefault().getCountry()) && !preferenceUtil.readBoolean("readPrivacy")) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showPrivacyDialog();
                }
            }, 1000);
            return;
        }

        Date date = new Date();
        long savedTime = preferenceUtil.readLong(getString(R.string.key_verify_time));
        long duration = date.getTime() - savedTime;
        // The product is computed in int before widening to long, so it stays correct only for
        // configured values up to 596 hours.
        long tokenValidTime = getResources().getInteger(R.integer.config_token_valid_hour) * mHour;
        // Auto-login needs a stored time that is positive, in the past, and less than one lifetime
        // ago. Example: with a 2-hour lifetime, a time stored 3 hours ago gives 10,800,000 ≥
        // 7,200,000, so the buttons show instead.
        if (savedTime > 0 && duration > 0 && duration < tokenValidTime) {
            login = true;
        }

        if (login) {
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
                    intent.putExtra("login_auto", true);
                    startActivityRILO(intent);
                    mNeedShowButtons = true;
                    finish();
                }
            }, getResources().getInteger(R.integer.config_spalsh_time));
        } else {
            findViewById(R.id.ll_login).setVisibility(View.VISIBLE);
        }

    }

    /**
     * Declining closes the splash. Accepting stores readPrivacy, so later launches skip the
     * dialog, and opens the login screen without the auto-login flag.
     */
    private void showPrivacyDialog() {
        AlertDialog ad = new AlertDialog.Builder(this)
                .setView(R.layout.layout_privacy_dialog)
                .setTitle("用户协议和隐私政策")
                .setNegativeButton("暂不使用", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setPositiveButton("同意", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PreferenceUtil preferenceUtil = new PreferenceUtil(SplashActivity.this);
                        preferenceUtil.writeBoolean("readPrivacy", true);
                        Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
                        startActivityRILO(intent);
                        finish();
                    }
                })
                .show();


        // Looked up after show(), once the dialog's content view exists.
        TextView tvPrivacy = ad.findViewById(R.id.tv_privacy);
        SpannableStringBuilder builder = new SpannableStringBuilder(tvPrivacy.getText());

        // Colours two fixed character ranges of the layout's text with the accent colour; the
        // indices depend on that text's wording.
        builder.setSpan(new ForegroundColorSpan(CMResourceUtils.resolveColor(this, R.attr.colorAccent)), 4, 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(CMResourceUtils.resolveColor(this, R.attr.colorAccent)), 11, 17, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        tvPrivacy.setText(builder);
        tvPrivacy.setOnClickListener(view -> showPrivacy(true));
    }
}
