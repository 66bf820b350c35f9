/*
 * Lists fixed help questions and opens the matching bundled HTML page in DisplayWebUrlActivity
 * when one is tapped. initData builds six entries from string resources and asset paths, switching
 * each path to a "_zh" variant when the locale's country is CN. initView then binds that list to
 * the RecyclerView that ButterKnife injected. On a tap, the click listener takes the entry from
 * the adapter and passes its web title and page path as the "title" and "url" extras.
 */
package com.zenlavan.chiyun.nest;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenlavan.chiyun.R;
import com.zenlavan.chiyun.base.CMActivity;
import com.zenlavan.chiyun.base.MyBaseActivity;
import com.zenlavan.chiyun.beans.HelpListBean;
import com.zenlavan.chiyun.nest.adapter.HelpListAdapter;
import com.zenlavan.chiyun.widget.EmptyRecyclerView;
import com.zenlavan.chiyun.widget.adapter.BaseRecyclerViewAdapter;
import com.zenlavan.chiyun.widget.adapter.decoration.RecycleViewDivider;
import com.zenlavan.chiyun.widget.adapter.decoration.Type;

import java.util.ArrayList;
import java.util.Iterator;

public class HelpListActivity extends MyBaseActivity {

    @BindView(R.id.rv_help_list)
    EmptyRecyclerView recyclerView;
    private HelpListAdapter mAdapter;
    private ArrayList<HelpListBean> data;

    /**
     * Entry point for other screens. It opens this list through the caller's RILO start method.
     */
    public static void enter(@NonNull CMActivity from) {
        Intent intent = new Intent(from, HelpListActivity.class);
        from.startActivityRILO(intent);
    }

    @Override
    protected void onMyCreate(Bundle savedInstanceState) {
        super.onMyCreate(savedInstanceState);
        setContentView(R.layout.activity_help_list);
        // Binding must come before initView, which uses the injected recyclerView field.
        ButterKnife.bind(this);
        initData();
        initView();
    }

    @Override
    protected void onToolBarCreated(@NonNull Toolbar toolbar, @Nullable Bundle savedInstanceState) {
        super.onToolBarCreated(toolbar, savedInstanceState);
        setTitle(R.string.title_help);
        setAppNavigationAsBack(R.drawable.ic_back_default);   // 返回左侧icon图标
    }

    private void initData() {
        data = new ArrayList<>();
        // Each entry pairs the question shown in the list, the title for the web screen and an
        // asset page path. The order of the add calls sets the order shown.
        data.add(new HelpListBean.Builder()
                .setQuestion(getString(R.string.list_help_question_1))
                .setWebTitle(getString(R.string.list_help_web_title_1))
                .setHtmlPath("file:///android_asset/htmls/help_1_bt_failed.html")
                .build());
        data.add(new HelpListBean.Builder()
                .setQuestion(getString(R.string.list_help_question_2))
                .setWebTitle(getString(R.string.list_help_web_title_2))
                .setHtmlPath("file:///android_asset/htmls/help_2_auto_find_failed.html")
                .build());
        data.add(new HelpListBean.Builder()
                .setQuestion(getString(R.string.list_help_question_3))
                .setWebTitle(getString(R.string.list_help_web_title_3))
                .setHtmlPath("file:///android_asset/htmls/help_3_ap_failed.html")
                .build());
        data.add(new HelpListBean.Builder()
                .setQuestion(getString(R.string.list_help_question_4))
                .setWebTitle(getString(R.string.list_help_web_title_4))
                .setHtmlPath("file:///android_asset/htmls/help_4_device_share.html")
                .build());
        data.add(new HelpListBean.Builder()
                .setQuestion(getString(R.string.list_help_question_5))
                .setWebTitle(getString(R.string.list_help_web_title_5))
                .setHtmlPath("file:///android_asset/htmls/help_5_device_offline.html")
                .build());
        data.add(new HelpListBean.Builder()
                .setQuestion(getString(R.string.list_help_question_6))
                .setWebTitle(getString(R.string.list_help_web_title_6))
                .setHtmlPath("file:///android_asset/htmls/help_6_device_delete.html")
                .build());
        // Only the locale's country is checked, not its language. For example, a locale with
        // language English and country CN still gets the Chinese pages.
        String country = getResources().getConfiguration().locale.getCountry();
        if (country.equals("CN")) {
            Iterator<HelpListBean> it = data.iterator();
            while (it.hasNext()) {
                HelpListBean bean = it.next();
                String url = bean.getHtmlPath();
                if (!TextUtils.isEmpty(url) && url.endsWith(".html")) {
                    String[] str = url.split("\\.html");
                    if (str.length > 0)
                        bean.setHtmlPath(str[0] + "_zh.html");
                }
            }
        }
    }

    private void initView() {
        // The list is laid out vertically with a divider decoration, and the click listener is
        // attached after the adapter is set.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new HelpListAdapter(getBaseContext(), data);
        RecycleViewDivider divider = new RecycleViewDivider.Builder(this).setType(Type.WITH_BOTTOM).build();
        recyclerView.addItemDecoration(divider);
        recyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(mOnItemClickListener);
    }

    BaseRecyclerViewAdapter.OnItemClickListener mOnItemClickListener = new BaseRecyclerViewAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            // The entry is read from the adapter by position, and its title and asset path are
            // passed to the web screen, which loads the path in its WebView.
            HelpListBean bean = mAdapter.get(position);
            Intent intent = new Intent(HelpListActivity.this, DisplayWebUrlActivity.class);
            intent.putExtra("title", bean.getWebTitle());
            intent.putExtra("url", bean.getHtmlPath());
            startActivity(intent);
        }

        @Override
        public void onItemLongClick(View view, int position) {

        }
    };
}
