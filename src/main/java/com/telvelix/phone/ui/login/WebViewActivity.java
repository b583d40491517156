package com.telvelix.phone.ui.login;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telvelix.ott.R;

import java.util.Map;

/**
 * Shows a page of the web site. Extras: "path", a path on the web host of the string resources
 * (or a whole URL); "queryParams", a map of query parameters to add; "backButtonEnabled", whether
 * back may leave the page; "returnToSamePage", whether back first steps back through the pages
 * opened from it.
 */
public class WebViewActivity extends Activity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);

        String path = getIntent().getStringExtra("path");
        Uri.Builder url = (path != null && path.startsWith("http") ? Uri.parse(path)
                : Uri.parse(getString(R.string.PROTOCOL) + "://" + getString(R.string.WEB_URL) + path)).buildUpon();
        Map<?, ?> queryParams = (Map<?, ?>) getIntent().getSerializableExtra("queryParams");
        if (queryParams != null) {
            for (Map.Entry<?, ?> param : queryParams.entrySet()) {
                url.appendQueryParameter(String.valueOf(param.getKey()), String.valueOf(param.getValue()));
            }
        }
        webView.loadUrl(url.build().toString());
    }

    @Override
    public void onBackPressed() {
        if (getIntent().getBooleanExtra("returnToSamePage", false) && webView.canGoBack()) {
            webView.goBack();
        } else if (getIntent().getBooleanExtra("backButtonEnabled", false)) {
            super.onBackPressed();
        }
    }
}
