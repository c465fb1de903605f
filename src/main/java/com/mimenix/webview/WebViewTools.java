/*
 * Holds the WebView settings used for H5 pages and a bridge object whose closePage method lets a
 * page finish the Activity hosting it. The Activity is held only through a weak reference, so the
 * bridge does not keep it alive. Once the Activity has been collected, closePage does nothing.
 */
package com.mimenix.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.lang.ref.WeakReference;

/**
 * H5 页面的设置，以及注册为 "JavaScriptInterface" 供页面调用的方法
 */
public class WebViewTools<T extends Activity> {

    private final WeakReference<T> mActivity;

    public WebViewTools(T activity) {
        mActivity = new WeakReference<>(activity);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public static void setWebViewAttr(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // 页面内的链接在本界面打开
        webView.setWebViewClient(new WebViewClient());
    }

    /**
     * 页面调用 JavaScriptInterface.closePage() 关闭当前界面
     */
    @JavascriptInterface
    public void closePage() {
        final T activity = mActivity.get();
        if (activity != null) {
            // JavaScript bridge calls arrive on a WebView background thread, so finish is posted
            // to the UI thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.finish();
                }
            });
        }
    }
}
