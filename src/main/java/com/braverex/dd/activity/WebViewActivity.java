/*
 * Shows a web page in a WebView, taking the URL, title and optional platform id from the launching
 * Intent. After the views are bound, initData, initListener and initView fill the fields,
 * configure the WebView and start loading. The WebViewClient keeps every navigation inside this
 * activity. The chrome client mirrors the page title and loading progress into the header. When a
 * platform id was passed, link clicks and .apk downloads post a PLATFORM_INFO request instead of
 * navigating. After the request, onResponse may open the pending download in an external app,
 * using the flag and URL shared with the download listener.
 */
package com.braverex.dd.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;

import com.braverex.dd.ApiConfig;
import com.braverex.dd.HttpRequester;
import com.braverex.dd.R;
import com.braverex.dd.util.CommonUtils;
import com.braverex.dd.base.BaseActivity;
import com.zhy.http.okhttp.builder.PostFormBuilder;

public class WebViewActivity extends BaseActivity implements View.OnClickListener, HttpRequester.HttpCallback {

    @Bind(R.id.ll_back)
    LinearLayout mLlBack;
    @Bind(R.id.progressBar1)
    ProgressBar mProgressBar1;
    @Bind(R.id.tv_title)
    TextView mTvTitle;
    @Bind(R.id.webview)
    WebView mWebview;
    private String url;
    private String pageTitle;
    private int platformId = -1;    // 平台id，设置之后是下载按钮类型的h5
    private boolean openAfterDownload;  // 下载apk时置位，请求成功后用外部浏览器打开apk地址
    private String downloadUrl;  // 要下载的apk地址


    @Override
    protected int getLayoutId() {
        return R.layout.activity_web_view;
    }

    @Override
    protected void initData() {
        // Both extras may be absent, leaving url or pageTitle null. platformId stays at -1 unless
        // an "id" extra exists, and a present extra that is not an int reads as 0, which still
        // counts as set.
        url = getIntent().getStringExtra("url");
        pageTitle = getIntent().getStringExtra("title");
        if (getIntent().hasExtra("id")) {
            platformId = getIntent().getIntExtra("id", 0);
        }
    }

    @Override
    protected void initListener() {
        immersionBar.keyboardEnable(true).init();
        // This title is only provisional, because onReceivedTitle overwrites it with the page's
        // own title once that arrives.
        mTvTitle.setText(pageTitle);
        webViewSetting();
        // Only platform pages get the download listener, so .apk links on plain pages trigger no
        // request.
        if (platformId != -1) {
            mWebview.setDownloadListener(new ApkDownloadListener());
        }
    }

    @Override
    protected void initView() {
        mLlBack.setOnClickListener(this);
    }


    @JavascriptInterface
    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    private void webViewSetting() {
        WebSettings settings = mWebview.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDefaultTextEncodingName("utf-8");
        settings.setSupportZoom(true);

        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);

        settings.setAppCacheEnabled(true);
        settings.setDomStorageEnabled(true);
        // LOAD_CACHE_ELSE_NETWORK serves any cached copy even if it has expired, so a revisited
        // page may show stale content until the cache is cleared.
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

        mWebview.requestFocus();
        mWebview.setWebViewClient(webViewClient);
        mWebview.setWebChromeClient(webChromeClient);
        mWebview.addJavascriptInterface(new JsBridge(), "android");

        // Loading is started last, so the clients and the "android" bridge are already attached
        // when the first page begins.
        mWebview.loadUrl(url);
    }

    public class JsBridge {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                // Header back and the hardware back key share the same rule: step back through
                // WebView history first, and close the activity only when there is no history.
                if (mWebview.canGoBack()) {
                    mWebview.goBack();
                } else {
                    finish();
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mWebview.canGoBack()) {
                mWebview.goBack();
                return true;
            } else {
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    WebViewClient webViewClient = new WebViewClient() {
        // Returning true always means the WebView never follows a link by itself. In plain mode
        // the code reloads the link explicitly. In platform mode the page stays put, and any link
        // other than the starting URL only sends the platform-info request.
        public boolean shouldOverrideUrlLoading(WebView view, String web_url) {
            CommonUtils.log("web_url:" + web_url);
            if (!web_url.contains("gap://zmxy")) {
                if (platformId != -1) {
                    // Here url is the activity's field, the originally loaded address, not the
                    // onPageFinished parameter that shadows it further down.
                    if (!url.equals(web_url)) {
                        requestPlatformInfo();
                    }
                } else {
                    view.loadUrl(web_url);
                }
            }
            return true;
        }

        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }
    };

    @Override
    protected void onDestroy() {
        if (mWebview != null) {
            mWebview.destroy();
        }
        super.onDestroy();
    }

    WebChromeClient webChromeClient = new WebChromeClient() {
        public boolean onJsAlert(WebView view, String url,
                                 String message, JsResult result) {
            return super.onJsAlert(view, url, message, result);
        }

        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            mTvTitle.setText(title);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // The bar is hidden only at exactly 100. Every other value, including 0 at the start
            // of a new navigation, shows it again and updates its level.
            if (newProgress == 100) {
                mProgressBar1.setVisibility(View.GONE);
            } else {
                mProgressBar1.setVisibility(View.VISIBLE);
                mProgressBar1.setProgress(newProgress);
            }
        }
    };

    // 请求平台信息
    private void requestPlatformInfo() {
        PostFormBuilder builder = new PostFormBuilder();
        // The same request serves both link clicks and downloads, and type is fixed at 1. The
        // reply arrives in onResponse because this activity is the callback.
        builder.addParams("loanPlatformId", String.valueOf(platformId));
        builder.addParams("type", String.valueOf(1));
        new HttpRequester(this).post(this, ApiConfig.PLATFORM_INFO, builder);
    }

    @Override
    public void onResponse(int id, String result) {
        // Every successful PLATFORM_INFO reply is logged. Only a reply that follows an .apk
        // download hands downloadUrl to an external ACTION_VIEW handler.
        if (id == ApiConfig.PLATFORM_INFO.id) {
            CommonUtils.log("result:" + result);
            if (openAfterDownload) {
                // Only the download that set the flag opens outside; a later link click only reports.
                openAfterDownload = false;
                Uri uri = Uri.parse(downloadUrl);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onError(int id, int code, String message) {

    }

    class ApkDownloadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
            CommonUtils.log("------onDownloadStart------" + url);
            // The suffix check is case-sensitive and ignores query strings, so "x.APK" or
            // "x.apk?v=2" is not treated as an apk and nothing is requested.
            if (url.endsWith(".apk")) {
                openAfterDownload = true;
                downloadUrl = url;
                requestPlatformInfo();
            }
        }
    }

}
