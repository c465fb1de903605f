/*
 * Shows a fixed H5 page in a WebView, with a loading animation that is hidden once the page
 * reports full progress, and a back icon that closes the screen. onCreate applies the theme and
 * layout, then initView sets the WebView attributes, attaches the JavaScript bridge, loads the URL
 * and registers the progress listener.
 */
package com.mimenix.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.mimenix.R;
import com.mimenix.tools.LoadingAnimManager;
import com.mimenix.tools.MyTools;
import com.mimenix.tools.UrlTools;

public class H5NormalProgrem_Activity extends Activity {

    /**
     * Non-null only while the loading animation is showing; the progress callback nulls it after
     * hiding, so later 100% reports do nothing.
     */
    private LoadingAnimManager<H5NormalProgrem_Activity> animManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyTools.setTheme(this);
        setContentView(R.layout.webview_normalproblem);

        initView();
    }

    @SuppressLint("JavascriptInterface")
    private void initView() {
        animManager = new LoadingAnimManager<>(this);
        animManager.showAnim(true);
        WebView webView = (WebView) findViewById(R.id.webview_normalProblem);
        WebViewTools.setWebViewAttr(webView);
        // Exposes a WebViewTools bound to this activity to page scripts under the name
        // JavaScriptInterface.
        webView.addJavascriptInterface(new WebViewTools<H5NormalProgrem_Activity>(this), "JavaScriptInterface");
        webView.loadUrl(UrlTools.h5_normalproblem);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                Log.w("hurry", "进度条进度：" + newProgress);
                // Progress can reach 100 more than once, for example on a reload, and the null
                // check turns those later reports into no-ops.
                if (newProgress == 100 && animManager != null) {
                    animManager.showAnim(false);
                    animManager = null;
                }
            }
        });
        findViewById(R.id.ivBack_normalProblem).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
