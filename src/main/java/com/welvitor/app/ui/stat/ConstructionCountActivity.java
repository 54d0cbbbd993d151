/*
 * Loads a fixed page, passed through AppConfig.resolveUrl, into a WebView with JavaScript enabled.
 * A progress dialog shows while the page loads. The WebViewClient shows the dialog at every page
 * start and dismisses it at every finish. The dialog's key handling lets back abort the load and
 * close the activity.
 */
package com.welvitor.app.ui.stat;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welvitor.app.common.AppConfig;
import com.welvitor.app.ui.BaseActivity;
import com.welvitor.app_hn.R;

public class ConstructionCountActivity extends BaseActivity
{
    WebView webView;
    ProgressDialog progressDialog;
    String url = "http://203.0.113.10:8080/MOBILE/demo/constructionCount.html";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.construction_count);
        webView = (WebView) findViewById(R.id.constructionCountWebView);
        webView.getSettings().setJavaScriptEnabled(true);
        // While the dialog is shown its window gets key events, so back is handled here rather
        // than by the activity.
        progressDialog = new ProgressDialog(ConstructionCountActivity.this)
        {
            @Override
            public boolean onKeyDown(int keyCode, KeyEvent event)
            {
                // Back stops loading, closes the dialog and finishes the activity. The key is then
                // still passed to the default handling.
                if (keyCode == KeyEvent.KEYCODE_BACK)
                {
                    webView.stopLoading();
                    progressDialog.dismiss();
                    finish();
                }
                return super.onKeyDown(keyCode, event);
            }
        };
        webView.setWebViewClient(new WebViewClient()
        {
            @Override
            public void onPageFinished(WebView view, String url)
            {
                progressDialog.dismiss();
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon)
            {
                // Title and message are set again at each page start, after the dialog is already
                // visible.
                progressDialog.show();
                progressDialog.setTitle("\ufffd\ufffd\ufffd\u053a\ufffd");
                progressDialog.setMessage("\u04b3\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u0423\ufffd\ufffd\ufffd\ufffd\u053a\ufffd...");
                // The initial scale is a percentage, so the page opens at 90 percent zoom.
                webView.setInitialScale(90);
                super.onPageStarted(view, url, favicon);
            }
        });
        webView.loadUrl(AppConfig.resolveUrl(url));
    }
}
