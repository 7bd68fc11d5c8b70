package com.google.googlex.pancetta.mobilehost.lib.studykit.about;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;

import com.google.android.libraries.bluetoothle.dagger.DaggerPreferenceFragment;
import com.google.common.base.Preconditions;
import com.google.googlex.pancetta.mobilehost.core.common.Fragments;
import com.google.googlex.pancetta.mobilehost.lib.studykit.licenses.LicensesListFragment;

/**
 * About preference screen.
 *
 * To use this fragment, create an instance using {@link #newInstance(int)} for a frameLayout id
 * and add it to some activity. The fragment will replace itself with the licenses fragment when
 * the associated list item is selected.
 */
public class AboutFragment extends DaggerPreferenceFragment
    implements Preference.OnPreferenceClickListener {

  private static final String TAG = AboutFragment.class.getSimpleName();
  /**
   * Prefixing with the class name keeps this key from clashing with other argument keys in the
   * same bundle.
   */
  private static final String FRAME_LAYOUT_ID_KEY = TAG + "FrameLayoutId";

  private Fragments fragments;

  /**
   * Creates a new instance of this AboutFragment for the passed FrameLayout id.
   */
  public static AboutFragment newInstance(int frameLayoutId) {
    Bundle args = new Bundle();
    args.putInt(FRAME_LAYOUT_ID_KEY, frameLayoutId);
    AboutFragment aboutFragment = new AboutFragment();
    aboutFragment.setArguments(args);
    return aboutFragment;
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    Bundle args = getArguments();
    // Fails fast when the fragment was built without newInstance(int), since the licenses fragment
    // needs the container id.
    Preconditions.checkState(args.containsKey(FRAME_LAYOUT_ID_KEY), "Missing argument: %s", FRAME_LAYOUT_ID_KEY);
    int frameLayoutId = args.getInt(FRAME_LAYOUT_ID_KEY);
    // Rebuilt on every attach because the fragment manager belongs to the current activity, while
    // this fragment is retained.
    fragments = new Fragments(getFragmentManager(), frameLayoutId);
  }

  /**
   * Tells the system to retain this fragment and inflates the preferences from
   * R.xml.studykit_about_preferences.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Retaining keeps the instance across configuration changes; onAttach still runs again, so
    // fragments is refreshed.
    setRetainInstance(true);
    addPreferencesFromResource(R.xml.studykit_about_preferences);

    findPreference("studykit_about_android_device_brand").setSummary(Build.BRAND);
    findPreference("studykit_about_android_device_manufacturer").setSummary(Build.MANUFACTURER);
    findPreference("studykit_about_android_device_model").setSummary(Build.MODEL);
    findPreference("studykit_about_android_os_release").setSummary(Build.VERSION.RELEASE);
    findPreference("studykit_about_android_os_fingerprint").setSummary(Build.FINGERPRINT);

    // Shown when this app's own package cannot be looked up.
    String versionName = "unknown";
    try {
      Context context = getActivity();
      String packageName = context.getPackageName();
      PackageManager packageManager = context.getPackageManager();
      PackageInfo pInfo = packageManager.getPackageInfo(packageName, 0);
      versionName = pInfo.versionName;
    } catch (PackageManager.NameNotFoundException e) {
      // Keep the default version name.
    }
    // versionName may be null if the manifest declares none.
    findPreference("studykit_about_app_version").setSummary(versionName);
    findPreference("studykit_about_licenses").setOnPreferenceClickListener(this);
  }

  @Override
  public void onResume() {
    super.onResume();
    // Set on each resume, so the title comes back after the user returns from the licenses screen.
    getActivity().getActionBar().setTitle(R.string.studykit_about_title);
  }

  /**
   * Replaces itself with the licenses fragment when the license list item is clicked.
   */
  @Override
  public boolean onPreferenceClick(Preference preference) {
    // Compares by identity, because the same Preference object is both found here and passed to
    // the listener.
    if (findPreference("studykit_about_licenses") == preference) {
      int frameLayoutId = getArguments().getInt(FRAME_LAYOUT_ID_KEY);
      Fragment licensesListFragment = LicensesListFragment.newInstance(frameLayoutId);
      fragments.replaceFragmentIntoBackStack(licensesListFragment);
    }
    // Returning false tells the framework the click was not consumed, even after the fragment has
    // been replaced.
    return false;
  }
}
