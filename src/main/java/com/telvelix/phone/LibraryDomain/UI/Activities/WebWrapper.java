/*
 * Shows a web page in an in-app WebView under a toolbar titled from the intent. The URL and title
 * come from intent extras, each with a fallback value. A horizontal progress dialog tracks the
 * load: it is shown when a page starts, updated by the chrome client, and dismissed when the page
 * finishes or an error is reported. A back button is shown only while the WebView has history to
 * go back to.
 */
package com.telvelix.phone.LibraryDomain.UI.Activities;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.telvelix.phone.LibraryDomain.Utilites.ResourcesUtils;
import com.telvelix.phone.R;

public class WebWrapper extends AppCompatActivity {

  WebView myWebView;
  Button myBackBtn;
  ProgressDialog myProgressDialog;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_web_wrapper);
    myWebView = (WebView) findViewById(R.id.webView);
    myBackBtn = (Button) findViewById(R.id.back_btn);
    myProgressDialog = new ProgressDialog(this);

    final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);


    // getString with a default returns the fallback when the title extra is absent.
    String title = getIntent().getExtras().getString("title", "ExampleCo");
    String loadingText = ResourcesUtils.access(this).getString(R.string.webwrapper_loading);

    // The loading text and the title are joined directly, with no separator added here.
    myProgressDialog.setMessage(loadingText + title);
    toolbar.setTitle(title);
    toolbar.setTitleTextColor(Color.WHITE);
    toolbar.setNavigationOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });

    // Without a url extra the fallback address is loaded instead.
    String url = getIntent().getExtras().getString("url", "www.exampleco.example");

    WebChromeClient wb = new WebChromeClient() {
      @Override
      public void onProgressChanged(WebView view, int newProgress) {
        // WebView reports progress from 0 to 100, which matches the maximum set on the dialog when
        // each page starts.
        myProgressDialog.setProgress(newProgress);
      }
    };
    myWebView.setWebChromeClient(wb);

    WebViewClient wvc = new WebViewClient() {
      @Override
      public void onPageStarted(WebView view, String url, Bitmap icon) {
        // The dialog is switched to a determinate horizontal bar and shown on every page start,
        // including pages reached by links or the back button.
        myProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        myProgressDialog.setIndeterminate(false);
        myProgressDialog.setMax(100);
        myProgressDialog.show();
      }

      @Override
      public void onPageFinished(WebView view, String url) {
        myProgressDialog.dismiss();
        // Back-button visibility is recomputed after each load, so it appears once a second page
        // has been visited.
        myBackBtn.setVisibility(myWebView.canGoBack() ? View.VISIBLE : View.GONE);
      }

      @Override
      public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // This overload is also called for failed sub-resources, so any reported error closes the
        // dialog, even when the main page keeps loading.
        myProgressDialog.dismiss();
        myBackBtn.setVisibility(myWebView.canGoBack() ? View.VISIBLE : View.GONE);
      }
    };

    WebSettings mWebSettings = myWebView.getSettings();

    myWebView.setWebViewClient(wvc);
    mWebSettings.setJavaScriptEnabled(true);
    mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);
    mWebSettings.setSupportMultipleWindows(false);
    mWebSettings.setLoadWithOverviewMode(true);
    mWebSettings.setSupportZoom(true);
    mWebSettings.setDisplayZoomControls(true);
    mWebSettings.setBuiltInZoomControls(true);
    myWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
    myWebView.setScrollbarFadingEnabled(true);

    // The client and settings are applied above so that they are in place before the first load
    // starts.
    myWebView.loadUrl(url);
    myBackBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Goes one step back in the WebView's own history; the visibility set here is recomputed
        // when the previous page finishes loading.
        myWebView.goBack();
        myBackBtn.setVisibility(myWebView.canGoBack() ? View.VISIBLE : View.GONE);
      }
    });
  }

}
