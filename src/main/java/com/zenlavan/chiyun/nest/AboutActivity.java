/*
 * About screen that shows the app's version name and a fixed build label. Taps lead to a
 * description screen, an app-store listing or a support web page. The up arrow enabled in onCreate
 * is handled by onOptionsItemSelected, which finishes the activity.
 */
package com.zenlavan.chiyun.nest;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.zenlavan.chiyun.R;

public class AboutActivity extends BaseActivity {
    private static final String TAG = "x.y.z.AboutActivity";

    private TextView mSoftwareVersion;
    private TextView mBuildNo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.about);
        initViews();
    }

    private void initViews() {
        mSoftwareVersion = findViewById(R.id.tv_about_soft_ver);
        mSoftwareVersion.setText(getVersion());
        mBuildNo = findViewById(R.id.tv_build_no);
        // The build label is a literal string, not read from the package, so it stays the same
        // until this line is changed.
        mBuildNo.setText("#202104011820");
    }

    /**
     * Dispatches on the clicked view's id; ids not listed here are ignored.
     */
    public void OnClick(View v) {
        switch (v.getId()) {
            case R.id.rl_about:
                startActivity(new Intent(this, AboutDesActivity.class));
                break;
            case R.id.rl_about_soft_ver:
                gotoMarket(this);
                break;
            case R.id.ll_about_support_url:
                Uri uri = Uri.parse("http://www.vendor.example/");
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * 获取APP版本号
     *
     * @return 版本名称
     */
    public String getVersion() {
        // Any failure from the package manager is logged and turned into a null return, which
        // initViews hands straight to setText.
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(
                    getPackageName(), 0);
            return packageInfo.versionName;
        } catch (Exception e) {
            Log.e(TAG, "Get current software version failed!");
        }

        return null;
    }

    /**
     * 跳转到应用市场
     */
    public static void gotoMarket(Context context) {
        Uri urlForEnglish = Uri.parse(context.getResources().getString(R.string.config_en_market_server_url) + "com.rtitech.usmart");
        // Only the exact country code CN selects the Chinese market URL; every other country,
        // including an empty one, gets the English URL. Both URLs end with the same package id.
        Uri uri = (context.getResources().getConfiguration().locale.getCountry().equals("CN")) ?
                Uri.parse(context.getResources().getString(R.string.config_cn_market_server_url) + "com.rtitech.usmart") :
                urlForEnglish;

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(uri);
        // Needed because the method is static and takes any Context, and starting an activity from
        // a context that is not an activity requires a new task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
