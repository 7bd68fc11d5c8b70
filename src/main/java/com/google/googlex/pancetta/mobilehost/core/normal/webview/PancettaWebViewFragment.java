package com.google.googlex.pancetta.mobilehost.core.normal.webview;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.WebView;

import com.google.android.libraries.bluetoothle.android.util.Log;
import com.google.android.libraries.bluetoothle.dagger.DaggerFragment;
import com.google.common.base.Preconditions;

/**
 * Fragment for pancetta webview screens.
 */
public abstract class PancettaWebViewFragment extends DaggerFragment implements
        PancettaWebViewClient.Listener {
    private static final String TAG = PancettaWebViewFragment.class.getSimpleName();
    /**
     * Saved-state key for the WebView bundle; it is built from this base class's name, so every
     * subclass writes under the same key.
     */
    private static final String WEBVIEW_STATE_KEY = TAG + "WebView";
    /**
     * Log tag for the concrete subclass, unlike TAG, which always names this base class.
     */
    private final String tag = getClass().getSimpleName();
    private PancettaWebViewClient pancettaWebViewClient;
    private WebView webView;
    private Bundle webViewBundle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Only kept here; the WebView does not exist yet, so the state is applied later in
            // onViewStateRestored.
            webViewBundle = savedInstanceState.getBundle(WEBVIEW_STATE_KEY);
        }
    }

    /**
     * Whether there is a webview bundle to later restore state.
     */
    protected boolean haveWebViewBundle() {
        return webViewBundle != null;
    }

    /**
     * Sets up the webView.  This should be a WebView that is part of
     * the xml layout, or part of the xml layout that is inflated
     * onCreate().
     *
     * @param webView The view to host.
     */
    protected void setWebView(WebView webView) {
        // Must run before the view-state callbacks, onResume and onPause, which use webView
        // without a null check.
        this.webView = Preconditions.checkNotNull(webView);
        // A new client is made for each call, so listener callbacks from a client set up by an
        // earlier call are ignored in onPancettaWebViewClientError.
        pancettaWebViewClient = new PancettaWebViewClient(webView);
        pancettaWebViewClient.setListener(this);
    }

    /**
     * Returns the PancettaWebViewClient.
     */
    protected PancettaWebViewClient getPancettaWebViewClient() {
        Preconditions.checkNotNull(pancettaWebViewClient, "Must first call setWebView");
        return pancettaWebViewClient;
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (webViewBundle != null) {
            // Needs setWebView to have run by now; a saved bundle with no webView set throws here.
            webView.restoreState(webViewBundle);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The bundle is made fresh from the live WebView; if webView is null, the bundle last read
        // in onCreate is saved again instead.
        saveWebView();
        outState.putBundle(WEBVIEW_STATE_KEY, webViewBundle);
        super.onSaveInstanceState(outState);
    }

    /**
     * Saves the state of the WebView.
     */
    protected void saveWebView() {
        if (webView != null) {
            webViewBundle = new Bundle();
            webView.saveState(webViewBundle);
        }
    }

    @Override
    public void onPause() {
        // The WebView is paused before the fragment's own pause, the reverse of the order in
        // onResume.
        webView.onPause();
        super.onPause();
    }

    /**
     * Enables JavaScript and adds a javascript interface to the web view.
     *
     * @param jsObject the interface.
     * @param jsObjectName the javascript name of the interface.
     */
    @SuppressLint("SetJavaScriptEnabled")
    @SuppressWarnings({"JavascriptInterface"})
    protected void setWebViewJavaScript(Object jsObject, String jsObjectName) {
        Preconditions.checkNotNull(webView, "must call setWebView");
        // Once enabled, JavaScript stays on for this WebView, and the interface object can be
        // called from any page it loads.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(jsObject, jsObjectName);
    }

    /**
     * Called on progress updates.
     */
    @Override
    public void onPancettaWebViewClientProgress(
            PancettaWebViewClient thatPancettaWebViewClient, int progress) {}

    @Override
    public void onPancettaWebViewClientError(
            PancettaWebViewClient thatPancettaWebViewClient, int errorCode,
            String description, String failingUrl) {
        // Only errors from the current client are logged; callbacks from a client replaced by a
        // later setWebView call are dropped.
        if (thatPancettaWebViewClient == pancettaWebViewClient) {
            Log.wfmt(tag,
                    "onPancettaWebViewClientError: errorCode=%s description=[%s] failingUrl=[%s]",
                            errorCode, description, failingUrl);
        }
    }
}
