/*
 * Preference screen showing device, OS and app version details, and opening a licenses screen when
 * its licenses entry is clicked. Layout ids arrive through the arguments bundle set by
 * newInstance: onAttach reads the frame layout id to build the fragment-switching helper, and
 * onCreate reads the preferences resource id and fills each entry's summary. Injected Resources
 * supply the action bar title in onResume and the licenses fragment on click.
 */
package com.google.googlex.pancetta.mobilehost.core.normal.about;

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

import javax.inject.Inject;

/**
 * Displays information about the application such as the build, device, and licensing.
 */
public class AboutFragment extends DaggerPreferenceFragment
    implements Preference.OnPreferenceClickListener {

  /**
   * Resources used by our fragment at runtime.
   */
  public interface Resources {
    Fragment getLicensesFragment();
    int stringNormalActivityMenuAbout();
  }

  private static final String TAG = AboutFragment.class.getSimpleName();
  /**
   * Keys are the class simple name plus a suffix, for example AboutFragmentPreferencesId.
   */
  private static final String PREFERENCES_ID_KEY = String.valueOf(TAG).concat("PreferencesId");
  private static final String FRAME_LAYOUT_ID_KEY = String.valueOf(TAG).concat("FrameLayoutId");
  @Inject Resources r;
  private Fragments fragments;

  /**
   * Both ids are required; a fragment created without these arguments fails in onAttach.
   */
  public static AboutFragment newInstance(final int preferencesId, final int frameLayoutId) {
    final Bundle args = new Bundle();
    args.putInt(PREFERENCES_ID_KEY, preferencesId);
    args.putInt(FRAME_LAYOUT_ID_KEY, frameLayoutId);
    final AboutFragment aboutFragment = new AboutFragment();
    aboutFragment.setArguments(args);
    return aboutFragment;
  }

  @Override public void onAttach(Activity activity) {
    super.onAttach(activity);
    final Bundle args = getArguments();
    Preconditions.checkState(args.containsKey(FRAME_LAYOUT_ID_KEY), "Missing argument: %s", FRAME_LAYOUT_ID_KEY);
    final int frameLayoutId = args.getInt(FRAME_LAYOUT_ID_KEY);
    // Rebuilt on every attach so the helper uses the current activity's fragment manager, which
    // matters because the instance is retained across configuration changes.
    fragments = new Fragments(getFragmentManager(), frameLayoutId);
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setRetainInstance(true);
    final Bundle args = getArguments();
    Preconditions.checkState(args.containsKey(PREFERENCES_ID_KEY), "Missing argument: %s", PREFERENCES_ID_KEY);
    final int preferencesId = args.getInt(PREFERENCES_ID_KEY);
    addPreferencesFromResource(preferencesId);
    // Every key looked up here must exist in the preferences resource, otherwise findPreference
    // returns null and setSummary throws.
    findPreference("normal_about_android_device_brand").setSummary(Build.BRAND);
    findPreference("normal_about_android_device_manufacturer").setSummary(Build.MANUFACTURER);
    findPreference("normal_about_android_device_model").setSummary(Build.MODEL);
    findPreference("normal_about_android_os_release").setSummary(Build.VERSION.RELEASE);
    findPreference("normal_about_android_os_fingerprint").setSummary(Build.FINGERPRINT);
    // Stays unknown if the lookup of this app's own package fails, since that exception is
    // ignored.
    String versionName = "unknown";
    try {
      final Context context = getActivity();
      final String packageName = context.getPackageName();
      final PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
      versionName = packageInfo.versionName;
    } catch (PackageManager.NameNotFoundException e) {
    }
    findPreference("normal_about_app_version").setSummary(versionName);
    findPreference("normal_about_licenses").setOnPreferenceClickListener(this);
  }

  @Override public void onResume() {
    super.onResume();
    getActivity().getActionBar().setTitle(r.stringNormalActivityMenuAbout());
  }

  @Override public boolean onPreferenceClick(Preference preference) {
    // Compares by identity against the licenses entry; returning false leaves the click
    // unconsumed.
    if (findPreference("normal_about_licenses") == preference) {
      final Fragment licensesFragment = r.getLicensesFragment();
      fragments.replaceFragmentIntoBackStack(licensesFragment, null);
    }
    return false;
  }

}
