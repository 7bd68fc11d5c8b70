/*
 * Fetches terms of service for an account, shows them in a WebView, and records whether the user
 * accepted. On resume, a state machine moves from init to loading the terms with a background RPC,
 * then loading the page, then page loaded, and finally accepted. On success the returned document
 * is loaded as HTML. On failure a bundled error page is shown, and it reads the error through a
 * JavaScript object named "DATA". Page progress of 100 enables the accept or retry button. State,
 * error text and the response, as JSON, survive recreation through the instance bundle.
 */
package com.google.googlex.pancetta.mobilehost.core.normal.setup2;

import android.accounts.Account;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.google.android.libraries.bluetoothle.android.util.Log;
import com.google.android.libraries.bluetoothle.app.Fsm;
import com.google.api.client.json.GenericJson;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.util.Key;
import com.google.api.services.pancetta.model.GetTosResponse;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.googlex.pancetta.mobilehost.core.common.Json;
import com.google.googlex.pancetta.mobilehost.core.common.MoreThrowables;
import com.google.googlex.pancetta.mobilehost.core.normal.sensorupload.SensorRpcClient;
import com.google.googlex.pancetta.mobilehost.core.normal.webview.PancettaWebViewClient;
import com.google.googlex.pancetta.mobilehost.core.normal.webview.PancettaWebViewFragment;
import com.google.googlex.pancetta.mobilehost.core.rpc.RpcException;

import javax.inject.Inject;

public class SetupTosFragment extends PancettaWebViewFragment implements View.OnClickListener {

  interface Listener {
    void onSetupTosFragmentOk(SetupTosFragment setupTosFragment);
  }

  public class JavaScriptObject extends GenericJson {
    @Key
    private final String errorMessage = SetupTosFragment.this.errorMessage;

    @Key
    private final String retry = getString(resources.stringNormalSetupTosRetryButton());

    @JavascriptInterface
    public String get() {
      // Called by page JavaScript; it returns both fields as one JSON string.
      return Json.toJson(this, jsonFactory);
    }
  }

  private static final String TAG = SetupTosFragment.class.getSimpleName();

  private static final String ACCOUNT_KEY = String.valueOf(TAG) + "Account";
  private static final String FSM_STATE_KEY = String.valueOf(TAG) + "Fsm";
  private static final String ERROR_MESSAGE_STATE_KEY = String.valueOf(TAG) + "ErrorMessage";
  private static final String GET_TOS_RESPONSE_JSON_STATE_KEY = String.valueOf(TAG)
      + "GetTosResponse";

  // @formatter:off
  private final Fsm fsm = new Fsm(FSM_INIT);
  /**
   * FSM_INIT moves to FSM_LOADING_TOS at once. FSM_ACCEPTED is final until a new instance is
   * created.
   */
  private static final int FSM_INIT            = 0;
  private static final int FSM_LOADING_TOS     = 1;
  private static final int FSM_LOADING_WEBVIEW = 2;
  private static final int FSM_WEBVIEW_LOADED  = 3;
  private static final int FSM_ACCEPTED        = 4;
  // @formatter:on

  @Inject
  SensorRpcClient sensorRpcClient;

  @Inject
  Resources resources;

  @Inject
  JsonFactory jsonFactory;

  private Listener listener;
  /**
   * Null until a fetch succeeds or a bundle restores it; cleared on fetch error and on retry.
   */
  private GetTosResponse getTosResponse;
  /**
   * Null or empty means no error. Any other value selects the error page and, once loaded, the
   * retry button.
   */
  private String errorMessage;
  private WebView webView;
  private View progressFrame;
  private View acceptButton;
  private View retryButton;

  /**
   * Other instances have no arguments, and the background fetch reads the account from them.
   */
  public static SetupTosFragment newInstance(Account account) {
    Bundle bundle = new Bundle();
    bundle.putParcelable(ACCOUNT_KEY, account);

    SetupTosFragment setupTosFragment = new SetupTosFragment();
    setupTosFragment.setArguments(bundle);
    return setupTosFragment;
  }

  void setListener(Listener listener) {
    this.listener = Preconditions.checkNotNull(listener);
  }

