/*
 * Shows an HTML file from the app's assets, named by the "file" extra, in a WebView with
 * JavaScript turned on. When the "custom" extra is true, it waits for the page to finish loading
 * and then hands the "info" extra to the page's own loadInfoInDiv function.
 */
package com.teltetia.nuevas.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.teltetia.nuevas.R;

public class AppWebViewActivity extends AppCompatActivity {

    private WebView webView;
    String info = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_web_view);

        webView = (WebView) findViewById(R.id.webview);

        loadUrl();
    }

    private void loadUrl(){
        String filename = getIntent().getStringExtra("file");
        // Defaults to false, so callers that leave it out, such as the drawer's About item, get
        // the page alone.
        final boolean isCustom = getIntent().getBooleanExtra("custom", false);
        info = getIntent().getStringExtra("info");

        webView.loadUrl("file:///android_asset/" + filename);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.clearCache(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
               super.onPageFinished(view, url);

                // Runs only once loading has finished, since loadInfoInDiv is defined by the asset
                // page itself.
                if (isCustom) {
                    // HTML-encodes first and then turns newlines into breaks, e.g. "a<b\nc"
                    // becomes "a&lt;b<br />c".
                    String htmlInfo = TextUtils.htmlEncode(info).replaceAll("\n", "<br />");
                    // escape the text so it stays a single JavaScript string literal
                    String escapedInfo = htmlInfo.replace("\\", "\\\\").replace("'", "\\'");
                    view.loadUrl("javascript:loadInfoInDiv('" + escapedInfo + "')");
                }
            }
        });
    }

}
