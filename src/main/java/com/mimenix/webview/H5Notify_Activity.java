/*
 * Opens an H5 detail page reached from a system notification. The URL comes from the intent's url
 * extra, and when that is missing or empty, normal becomes false and GeTuiReceiver_Guide.linkUrl
 * is used instead. initView loads that URL with MyTools.guideIdAndToken appended and hides the
 * loading animation at full progress. The back icon and the system back key share one exit path:
 * when normal is false they first start Notifycation_Activity, then clear the WebView's H5 data
 * and finish.
 */
package com.mimenix.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.mimenix.R;
import com.mimenix.fragment.shopinfo.Notifycation_Activity;
import com.mimenix.tools.GeTuiReceiver_Guide;
import com.mimenix.tools.LoadingAnimManager;
import com.mimenix.tools.MyTools;

/**
 * 从系统通知栏进入到H5详情
 */
public class H5Notify_Activity extends Activity {

    private WebView webView;

    private String url;

    /**
     * True when the URL came from the intent; false means the fallback link is in use, and leaving
     * the screen then also opens Notifycation_Activity.
     */
    private boolean normal = true;

    private LoadingAnimManager<H5Notify_Activity> animManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyTools.setTheme(this);
        setContentView(R.layout.webview_notify);

        url = getIntent().getStringExtra("url");
        // TextUtils.isEmpty treats both a missing extra (null) and an empty string as absent, so
        // either case switches to the fallback link.
        if (TextUtils.isEmpty(url)) {
            normal = false;
            url = GeTuiReceiver_Guide.linkUrl;
        }
        initView();
    }

    @SuppressLint("JavascriptInterface")
    private void initView() {
        animManager = new LoadingAnimManager<>(this);
        animManager.showAnim(true);
        webView = (WebView) findViewById(R.id.webview_notify);
        WebViewTools.setWebViewAttr(webView);
        webView.addJavascriptInterface(new WebViewTools<H5Notify_Activity>(this), "JavaScriptInterface");
        // Skipped when both the extra and the fallback link are empty, so no page is requested in
        // that case.
        if (!TextUtils.isEmpty(url)) {
            // The guideIdAndToken string is concatenated directly onto the URL, with no separator
            // added here.
            webView.loadUrl(url + MyTools.guideIdAndToken(this));
            Log.w("hurry", "通知详情 url= " + url + MyTools.guideIdAndToken(this));
        }
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                Log.w("hurry", "进度条进度：" + newProgress);
                if (newProgress == 100 && animManager != null) {
                    animManager.showAnim(false);
                    animManager = null;
                }
            }
        });
        findViewById(R.id.ivBack_notifyDetail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the fallback path opens Notifycation_Activity before this activity
                // finishes.
                if (!normal)
                    startActivity(new Intent(H5Notify_Activity.this, Notifycation_Activity.class));
                MyTools.clearH5Data(webView);
                finish();
            }
        });
    }

    /**
     * The back key takes the same steps as the back icon and does not walk back through the
     * WebView's history.
     */
    @Override
    public void onBackPressed() {
        if (!normal)
            startActivity(new Intent(this, Notifycation_Activity.class));
        MyTools.clearH5Data(webView);
        finish();
    }
}
