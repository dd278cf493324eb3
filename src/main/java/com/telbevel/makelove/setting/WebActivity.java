/*
 * Shows a web page in a WebView, taking its title, address and an optional hideTitle flag from
 * intent extras. A chrome client drives a progress bar, and the back key walks the page history
 * before closing the screen. A load error opens NetExceptionActivity with request code 1. When
 * that screen returns RESULT_OK, onActivityResult reloads the same address, forming a retry loop.
 */
package com.telbevel.makelove.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telbevel.makelove.R;

public class WebActivity extends Activity {
    private WebActivity activity;
    private WebView webView;
    private RelativeLayout titleBar;
    /**
     * Both come from the intent extras. url is reused for reloads after a network error.
     */
    private String title, url;
    /**
     * Read from the "hideTitle" extra; when the extra is absent the bar is shown.
     */
    private boolean hideTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_protocol);
        activity = this;
        title = getIntent().getStringExtra("title");
        url = getIntent().getStringExtra("url");
        hideTitle = getIntent().getBooleanExtra("hideTitle", false);
        webView = (WebView) findViewById(R.id.webView);
        titleBar = (RelativeLayout) findViewById(R.id.ll_title);
        TextView titleText = (TextView) titleBar.findViewById(R.id.title);
        titleText.setText(title);
        Button rightButton = (Button) titleBar.findViewById(R.id.btn_nav_right);
        rightButton.setVisibility(View.GONE);
        ImageButton imageButton = (ImageButton) titleBar.findViewById(R.id.back);
        imageButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                activity.finish();
            }
        });
        if (hideTitle) {
            titleBar.setVisibility(View.GONE);
        }
        final ProgressBar myProgressBar = (ProgressBar) findViewById(R.id.myProgressBar);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // 当前进度 100 时使ProgressBar不可见
                if (newProgress == 100) {
                    myProgressBar.setVisibility(View.INVISIBLE);
                } else {
                    if (View.INVISIBLE == myProgressBar.getVisibility()) {
                        myProgressBar.setVisibility(View.VISIBLE);
                    }
                    myProgressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
        setupWebView();
    }

    protected void setupWebView() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);  // 设置WebView支持JavaScript
        webSettings.setAllowFileAccess(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setBuiltInZoomControls(true);  // 设置出现缩放工具
        webSettings.setUseWideViewPort(true);  // 扩大比例的缩放
        webSettings.setLoadWithOverviewMode(true);  // 自适应屏幕
        webSettings.setDomStorageEnabled(true);
        webView.loadUrl(url);     // 加载url
        // Installed right after loadUrl, so load errors for this page reach the error screen.
        webView.setWebViewClient(new ErrorRedirectWebViewClient());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {// 手机后退键的操作
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            // Back first steps through the WebView history, for example from a followed link back
            // to the start page. Only with no history left does it finish the activity.
            if (webView.canGoBack()) {
                webView.goBack();// 返回上一页面
                return true;
            } else {
                activity.finish();
                return super.onKeyDown(keyCode, event);
            }
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1 matches the request code passed in onReceivedError. Any other result, including a
        // cancelled error screen, leaves the page as it is.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                // Reloads the url from the intent, not the address that failed, so links followed
                // before the error are not reopened.
                webView.loadUrl(url);     //加载url
            }
        }
    }

    /**
     * Leaves navigation to the default behaviour and turns each reported load error into a visit
     * to the error screen.
     */
    private class ErrorRedirectWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // The short start form hides the error screen's title, so the user returns by tapping
            // refresh, which triggers the reload in onActivityResult.
            NetExceptionActivity.start(activity, 1);
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }
}
