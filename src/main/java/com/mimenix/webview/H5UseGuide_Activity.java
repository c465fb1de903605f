/*
 * Shows a usage-guide page whose URL comes from the intent's url extra, with a loading animation
 * that is hidden at full progress. The system back key first steps back through the WebView's own
 * history, and only when none is left does it clear the H5 data and finish.
 */
package com.mimenix.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.mimenix.R;
import com.mimenix.tools.LoadingAnimManager;
import com.mimenix.tools.MyTools;

/**
 * 使用指南
 */

public class H5UseGuide_Activity extends Activity{

    /**
     * Kept as a field because onBackPressed needs it to check and walk the page history.
     */
    private WebView webView;

    private LoadingAnimManager<H5UseGuide_Activity> animManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyTools.setTheme(this);
        setContentView(R.layout.webview_useguide);

        // Read once here and handed to initView, which loads it as given.
        String url = getIntent().getStringExtra("url");
        initView(url);
    }

    @SuppressLint("JavascriptInterface")
    private void initView(String url) {
        animManager = new LoadingAnimManager<>(this);
        animManager.showAnim(true);
        webView = (WebView) findViewById(R.id.webview_useguide);
        WebViewTools.setWebViewAttr(webView);
        webView.addJavascriptInterface(new WebViewTools<H5UseGuide_Activity>(this), "JavaScriptInterface");
        webView.loadUrl(url);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                Log.w("hurry", "进度条进度：" + newProgress);
                // animManager is nulled after hiding, so only the first 100% report hides the
                // animation.
                if (newProgress == 100 && animManager != null) {
                    animManager.showAnim(false);
                    animManager = null;
                }
            }
        });
    }

    /**
     * Example: the guide page links from A to B, so the first back press returns from B to A, and
     * the second finds no history, clears the data and closes the screen.
     */
    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            Log.w("hurry", "canGoBack  canGoBack  111");
            webView.goBack();
        } else {
            Log.w("hurry", "canGoBack  canGoBack  222");
            MyTools.clearH5Data(webView);
            finish();
        }
    }
}
