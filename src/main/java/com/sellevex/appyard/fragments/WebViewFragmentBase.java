/*
 * Inflates a WebView as the whole fragment view and loads the url argument into it once, at
 * creation.
 */
package com.sellevex.appyard.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import no.appyard.kristiansand.R;

/**
 * Shows the page at the "url" argument. Links open inside the same view.
 */
abstract class WebViewFragmentBase extends Fragment
{
    protected WebView mWebView;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        mWebView = (WebView) inflater.inflate(R.layout.fragment_web_view, container, false);
        mWebView.setWebViewClient(new WebViewClient());
        // JavaScript is turned on before loadUrl, so the very first page loaded can already run
        // its scripts.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.loadUrl(getArguments().getString("url"));
        return mWebView;
    }
}
