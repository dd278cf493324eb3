/*
 * Shows a web page passed in by Intent extras: "url" is loaded and "title" goes in the header bar.
 * A progress bar follows the load, and a failure panel appears when the network check fails at
 * startup. That panel's reload button checks again and reloads once a connection exists. The back
 * key steps through the WebView's history first, and the header back button closes the screen at
 * once.
 */
package com.telbevel.makelove.view;

import android.app.Activity;
import android.graphics.Bitmap;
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
import com.telbevel.makelove.util.NetworkUtils;

/**
 * 一个简陋但可用的网页加载界面
 */
public class WebViewActivity extends Activity {

    private String url = "";
    private String title;
    private String actNo;
    private RelativeLayout titleLayout;
    private TextView titleView;
    private ImageButton backButton;
    private WebViewActivity activity;
    private WebView webView;
    private RelativeLayout netFailedLayout;
    private Button reloadButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        activity = this;

        // Missing extras leave these null; the defaults set above do not survive this step.
        url = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("title");
        actNo = getIntent().getStringExtra("actNo");
        // Views must be bound before showTitle uses titleView and before the settings below use
        // webView.
        initViews();
        showTitle();

        // The failure panel is shown, but the load below still goes ahead.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            netFailedLayout.setVisibility(View.VISIBLE);
        }

        WebSettings mSettings = webView.getSettings();
        // Scripts, file access, DOM storage and built-in zoom are enabled. Wide viewport together
        // with overview mode makes the page fit the screen width.
        mSettings.setJavaScriptEnabled(true);
        mSettings.setAllowFileAccess(true);
        mSettings.setDefaultTextEncodingName("utf-8");
        mSettings.setBuiltInZoomControls(true);
        mSettings.setUseWideViewPort(true);
        mSettings.setLoadWithOverviewMode(true);
        mSettings.setDomStorageEnabled(true);
        webView.loadUrl(url);

        // Setting a WebViewClient keeps link clicks inside this WebView instead of handing them to
        // a browser app.
        webView.setWebViewClient(new WebPageClient());
    }

    private void initViews() {
        titleLayout = (RelativeLayout) findViewById(R.id.ll_title);
        // The title and back views are found inside the header layout, and the reload button
        // inside the failure panel.
        titleView = (TextView) titleLayout.findViewById(R.id.title);
        backButton = (ImageButton) titleLayout.findViewById(R.id.back);
        webView = (WebView) findViewById(R.id.webView);
        netFailedLayout = (RelativeLayout) findViewById(R.id.netFailed);
        reloadButton = (Button) netFailedLayout.findViewById(R.id.btnReLoad);
        final ProgressBar mProgressBar = (ProgressBar) findViewById(R.id.myProgressBar);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar hides only at 100. Any lower value shows it again if it was hidden and
                // sets the value, for example 40 shows the bar at 40.
                if (newProgress == 100) {
                    mProgressBar.setVisibility(View.INVISIBLE);//加载完网页进度条消失
                } else {
                    if (View.INVISIBLE == mProgressBar
                            .getVisibility()) {
                        mProgressBar.setVisibility(View.VISIBLE);//开始加载网页时显示进度条
                    }
                    mProgressBar.setProgress(newProgress);//设置进度值
                }
                super.onProgressChanged(view, newProgress);
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks the network on every tap; the panel hides and the page reloads only when
                // a connection exists.
                if (!NetworkUtils.isNetworkAvailable(activity)) {
                    netFailedLayout.setVisibility(View.VISIBLE);
                } else {
                    netFailedLayout.setVisibility(View.GONE);
                    webView.reload();
                }
            }
        });
    }

    private void showTitle() {
        titleView.setText(title);
    }

    /**
     * Back with history goes back one page and consumes the key; back without history goes to the
     * Activity's default handling, which closes the screen. Other keys return false without
     * calling super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            if (webView.canGoBack()) {
                webView.goBack(); // goBack()表示返回WebView的上一页面
                handled = true;
            } else
                handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    /**
     * Each override only calls the superclass, so navigation, errors and page starts get the
     * WebViewClient defaults, and links load in place.
     */
    private class WebPageClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }
    }
}
