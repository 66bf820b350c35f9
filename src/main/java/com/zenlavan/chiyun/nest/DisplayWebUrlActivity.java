/*
 * Shows a web page in a WebView under a toolbar title, with both taken from the intent's "title"
 * and "url" extras. initData must run before initViews because initViews loads mUrl. Links open
 * inside the same WebView, except mail and phone links, which go to other apps. Back navigation by
 * key or toolbar home first steps back through page history and closes the screen only when there
 * is none.
 */
package com.zenlavan.chiyun.nest;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.zenlavan.chiyun.R;
import com.zenlavan.chiyun.base.CMActivity;

/**
 * Displays the content of a web link
 */

public class DisplayWebUrlActivity extends CMActivity {

    private String title;
    private String mUrl = null;
    private WebView mWebView;

    @Override
    protected void onMyCreate(Bundle savedInstanceState) {
        super.onMyCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        initData();
        initViews();
    }

    @Override
    protected void onToolBarCreated(@NonNull Toolbar toolbar, @Nullable Bundle savedInstanceState) {
        super.onToolBarCreated(toolbar, savedInstanceState);
        setTitle(title);
        setAppNavigationAsBack(R.drawable.ic_back_default);   // 返回左侧icon图标
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra("title")) {
                // Without a "title" extra the app name is used. With no intent at all, both title
                // and URL stay null.
                title = intent.getStringExtra("title");
            } else {
                title = getString(R.string.app_name);
            }
            if (intent.hasExtra("url")) {
                mUrl = intent.getStringExtra("url");
            }
        }
    }

    private void initViews() {
        mWebView = findViewById(R.id.web_help_center);
        // Pages are laid out at their own viewport width and zoomed out to fit. JavaScript is on,
        // and cached copies are used before the network.
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDisplayZoomControls(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        mWebView.loadUrl(mUrl);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // mailto: and tel: links go to other apps through a VIEW intent; with no app for
                // them the tap does nothing. Every other link is loaded in this WebView, and
                // returning true means the WebView never handles a link on its own.
                if (url.startsWith("mailto:") || url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                } else {
                    view.loadUrl(url);
                }
                return true;
            }
        });
    }

    /**
     * The back key steps back through page history while any remains. Only on the first page does
     * it fall through to the default back handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //返回上一个网页
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Toolbar home behaves like the back key: go back one page if possible, otherwise
            // close.
            case android.R.id.home:
                // home的返回
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                } else {
                    finish();
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
