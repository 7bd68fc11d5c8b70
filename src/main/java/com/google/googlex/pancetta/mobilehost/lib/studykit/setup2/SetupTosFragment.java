package com.google.googlex.pancetta.mobilehost.lib.studykit.setup2;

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

/**
 * The TOS fragment of setup.
 */
public class SetupTosFragment extends PancettaWebViewFragment
    implements View.OnClickListener {

  /**
   * Saved-state keys all share this prefix so they stay distinct inside the shared Bundle.
   */
  private static final String TAG = SetupTosFragment.class.getSimpleName();
  private static final String ACCOUNT_KEY = TAG + "Account";
  private static final String FSM_STATE_KEY = TAG + "Fsm";
  private static final String ERROR_MESSAGE_STATE_KEY = TAG + "ErrorMessage";
  private static final String GET_TOS_RESPONSE_JSON_STATE_KEY = TAG + "GetTosResponse";

  /**
   * FSM for this fragment.
   */
  private final Fsm fsm = new Fsm(FSM_FRESH);
  private Listener listener;
  private String errorMessage;
  private GetTosResponse getTosResponse;
  private View progressFrame;
  private WebView webView;
  private View acceptButton;
  private View retryButton;
  private AsyncTask<Void, Void, Void> getTosTask;

  @Inject
  SensorRpcClient sensorRpcClient;
  @Inject
  JsonFactory jsonFactory;

  interface Listener {
    /**
     * Called once TOS has been displayed and user consent obtained.
     */
    public void onSetupTosFragmentOk(SetupTosFragment fragment);
  }

  public static SetupTosFragment newInstance(String accountEmail) {
    final Bundle args = new Bundle();
    args.putString(ACCOUNT_KEY, accountEmail);
    final SetupTosFragment fragment = new SetupTosFragment();
    fragment.setArguments(args);
    return fragment;
  }

  void setListener(Listener listener) {
    this.listener = Preconditions.checkNotNull(listener);
  }

  /**
   * Returns the accepted TOS version.
   * Only set in state FSM_TOS_ACCEPTED; returns null otherwise.
   */
  String getAcceptedTosVersion() {
    // Returns null both before acceptance and when the response was cleared, so callers must
    // handle null.
    return (fsm.is(FSM_TOS_ACCEPTED) && getTosResponse != null) ? getTosResponse.getVersion()
        : null;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    if (savedInstanceState != null) {
      // Fragment recreated after destruction.  Resume with prior state.
      fsm.set(savedInstanceState.getInt(FSM_STATE_KEY, FSM_FRESH));
      errorMessage = savedInstanceState.getString(ERROR_MESSAGE_STATE_KEY);

      final String getTosResponseJson =
          savedInstanceState.getString(GET_TOS_RESPONSE_JSON_STATE_KEY);
      if (!Strings.isNullOrEmpty(getTosResponseJson)) {
        // jsonFactory must already be injected here, because parsing needs it before the views
        // exist.
        getTosResponse =
            Json.fromJson(getTosResponseJson, GetTosResponse.class, jsonFactory);
      }
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    final View root;
    // inflate() triggers StrictMode disk access violation.
    StrictMode.ThreadPolicy oldThreadPolicy = StrictMode.allowThreadDiskReads();
    try {
      // Inflated with a null parent, so layout params of the root are not applied from a
      // container.
      root = inflater.inflate(R.layout.normal_setup_tos_fragment, null);
    } finally {
      StrictMode.setThreadPolicy(oldThreadPolicy);
    }

    webView = (WebView) root.findViewById(R.id.normal_setup_tos_text);
    setWebView(webView);  // PancettaWebViewFragment method.

    progressFrame = root.findViewById(R.id.normal_setup_tos_progress_frame);
    acceptButton = root.findViewById(R.id.normal_setup_tos_accept_button);
    retryButton = root.findViewById(R.id.normal_setup_tos_retry_button);

    // There was an error getting the TOS.  Create the JavaScript interface early.  The FSM resumes
    // in its exception state rather than having to redo the same error all over again.  The
    // JavaScript interface must be ready before onResume finishes and completes full WebView
    // initialization.
    if (!Strings.isNullOrEmpty(errorMessage)) {
      // The error page reads DATA as soon as it loads, so the interface must be present before the
      // restored WebView reloads it.
      setWebViewJavaScript(new JavaScriptObject(), "DATA");
    }

    return root;
  }

  @Override
  public void onResume() {
    super.onResume();
    // Resuming in LOADING_TOS starts a new request, because an unfinished one is not saved.
    fsm();
  }

  @Override
  public void onPause() {
    if (getTosTask != null) {
      getTosTask.cancel(false);
      getTosTask = null;
    }
    super.onPause();
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    // A null response is saved as well; onCreate skips parsing when the stored string is null or
    // empty.
    final String getTosResponseJson = Json.toJson(getTosResponse, jsonFactory);
    outState.putString(GET_TOS_RESPONSE_JSON_STATE_KEY, getTosResponseJson);
    outState.putString(ERROR_MESSAGE_STATE_KEY, errorMessage);
    outState.putInt(FSM_STATE_KEY, fsm.get());
    super.onSaveInstanceState(outState);
  }

  // ***** FSM BEGIN *****

  private static final int FSM_FRESH = 0;
  private static final int FSM_LOADING_TOS = 1;
  private static final int FSM_LOADING_WEBVIEW = 2;
  private static final int FSM_WEBVIEW_LOADED = 3;
  private static final int FSM_TOS_ACCEPTED = 4;

  /**
   * Advances the {@link Fsm}.
   */
  private void fsm() {
    // Views are updated first so a restored state shows the right visibility before any work
    // starts.
    setViewStates();

    // Switch cases can fall through.
    switch (fsm.get()) {
      case FSM_FRESH:
        // Views are updated again after moving to LOADING_TOS, so the progress frame shows during
        // the request.
        fsm.set(FSM_LOADING_TOS);
        setViewStates();
        // Fall through.
      case FSM_LOADING_TOS:
        fsmLoadingTos();
        break;
      case FSM_LOADING_WEBVIEW:
        fsmLoadingWebview();
        break;
      case FSM_WEBVIEW_LOADED:
        fsmWebviewLoaded();
        break;
      case FSM_TOS_ACCEPTED:
        break;
      default:
        throw new IllegalStateException(String.format("fsm=[%s]", fsm));
    }
  }

  private void fsmLoadingTos() {
    fsm.checkState(FSM_LOADING_TOS);

    // Query the web service in background.
    getTosTask = new AsyncTask<Void, Void, Void>() {
      @Override
      protected Void doInBackground(Void... unusedParams) {
        try {
          final Bundle args = getArguments();
          final String account = args.getString(ACCOUNT_KEY);
          // Runs off the main thread; both fields are written here and read in onPostExecute on
          // the main thread.
          getTosResponse = sensorRpcClient.unregisteredSensorGetTargetTos(account);
          errorMessage = null;
        } catch (RpcException e) {
          getTosResponse = null;
          errorMessage = MoreThrowables.toString(e);
        }
        return null;
      }

      @Override
      protected void onPostExecute(Void unusedResult) {
        getTosTask = null;
        // A response with no exception is still treated as an error when it or its document or
        // version is missing, so later steps can rely on both being non-empty.
        if (Strings.isNullOrEmpty(errorMessage)) {
          // The errorMessage is empty, meaning TOS is returned.  Make sure the TOS is valid.
          if (getTosResponse == null) {
            errorMessage = "null TOS response";
          } else if (Strings.isNullOrEmpty(getTosResponse.getDocument())) {
            errorMessage = "null or empty TOS document";
          } else if (Strings.isNullOrEmpty(getTosResponse.getVersion())) {
            errorMessage = "null or empty TOS version";
          }
        }
        // Both success and error go to LOADING_WEBVIEW; the error page is shown in the WebView
        // too.
        fsm.set(FSM_LOADING_WEBVIEW);
        fsmLoadingWebview();
      }
    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  private void fsmLoadingWebview() {
    fsm.checkState(FSM_LOADING_WEBVIEW);
    // After onPostExecute at least one of the two is set; a restored state that breaks this fails
    // fast.
    Preconditions.checkState(!Strings.isNullOrEmpty(errorMessage) || getTosResponse != null,
        "errorMessage and getTosResponse both null");

    if (!Strings.isNullOrEmpty(errorMessage)) {
      // An error message caused by network error or malformed TOS from server, e.g. empty
      // document.  Display the local fallback error message.
      setWebViewJavaScript(new JavaScriptObject(), "DATA");
      webView.loadUrl("file:///android_asset/setup/setup_tos_error.html");
    } else {
      // Display the TOS received from the server.
      String html = getTosResponse.getDocument();
      // The document is passed as-is and decoded as UTF-8 text.
      webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
    }
  }

  @Override
  public void onPancettaWebViewClientProgress(PancettaWebViewClient pancettaWebViewClient,
      int progress) {
    // Once either the TOS or setup_tos_error.html has finished loading, display the next screen.
    if (pancettaWebViewClient == getPancettaWebViewClient() && progress == 100 &&
        fsm.is(FSM_LOADING_WEBVIEW)) {
      saveWebView();
      fsm.set(FSM_WEBVIEW_LOADED);
      fsmWebviewLoaded();
    }
  }

  private void fsmWebviewLoaded() {
    fsm.checkState(FSM_WEBVIEW_LOADED);
    setViewStates();
  }

  private void setViewStates() {
    // If in the webview loading state, then show the loading animation not webview.
    if (fsm.any(FSM_WEBVIEW_LOADED, FSM_TOS_ACCEPTED)) {
      webView.setVisibility(View.VISIBLE);
      progressFrame.setVisibility(View.GONE);
    } else {
      webView.setVisibility(View.GONE);
      progressFrame.setVisibility(View.VISIBLE);
    }

    // When a TOS server error is visible, the accept button is hidden and retry button is visible.
    final View visibleButton;
    final View invisibleButton;
    // Retry is shown only once the error page has loaded; while loading, accept is visible but
    // disabled.
    if (fsm.any(FSM_WEBVIEW_LOADED, FSM_TOS_ACCEPTED) && !Strings.isNullOrEmpty(errorMessage)) {
      visibleButton = retryButton;
      invisibleButton = acceptButton;
    } else {
      visibleButton = acceptButton;
      invisibleButton = retryButton;
    }
    visibleButton.setVisibility(View.VISIBLE);
    invisibleButton.setVisibility(View.GONE);

    // Buttons become usable only after the page has loaded, so accept cannot be pressed before the
    // TOS is visible.
    if (fsm.any(FSM_WEBVIEW_LOADED, FSM_TOS_ACCEPTED)) {
      visibleButton.setEnabled(true);
      visibleButton.setClickable(true);
      visibleButton.setOnClickListener(this);
    } else {
      visibleButton.setEnabled(false);
      visibleButton.setClickable(false);
      visibleButton.setOnClickListener(null);
    }

    invisibleButton.setEnabled(false);
    invisibleButton.setClickable(false);
    invisibleButton.setOnClickListener(null);
  }

  @Override
  public void onClick(View v) {
    if (v == acceptButton) {
      Log.vfmt(TAG, "onClick: accept");

      // Make sure the TOS is valid before allowing setup to proceed.  The fallback TOS error
      // screen is treated as invalid TOS.
      Preconditions.checkState(getTosResponse != null, "null or empty getTosResponse");

      Preconditions.checkNotNull(listener, "Must call setListener");
      // The state is set before the callback so getAcceptedTosVersion returns the version inside
      // the listener.
      fsm.set(FSM_TOS_ACCEPTED);
      listener.onSetupTosFragmentOk(this);
    } else if (v == retryButton) {
      Log.vfmt(TAG, "onClick: retry");

      // Both fields are cleared, so the new request starts with no stale error and the button
      // state resets.
      errorMessage = null;
      getTosResponse = null;
      fsm.set(FSM_FRESH);  // Jump back to beginning.
      fsm();
    } else {
      Log.wfmt(TAG, "onClick: unrecognized view");
    }
  }

  // ***** FSM END *****

  @Override
  public String toString() {
    final String ret;
    // When an error is set, only the error is shown and the FSM state is left out.
    if (!Strings.isNullOrEmpty(errorMessage)) {
      ret = String.format("errorMessage=[%s]", errorMessage);
    } else {
      if (getTosResponse != null) {
        ret = String.format("fsm=[%s] getTosResponse.version=[%s]", fsm,
            getTosResponse.getVersion());
      } else {
        ret = String.format("TOS fsm=[%s]", fsm);
      }
    }
    return ret;
  }

  // JavaScript interface.

  /**
   * Data exposed to the TOS error page as the "DATA" JavaScript object.
   */
  public class JavaScriptObject extends GenericJson {
    @Key private final String errorMessage;
    @Key private final String retry;

    public JavaScriptObject() {
      // The message is copied when the object is built, so a new object is needed after
      // errorMessage changes.
      errorMessage = SetupTosFragment.this.errorMessage;
      this.retry = SetupTosFragment.this.getString(R.string.normal_setup_tos_retry_button);
    }

    @JavascriptInterface
    public String get() {
      // Called from the page's JavaScript, which receives the @Key fields as a JSON string.
      return Json.toJson(this, jsonFactory);
    }
  }

}
