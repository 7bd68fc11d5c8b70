/*
 * Registers itself as the WebView's WebViewClient, and an inner WebChromeClient on the same
 * WebView. Load progress from the chrome client and load errors from onReceivedError both go to
 * one Listener. Both callbacks read the listener field, so setListener must be called before the
 * WebView starts loading.
 */
package com.google.googlex.pancetta.mobilehost.core.normal.webview;

import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.common.base.Preconditions;

/**
 * Installs itself on a WebView and reports its load progress and errors to a listener.
 */
public class PancettaWebViewClient extends WebViewClient {
  /**
   * Notified of the progress and errors of the pages loaded in the WebView.
   */
  public interface Listener {
    void onPancettaWebViewClientProgress(
        PancettaWebViewClient pancettaWebViewClient, int progress);

    void onPancettaWebViewClientError(
        PancettaWebViewClient pancettaWebViewClient, int errorCode, String description,
        String failingUrl);
  }

  private Listener listener;

  public PancettaWebViewClient(WebView webView) {
    webView.setWebViewClient(this);
    webView.setWebChromeClient(new WebChromeClient() {
      @Override
      public void onProgressChanged(WebView view, int newProgress) {
        // newProgress is the WebChromeClient percentage, from 0 to 100.
        listener.onPancettaWebViewClientProgress(PancettaWebViewClient.this, newProgress);
      }
    });
  }

  public void setListener(Listener listener) {
    this.listener = Preconditions.checkNotNull(listener);
  }

  @Override
  public void onReceivedError(
      WebView view, int errorCode, String description, String failingUrl) {
    // The error code, description and failing URL are passed through unchanged.
    listener.onPancettaWebViewClientError(this, errorCode, description, failingUrl);
  }
}
