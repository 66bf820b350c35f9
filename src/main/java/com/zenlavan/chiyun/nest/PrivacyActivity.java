/*
 * Shows the terms and the privacy pages as two tabs, each a DisplayWebUrlFragment that loads an
 * HTML file bundled in the app's assets. The "isNew" intent extra, which defaults to false,
 * switches between a first-run consent mode and plain viewing. In consent mode the toolbar gets no
 * back navigation and an accept/deny bar is shown. Accepting records the choice in preferences,
 * opens LoginActivity and closes this screen. Denying asks for confirmation and then closes the
 * screen.
 */
package com.zenlavan.chiyun.nest;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.zenlavan.chiyun.R;
import com.zenlavan.chiyun.base.MyBaseActivity;
import com.zenlavan.chiyun.util.PreferenceUtil;

import java.util.ArrayList;
import java.util.List;

public class PrivacyActivity extends MyBaseActivity {
    /**
     * fragments and titles are parallel lists: index i of each describes the same tab, so entries
     * must be added to both in the same order.
     */
    List<Fragment> fragments = new ArrayList<>();
    List<String> titles = new ArrayList<>();
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private LinearLayout acceptLy;
    private TextView denyBtn,acceptBtn;
    private boolean isNew;

    @Override
    protected void onMyCreate(Bundle savedInstanceState) {
        super.onMyCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);
        initData();
        initViews();
    }

    @Override
    protected void onToolBarCreated(@NonNull Toolbar toolbar, @Nullable Bundle savedInstanceState) {
        super.onToolBarCreated(toolbar, savedInstanceState);
        if (!isNew){
            setAppNavigationAsBack(R.drawable.ic_back_default);
        }
        setTitle(R.string.privacy_title);
    }

    private void initData(){
        // This has to run before initViews, because the visibility of the accept bar there depends
        // on isNew.
        isNew = getIntent().getBooleanExtra("isNew",false);
    }

    private void initViews() {
        tabLayout = findViewById(R.id.tl_privacy);
        viewPager = findViewById(R.id.vp_privacy);
        acceptLy = findViewById(R.id.ly_accept);
        denyBtn = findViewById(R.id.btn_deny);
        acceptBtn = findViewById(R.id.btn_accept);

        DisplayWebUrlFragment privacyFragment = new DisplayWebUrlFragment();
        Bundle bundle = new Bundle();
        bundle.putString("url", "file:///android_asset/privacy.html");
        privacyFragment.setArguments(bundle);

        DisplayWebUrlFragment clause2Fragment = new DisplayWebUrlFragment();
        bundle = new Bundle();
        bundle.putString("url", "file:///android_asset/clause2_zh.html");
        clause2Fragment.setArguments(bundle);

        // The clause page is added first, so it becomes the first tab and the privacy page the
        // second. The titles are added in the same order.
        fragments.add(clause2Fragment);
        fragments.add(privacyFragment);
        titles.add(getString(R.string.privacy_title_clause));
        titles.add(getString(R.string.privacy_title_privacy));

        //设置viewPager
        viewPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, Object object) {
                super.destroyItem(container, position, object);
            }

            @Nullable
            @Override
            public CharSequence getPageTitle(int position) {
                return titles.get(position);
            }
        });
        //将TabLayout和ViewPager关联起来。
        tabLayout.setupWithViewPager(viewPager);
        // The accept/deny bar appears only in first-run mode, so a plain viewing of the pages has
        // nothing to accept.
        acceptLy.setVisibility(isNew? View.VISIBLE:View.GONE);
        denyBtn.setOnClickListener(v -> showDenyTips());
        acceptBtn.setOnClickListener(v -> {
            PreferenceUtil preferenceUtil = new PreferenceUtil(this);
            // The "readPrivacy" flag is written before LoginActivity starts. The deny path never
            // writes it.
            preferenceUtil.writeBoolean("readPrivacy",true);
            startActivity(new Intent(this,LoginActivity.class));
            finish();
        });
    }
    private void showDenyTips(){
        new AlertDialog.Builder(this)
                .setTitle(R.string.privacy_title)
                .setMessage(R.string.privacy_deny_tips)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.privacy_deny, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        finish();
                    }
                })
                .show();
    }
}
