package com.google.googlex.pancetta.mobilehost.lib.studykit.licenses;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.common.base.Preconditions;
import com.google.googlex.pancetta.mobilehost.core.normal.webview.PancettaWebViewFragment;

/**
 * Displays licenses.
 */
public class LicensesDetailFragment extends PancettaWebViewFragment {

  /** Tag for logging and generating unique keys. */
  private static final String TAG = LicensesDetailFragment.class.getSimpleName();

  /** Key to retrieve the title from the fragment's arguments. */
  private static final String TITLE_ARGS_KEY = TAG + "TitleArg";

  /** Key to retrieve the name of the file from the fragment's arguments. */
  private static final String FILENAME_ARGS_KEY = TAG + "FilenameArg";

  /** Factory method. */
  static Fragment newInstance(String title, String filename) {
    // Both arguments are required; onCreate() fails with IllegalStateException if either key is
    // absent.
    Bundle args = new Bundle();
    args.putString(TITLE_ARGS_KEY, title);
    args.putString(FILENAME_ARGS_KEY, filename);
    Fragment fragment = new LicensesDetailFragment();
    fragment.setArguments(args);
    return fragment;
  }

  /** WebView for license text. */
  private WebView webView;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The retained instance keeps its arguments across configuration changes, so onResume() and
    // updateAndLoadUrl() can always read them.
    setRetainInstance(true);
    Bundle args = getArguments();
    // Checking here fails fast, before any view exists, instead of later in onResume() or when the
    // URL is built.
    Preconditions.checkState(args.containsKey(TITLE_ARGS_KEY), "Missing argument: %s", TITLE_ARGS_KEY);
    Preconditions.checkState(args.containsKey(FILENAME_ARGS_KEY), "Missing argument: %s", FILENAME_ARGS_KEY);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.licenses_detail_fragment, container, false /*attachToRoot*/);
    // The layout's root must be the WebView itself; any other root throws ClassCastException here.
    webView = (WebView) view;
    setWebView(webView);
    return view;
  }

  @Override
  public void onViewStateRestored(Bundle savedInstanceState) {
    super.onViewStateRestored(savedInstanceState);
    // Loading only when no saved WebView state exists keeps a restored page, and its scroll
    // position, from being replaced by a fresh load.
    if (!haveWebViewBundle()) {
      // On the first attachment, no restored instance state is defined, so we
      // must trigger the load of the webpage.
      //
      // On subsequent attachments, the WebView will restore its state itself.
      //
      // Note that the API guarantees that this function is called before onResume()
      // is called.
      updateAndLoadUrl();
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    Bundle args = getArguments();
    String title = args.getString(TITLE_ARGS_KEY);
    // The title is set on every resume so it replaces the list's title when this fragment comes
    // back to the front.
    getActivity().getActionBar().setTitle(title);
  }

  private void updateAndLoadUrl() {
    Bundle args = getArguments();
    String urlBasename = args.getString(FILENAME_ARGS_KEY);
    webView.loadUrl("file:///android_asset/licenses/" + urlBasename);
  }

  @Override
  public String toString() {
    return "licenses";
  }
}