  String getAcceptedTosVersion() {
    // Returns null in every state except accepted.
    return (fsm.is(FSM_ACCEPTED)) ? getTosResponse.getVersion() : null;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    if (savedInstanceState != null) {
      // A missing key falls back to FSM_INIT, which restarts the fetch.
      fsm.set(savedInstanceState.getInt(FSM_STATE_KEY, FSM_INIT));
      errorMessage = savedInstanceState.getString(ERROR_MESSAGE_STATE_KEY);

      String getTosResponseJson = savedInstanceState.getString(GET_TOS_RESPONSE_JSON_STATE_KEY);
      // Missing or empty JSON leaves getTosResponse null, as it was before any fetch.
      if (!Strings.isNullOrEmpty(getTosResponseJson)) {
        getTosResponse = Json.fromJson(getTosResponseJson, GetTosResponse.class, jsonFactory);
      }
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Disk reads are allowed only during inflation. The finally block restores the previous policy
    // even if inflation throws.
    StrictMode.ThreadPolicy old = StrictMode.allowThreadDiskReads();
    View view;
    try {
      view = inflater.inflate(resources.layoutNormalSetupTosFragment(), null);
    } finally {
      StrictMode.setThreadPolicy(old);
    }

    webView = (WebView) view.findViewById(resources.idNormalSetupTosText());
    setWebView(webView);

    progressFrame = view.findViewById(resources.idNormalSetupTosProgressFrame());
    acceptButton = view.findViewById(resources.idNormalSetupTosAcceptButton());
    retryButton = view.findViewById(resources.idNormalSetupTosRetryButton());

    // After restoration with an error, the error page needs DATA again.
    if (!Strings.isNullOrEmpty(errorMessage)) {
      // Expose the error details to the error page's JavaScript as "DATA".
      setWebViewJavaScript(new JavaScriptObject(), "DATA");
    }

    return view;
  }

  @Override
  public void onResume() {
    super.onResume();
    fsm();
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    // Saved together with the error text so onCreate can rebuild both.
    String getTosResponseJson = Json.toJson(getTosResponse, jsonFactory);
    outState.putString(GET_TOS_RESPONSE_JSON_STATE_KEY, getTosResponseJson);

    outState.putString(ERROR_MESSAGE_STATE_KEY, errorMessage);
    outState.putInt(FSM_STATE_KEY, fsm.get());
    super.onSaveInstanceState(outState);
  }

  @SuppressWarnings("fallthrough")
  private void fsm() {
    // Put the views into the desired state based on the current state.
    setViewStates();

    switch (fsm.get()) {
      case FSM_INIT: {
        // The state is updated and views refreshed before the fetch starts, so the progress frame
        // shows while it runs.
        fsm.set(FSM_LOADING_TOS);
        setViewStates();
        // Fall through.
      }
      case FSM_LOADING_TOS: {
        // A restored FSM_LOADING_TOS starts a new fetch, because an in-flight result is not saved.
        fsmLoadingTos();
        break;
      }
      case FSM_LOADING_WEBVIEW: {
        fsmLoadingWebview();
        break;
      }
      case FSM_WEBVIEW_LOADED: {
        fsmWebviewLoaded();
        break;
      }
      case FSM_ACCEPTED: {
        // We're done, nothing else to do.
        break;
      }
      default: {
        throw new IllegalStateException(String.format("fsm=[%s]", fsm));
      }
    }
  }

  private void fsmLoadingTos() {
    fsm.checkState(FSM_LOADING_TOS);

    // Fetch the TOS in the background on the thread pool executor.
    new AsyncTask<Void, Void, Void>() {
      @Override
      protected Void doInBackground(Void... unusedParams) {
        try {
          // Arguments exist only for fragments made by newInstance.
          Bundle bundle = getArguments();
          Account account = bundle.getParcelable(ACCOUNT_KEY);
          getTosResponse = sensorRpcClient.unregisteredSensorGetTargetTos(account.name);
          // Cleared so an earlier error does not hide this successful result.
          errorMessage = null;
        } catch (RpcException e) {
          getTosResponse = null;
          // The exception text becomes the error shown on the error page.
          errorMessage = MoreThrowables.toString(e);
        }
        return null;
      }

      @Override
      protected void onPostExecute(Void unusedResult) {
        // A fragment detached meanwhile, as on rotation, is done; its successor fetches anew.
        if (!isAdded()) {
          return;
        }
        // An empty document is reported before an empty version. For example, a response with a
        // document but an empty version yields "null or empty TOS version", and the response is
        // kept.
        if (Strings.isNullOrEmpty(errorMessage)) {
          // getTosResponse must not be null if errorMessage hasn't been set.
          if (Strings.isNullOrEmpty(getTosResponse.getDocument())) {
            errorMessage = "null or empty TOS document";
          } else if (Strings.isNullOrEmpty(getTosResponse.getVersion())) {
            errorMessage = "null or empty TOS version";
          }
        }
        // Both success and error continue to page loading. The error page is itself a page to
        // load.
        fsm.set(FSM_LOADING_WEBVIEW);
        fsmLoadingWebview();
      }
    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
  }

  private void fsmLoadingWebview() {
    fsm.checkState(FSM_LOADING_WEBVIEW);

    // The fetch always leaves one of the two set, so this fails only on an inconsistent restore.
    Preconditions.checkState(
        !Strings.isNullOrEmpty(errorMessage) || getTosResponse != null
        , "errorMessage and getTosResponse both null");

    if (!Strings.isNullOrEmpty(errorMessage)) {
      setWebViewJavaScript(new JavaScriptObject(), "DATA");
      // DATA is rebuilt just before loading, so the page reads the current errorMessage.
      webView.loadUrl("file:///android_asset/setup/setup_tos_error.html");
    } else {
      String html = getTosResponse.getDocument();
      // The document is passed as-is and decoded as UTF-8 text.
      webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
    }
  }

  @Override
  public void onPancettaWebViewClientProgress(PancettaWebViewClient pancettaWebViewClient,
      int progress) {
    // Ignores progress from any client other than this fragment's own.
    if (pancettaWebViewClient == getPancettaWebViewClient()) {
      // Only the first 100 while loading counts. Later reloads in FSM_WEBVIEW_LOADED or
      // FSM_ACCEPTED change nothing.
      if (progress == 100 && fsm.is(FSM_LOADING_WEBVIEW)) {
        saveWebView();
        fsm.set(FSM_WEBVIEW_LOADED);
        fsmWebviewLoaded();
      }
    }
  }

  private void fsmWebviewLoaded() {
    fsm.checkState(FSM_WEBVIEW_LOADED);

    // Show the loaded page and enable the matching button.
    setViewStates();
  }

  private void setViewStates() {
    // The page is visible only once loaded; before that the progress frame covers it.
    if (fsm.any(FSM_WEBVIEW_LOADED, FSM_ACCEPTED)) {
      webView.setVisibility(View.VISIBLE);
      progressFrame.setVisibility(View.GONE);
    } else {
      webView.setVisibility(View.GONE);
      progressFrame.setVisibility(View.VISIBLE);
    }

    // Pick which button is shown: retry after an error, accept otherwise.
    View enabledButton;
    View disabledButton;
    // Retry appears only after a loaded page with an error. For example, in FSM_LOADING_WEBVIEW
    // with an error, accept is shown but disabled; after loading, retry is shown and enabled.
    if (fsm.any(FSM_WEBVIEW_LOADED, FSM_ACCEPTED) && !Strings.isNullOrEmpty(errorMessage)) {
      enabledButton = retryButton;
      disabledButton = acceptButton;
    } else {
      enabledButton = acceptButton;
      disabledButton = retryButton;
    }

    // The buttons are mutually exclusive: show the enabledButton and hide the disabledButton.
    enabledButton.setVisibility(View.VISIBLE);
    disabledButton.setVisibility(View.GONE);

    // The shown button is clickable in both loaded and accepted, so accept stays clickable after
    // acceptance.
    if (fsm.any(FSM_WEBVIEW_LOADED, FSM_ACCEPTED)) {
      enabledButton.setEnabled(true);
      enabledButton.setClickable(true);
      enabledButton.setOnClickListener(this);
    } else {
      enabledButton.setEnabled(false);
      enabledButton.setClickable(false);
      enabledButton.setOnClickListener(null);
    }

    disabledButton.setEnabled(false);
    disabledButton.setClickable(false);
    disabledButton.setOnClickListener(null);
  }

  @Override
  public void onClick(View v) {
    if (v == acceptButton) {
      Log.vfmt(TAG, "onClick: accept");
      // Guards the accept path in case the accept button is clicked without a fetched response.
      Preconditions.checkState(getTosResponse != null, "null or empty getTosResponse");

      Preconditions.checkNotNull(listener, "Must call setListener");
      // The listener runs before the state becomes accepted, so getAcceptedTosVersion returns null
      // inside this callback.
      listener.onSetupTosFragmentOk(this);

      fsm.set(FSM_ACCEPTED);
    } else if (v == retryButton) {
      Log.vfmt(TAG, "onClick: retry");

      errorMessage = null;
      getTosResponse = null;
      // Resetting to init and rerunning fsm() starts a new fetch right away, with the progress
      // frame showing.
      fsm.set(FSM_INIT);
      fsm();
    } else {
      Log.wfmt(TAG, "onClick: unrecognized view");
    }
  }

  @Override
  public String toString() {
    // An error takes priority, then a known version, then the bare state.
    return (!Strings.isNullOrEmpty(errorMessage)) ? String.format("errorMessage=[%s]", errorMessage)
        : (getTosResponse != null) ? String.format("fsm=[%s] getTosResponse.version=[%s]", fsm,
            getTosResponse.getVersion()) : String.format("TOS fsm=[%s]", fsm);
  }

  /**
   * Maps each view role and the retry label to an integer id, so this class never names resource
   * constants itself.
   */
  public static interface Resources {
    int layoutNormalSetupTosFragment();

    int idNormalSetupTosText();
    int idNormalSetupTosProgressFrame();
    int idNormalSetupTosAcceptButton();

    int stringNormalSetupTosRetryButton();
    int idNormalSetupTosRetryButton();
  }
}
