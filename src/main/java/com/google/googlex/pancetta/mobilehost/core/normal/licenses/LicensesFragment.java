/*
 * Shows open-source licenses one at a time in a WebView, with a title and previous and next
 * buttons. onAttach reads two parallel arrays of titles and asset file names through resource IDs
 * from the injected Resources. licensesPos indexes both arrays; it is saved in onSaveInstanceState
 * and restored in onCreate. onCreateView caches the views, then onViewStateRestored either loads
 * the page for the current position or, when saved web view state exists, refreshes only the title
 * and buttons. Clicks move the position and reload through updateAndLoadUrl.
 */
package com.google.googlex.pancetta.mobilehost.core.normal.licenses;

import android.app.Activity;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.android.libraries.bluetoothle.android.util.Log;
import com.google.common.base.Preconditions;
import com.google.googlex.pancetta.mobilehost.core.normal.webview.PancettaWebViewFragment;

import javax.inject.Inject;

/** Fragment for presenting open-source licenses. */
public class LicensesFragment extends PancettaWebViewFragment
    implements View.OnClickListener {
  /** Our dependencies. */
  public static interface Resources { 
    /**
     * Each method returns an Android resource ID that the fragment looks up.
     */
    int arrayNormalLicenseFiles();
    int arrayNormalLicenseTitles();
    int idNormalLicenseNextButton();
    int idNormalLicensePreviousButton();
    int idNormalLicenseText();
    int idNormalLicenseTitle();
    int layoutNormalLicensesFragment();
    int stringNormalAboutLicensesTitle();
  }
  
  private static final String TAG = LicensesFragment.class.getSimpleName();

  /**
   * Evaluates to "LicensesFragmentLicensesPos".
   */
  private static final String LICENSES_POS_KEY
      = String.valueOf(TAG).concat("LicensesPos");

  /**
   * Must be injected before onAttach, which is its first use.
   */
  @Inject Resources r;
  private String[] licenseTitles;
  private String[] licenseFiles;
  private TextView titleView;
  private WebView webView;
  private View previousButton;
  private View nextButton;
  private int licensesPos;

  /** {@inheritDoc} */
  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);

    android.content.res.Resources res = getResources();
    licenseTitles = res.getStringArray(r.arrayNormalLicenseTitles());
    licenseFiles = res.getStringArray(r.arrayNormalLicenseFiles());
    // Titles and files are read by the same index, so a length mismatch throws
    // IllegalStateException here instead of an index error later.
    Preconditions.checkState(
        licenseTitles.length == licenseFiles.length,
        "licenseTitles.length=%s licenseFiles.length=%s",
        licenseTitles.length,
        licenseFiles.length);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // The retained instance keeps licensesPos and the arrays across configuration changes, while
    // the saved Bundle covers re-creation.
    setRetainInstance(true);

    // The Bundle is null on first creation, so licensesPos starts at 0.
    if (savedInstanceState != null) {
      licensesPos = savedInstanceState.getInt(LICENSES_POS_KEY);
    }
  }

  /** {@inheritDoc} */
  @Override
  public View onCreateView(
      LayoutInflater inflater,
      ViewGroup container,
      Bundle savedInstanceState) {
    View view = null;
    // Lets inflation read from disk on this thread. The previous policy is restored in finally
    // even if inflation throws.
    StrictMode.ThreadPolicy oldThreadPolicy =
        StrictMode.allowThreadDiskReads();
    try {
      view = inflater.inflate(
          r.layoutNormalLicensesFragment(),
          null);
    } finally {
      StrictMode.setThreadPolicy(oldThreadPolicy);
    }

    titleView = (TextView) view.findViewById(r.idNormalLicenseTitle());
    webView = (WebView) view.findViewById(r.idNormalLicenseText());
    // Hands the WebView to the superclass, which haveWebViewBundle later consults.
    setWebView(webView);

    previousButton
        = view.findViewById(r.idNormalLicensePreviousButton());
    nextButton = view.findViewById(r.idNormalLicenseNextButton());

    return view;
  }

  @Override
  public void onViewStateRestored(Bundle savedInstanceState) {
    super.onViewStateRestored(savedInstanceState);
    // Without saved web view state the page must be loaded. Otherwise only the title and buttons
    // need refreshing.
    if (!haveWebViewBundle()) {
      updateAndLoadUrl();
    } else {
      update();
    }
  }

  /** {@inheritDoc} */
  @Override
  public void onResume() {
    super.onResume();

    // Set on each resume so the action bar shows this fragment's title.
    getActivity().getActionBar().setTitle(
        r.stringNormalAboutLicensesTitle());
  }

  /** {@inheritDoc} */
  @Override
  public void onSaveInstanceState(Bundle outState) {
    outState.putInt(LICENSES_POS_KEY, licensesPos);

    super.onSaveInstanceState(outState);
  }

  /** {@inheritDoc} */
  @Override
  public void onClick(View v) {
    // Previous or next arrive here only after update has registered this listener. Both wrap
    // around: with 3 licenses, previous from 0 goes to 2 and next from 2 goes to 0.
    if (v == previousButton) {
      if (licensesPos == 0) {
        licensesPos = licenseTitles.length - 1;
      } else {
        --licensesPos;
      }
      updateAndLoadUrl();
    } else if (v == nextButton) {
      if (licensesPos < licenseTitles.length - 1) {
        ++licensesPos;
      } else {
        licensesPos = 0;
      }
      updateAndLoadUrl();
    } else {
      Log.wfmt(TAG, "onClick: unrecognized view");
    }
  }

  /** Updates the title and buttons. */
  private void update() {
    String title = licenseTitles[licensesPos];
    titleView.setText(title);

    // At either end the button loses its listener and is disabled, so it cannot fire.
    if (licensesPos == 0) {
      previousButton.setOnClickListener(null);
      previousButton.setClickable(false);
      previousButton.setEnabled(false);
    } else {
      previousButton.setOnClickListener(this);
      previousButton.setClickable(true);
      previousButton.setEnabled(true);
    }

    if (licensesPos < licenseTitles.length - 1) {
      nextButton.setOnClickListener(this);
      nextButton.setClickable(true);
      nextButton.setEnabled(true);
    } else {
      nextButton.setOnClickListener(null);
      nextButton.setClickable(false);
      nextButton.setEnabled(false);
    }
  }

  /** Updates the title and buttons and then loads the web page. */
  private void updateAndLoadUrl() {
    update();

    String urlBasename = licenseFiles[licensesPos];
    webView.loadUrl(String.valueOf("file:///android_asset/licenses/")
        .concat(String.valueOf(urlBasename)));
  }

  /** {@inheritDoc} */
  @Override
  public String toString() {
    // Returns a fixed label rather than the default object string.
    return "licenses";
  }
}
