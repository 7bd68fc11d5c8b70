package com.google.googlex.pancetta.mobilehost.lib.studykit.licenses;

import android.app.Activity;
import android.app.Fragment;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.android.libraries.bluetoothle.android.util.Log;
import com.google.common.base.Preconditions;
import com.google.googlex.pancetta.mobilehost.core.common.Fragments;

/**
 * Provides an "Open Source Licenses" menu to a settings screen which displays a
 * list of openSourcedComponents and their licences.
 */
public class LicensesListFragment extends Fragment implements AdapterView.OnItemClickListener {

  /** Tag for logging and generating unique keys. */
  private static final String TAG = LicensesListFragment.class.getSimpleName();

  /** Key to get the resource id of the FrameLayout from the fragments arguments. */
  private static final String FRAME_LAYOUT_ID_ARG = TAG + "FrameLayoutIdArg";

  /** Key to store the state of the ListView. */
  private static final String LIST_VIEW_STATE_KEY = TAG + "ListViewStateKey";

  /** Convenience methods for fragments. */
  private Fragments fragments;

  /** Displays the titles of the open source licenses. */
  private ListView listView;

  /** Titles of open source licenses. Does not change after onCreate() is called. */
  private String[] licenseTitles;

  /** Names of files in assets directory containing open source licenses. */
  private String[] licenseFiles;

  /** Factory method. */
  public static Fragment newInstance(int frameLayoutId) {
    Bundle args = new Bundle();
    args.putInt(FRAME_LAYOUT_ID_ARG, frameLayoutId);
    Fragment fragment = new LicensesListFragment();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    Bundle args = getArguments();
    // The frame id names the container that replaceFragmentIntoBackStack() puts the detail
    // fragment into.
    Preconditions.checkState(args.containsKey(FRAME_LAYOUT_ID_ARG), "Missing argument: %s", FRAME_LAYOUT_ID_ARG);
    int frameLayoutId = args.getInt(FRAME_LAYOUT_ID_ARG);
    // Built in onAttach() because the fragment manager can differ after each attach, even though
    // the instance is retained.
    fragments = new Fragments(getFragmentManager(), frameLayoutId);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The title and file arrays are loaded once here and kept across configuration changes, as the
    // instance is retained.
    setRetainInstance(true);
    Resources res = getResources();
    licenseTitles = res.getStringArray(R.array.studykit_license_titles);
    licenseFiles = res.getStringArray(R.array.studykit_license_files);
    // The two arrays are matched by index, so item N in the list opens file N; differing lengths
    // would pair titles with the wrong files or overflow the index.
    Preconditions.checkState(
        licenseTitles.length == licenseFiles.length,
        "titles.length=%s files.length=%s",
        licenseTitles.length,
        licenseFiles.length);
  }

  /**
   * Creates a simple ListView and fill it with the licenseTitles in the
   * string-array resource R.array.studykit_license_titles. Set the OnClickListener
   * to this fragment.
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The layout's root must be a ListView; attaching to the container is left to the fragment
    // manager.
    listView = (ListView) inflater.inflate(R.layout.licenses_list_fragment, container, false /*attachToContainer*/);
    ArrayAdapter<String> adapter =
        new ArrayAdapter<String>(getActivity(), R.layout.licenses_listitem, licenseTitles);
    listView.setAdapter(adapter);
    listView.setOnItemClickListener(this);
    // On a fresh start savedInstanceState is null and the list starts at the top.
    if (savedInstanceState != null) {
      listView.onRestoreInstanceState(savedInstanceState.getParcelable(LIST_VIEW_STATE_KEY));
    }
    return listView;
  }

  @Override
  public void onResume() {
    super.onResume();
    // The title is reset on resume because the detail fragment replaces it while it is shown.
    getActivity().getActionBar().setTitle(R.string.studykit_licenses_title);
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    // listView is set in onCreateView(), so this assumes a view was created before state is saved.
    outState.putParcelable(LIST_VIEW_STATE_KEY, listView.onSaveInstanceState());
    super.onSaveInstanceState(outState);
  }

  /**
   * Responds to clicks in the ListView showing the licenseTitles by showing the
   * licence itself.
   */
  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // Only clicks from this fragment's own list are handled; any other source is logged and
    // ignored.
    if (parent == listView) {
      String title = licenseTitles[position];
      String filename = licenseFiles[position];
      Fragment licensesDetailFragment = LicensesDetailFragment.newInstance(title, filename);
      // Going back to the back stack returns to this list.
      fragments.replaceFragmentIntoBackStack(licensesDetailFragment);
    } else {
      Log.wfmt(TAG, "onItemClick: unrecognized view");
    }
  }
}
