/*
 * Builds a WebView in code, not from a layout, and loads the URL stored in the fragment's
 * arguments under Utils.EXTRA_DISPLAY_URL; requireArguments throws if the fragment was created
 * without arguments.
 */
package com.zenlavan.chiyun.nest;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zenlavan.chiyun.util.Utils;

/**
 * Shows the web page named by the "url" argument, as DisplayWebUrlActivity does for a whole screen.
 */
public class DisplayWebUrlFragment extends Fragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        WebView webView = new WebView(inflater.getContext());
        // A plain WebViewClient keeps link taps inside this view instead of handing them to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(requireArguments().getString(Utils.EXTRA_DISPLAY_URL));
        return webView;
    }
}
