/*
 * Hosts a device app as a small state machine that moves IDLE → CHECKING_SECURITY_PROVIDER →
 * LOADING, then to NORMAL_SETUP or NORMAL_RUNNING. onResume re-enters whichever state is current.
 * The provider check and the loader each finish asynchronously and move to the next state only if
 * the machine is still where it was. In running state a NormalDrawerController swaps a fragment
 * per drawer position, and child fragments pushed on the back stack disable the drawer until they
 * pop. The state, account, device records, title and drawer flags survive recreation through the
 * saved Bundle. Subclasses supply fragments per drawer position and may replace the loader, setup
 * tasks and fragment tags.
 */
package com.google.googlex.pancetta.mobilehost.core.normal.activity;

import android.app.ActionBar;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentManager.OnBackStackChangedListener;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.security.ProviderInstaller;
import com.google.android.gms.security.ProviderInstaller.ProviderInstallListener;
import com.google.android.libraries.bluetoothle.android.util.Log;
import com.google.android.libraries.bluetoothle.app.Fsm;
import com.google.common.base.Strings;
import com.google.common.collect.ObjectArrays;
import com.google.googlex.pancetta.mobilehost.core.app.AbstractPancettaActivity;
import com.google.googlex.pancetta.mobilehost.core.common.Bundles;
import com.google.googlex.pancetta.mobilehost.core.common.Fragments;
import com.google.googlex.pancetta.mobilehost.core.feedback.FeedbackHelper;
import com.google.googlex.pancetta.mobilehost.core.host.HostConfiguration;
import com.google.googlex.pancetta.mobilehost.core.model.BleDeviceRecord;
import com.google.googlex.pancetta.mobilehost.core.normal.database.BleDevicesTable;
import com.google.googlex.pancetta.mobilehost.core.normal.database.SettingsTable;
import com.google.googlex.pancetta.mobilehost.core.normal.setup2.SetupFragment;
import com.google.googlex.pancetta.mobilehost.core.normal.signout.SignOut;
import com.google.googlex.pancetta.mobilehost.core.normal.signout.SignOutFragment;

import javax.inject.Inject;

public abstract class CoreActivity extends AbstractPancettaActivity
    implements
        OnBackStackChangedListener,
        OnCancelListener,
        NormalDrawerController.Listener,
        SetupFragment.Listener,
        SignOutFragment.Listener {

  /**
   * Every layout, id, string, menu and fragment or drawer factory this activity uses comes through
   * this interface, injected into r.
   */
  public static interface Resources {

    /*
     * Layouts.
     */
    public int layoutNormalActivity();
    public int layoutNormalNavigationDrawerListItem();

    /*
     * Drawables.
     */
    public int drawableIcDrawer();
    public int drawableDrawerShadow();

    /*
     * Resource Ids.
     */
    public int idNormalActivityMenuSignOut();
    public int idNormalActivityMenuFeedback();
    public int idNormalActivityMenuAbout();
    public int idNormalActivityFrame();
    public int idNormalActivityDrawerLayout();
    public int idNormalActivityDrawerTitle();
    public int idNormalActivityDrawerContainer();
    public int idNormalActivityDrawerListView();
    public int idNormalActivityDrawerText();
    public int idNormalNavigationDrawerListItemTitle();

    public int stringNormalApp();
    public int stringNormalNavigationDrawerOpen();
    public int stringNormalNavigationDrawerClose();

    public int arrayNormalNavigationDrawerTitles();

    /*
     * Menus.
     */
    public int menuNormalActivityMenu();

    /*
     * Fragments.
     */
    public SetupFragment getNormalSetupFragment(
        int[] setupTasks, String[] exemptDeviceAddresses, boolean signOutOnFailure);
    public SignOutFragment getNormalSignOutFragment();
    public Fragment getNormalAboutFragment();
    public Fragment getNormalDeviceStatusFragment();

    /**
     * This activity calls it passing itself as both the activity and the drawer listener, along
     * with the loaded account name.
     */
    public NormalDrawerController getNewNormalDrawerController(
        CoreActivity activity,
        String accountName,
        int defaultDrawerPosition,
        NormalDrawerController.Listener normalDrawerController,
        Resources r);
  }

  /**
   * Reads the account name, all device records and the pending terms flag off the main thread,
   * then picks the next state on the main thread. The result is applied only while the machine is
   * still in LOADING, so a restart or onDestroy (which sets IDLE) makes a late result do nothing.
   */
  protected class FsmLoadingLoader extends AsyncTask<Void, Void, Void> {

    protected String loadedAccountName;
    private BleDeviceRecord[] loadedBleDeviceRecords;
    private String newTosAvailable;

    protected FsmLoadingLoader() {}

    /**
     * Runs on a background thread and writes only this loader's own fields; the activity's fields
     * are changed later in onPostExecute on the main thread.
     */
    @Override protected Void doInBackground(Void... unusedParams) {
      loadedAccountName = hostConfiguration.getAccountName();
      loadedBleDeviceRecords = bleDevicesTable.getAllBleDeviceRecords();
      newTosAvailable = settingsTable.getNewCapicolaTosAvailable();
      return null;
    }

    @Override protected void onPostExecute(Void unusedResult) {
      if (fsm.is(FSM_LOADING)) {
        // A null array stops the app with an exception; it is not treated as "no devices".
        if (loadedBleDeviceRecords == null) {
          throw new IllegalStateException(
              "No loadedBleDeviceRecords?!? Was AsyncTask cancelled?");
        }

        accountName = loadedAccountName;
        bleDeviceRecords = loadedBleDeviceRecords;

        // canSkipSetup reads getBleDeviceRecords(), which returns the activity's field; the field
        // was assigned just above, so that order must be kept.
        if (!canSkipSetup()) {
          // Setup takes priority. Only when setup can be skipped does a non-empty terms flag force
          // a sign-out, and only with neither condition does the app run. Example: account "a",
          // two records and an empty flag lead to fsmSetRunning.
          fsm.set(FSM_NORMAL_SETUP);
          fsmSetup();
        } else if (!Strings.isNullOrEmpty(newTosAvailable)) {
          // Sign-out completes later through this callback, so the state is checked again, and
          // setup is entered only if nothing moved the machine out of LOADING meanwhile.
          signOut.executeSignOut(new Runnable() {
            @Override public void run() {
              if (fsm.is(FSM_LOADING)) {
                fsm.set(FSM_NORMAL_SETUP);  // Go back to setup.
                fsmSetup();
              }
            }
          });
        } else {
          fsmSetRunning();
        }
      }
    }

    /**
     * True only when an account name was loaded and at least one device record exists.
     */
    protected boolean canSkipSetup() {
      // A null or empty account gives false whatever the device count; with an account, one or
      // more records give true.
      return (!Strings.isNullOrEmpty(loadedAccountName)) &&
          getBleDeviceRecords().length > 0;
    }
  }

  private static final String TAG = CoreActivity.class.getSimpleName();

  /**
   * Every key starts with TAG, the simple class name, e.g. "CoreActivityFsm". Note that the
   * CLEARED key ends in "Written".
   */
  private static final String FSM_STATE_KEY = TAG + "Fsm";
  private static final String ACCOUNT_NAME_STATE_KEY = TAG + "AccountName";
  private static final String BLE_DEVICE_RECORDS_STATE_KEY = TAG + "BleDeviceRecords";
  private static final String ACTION_BAR_TITLE_STATE_KEY = TAG + "ActionBarTitle";
  private static final String SETTINGS_LOADED_STATE_KEY = TAG + "SettingsLoaded";
  private static final String OPEN_NAVIGATION_DRAWER_AT_APP_LAUNCH =
      TAG + "OpenNavigationDrawerAtAppLaunch";
  private static final String OPEN_NAVIGATION_DRAWER_AT_APP_LAUNCH_CLEARED =
      TAG + "OpenNavigationDrawerAtAppLaunchWritten";

  /**
   * States are stored as plain ints under FSM_STATE_KEY, so these values must stay stable across
   * recreation.
   */
  private static final int FSM_IDLE = 0;
  private static final int FSM_CHECKING_SECURITY_PROVIDER = 1;
  private static final int FSM_LOADING = 2;
  private static final int FSM_NORMAL_SETUP = 3;
  private static final int FSM_NORMAL_RUNNING = 4;

  private static final String FRAGMENT_TAG_SETUP = "SetupFragment";
  private static final String FRAGMENT_TAG_SIGN_OUT = "SignOutFragment";

  // Filter out no devices when running setup.
  private static final String FILTER_NO_DEVICE_ADDRESSES[] = {};

  /**
   * Runs for every attached fragment, including ones the FragmentManager recreates after a
   * configuration change, so the listeners are wired again. A fragment must match both type and
   * tag.
   */
  @Override public void onAttachFragment(Fragment fragment) {
    super.onAttachFragment(fragment);

    if ((fragment instanceof SetupFragment) &&
        FRAGMENT_TAG_SETUP.equals(fragment.getTag())) {
      SetupFragment setupFragment = (SetupFragment) fragment;
      setupFragment.setListener(this);
    }

    if ((fragment instanceof SignOutFragment) &&
        FRAGMENT_TAG_SIGN_OUT.equals(fragment.getTag())) {
      SignOutFragment signOutFragment = (SignOutFragment) fragment;
      signOutFragment.setListener(this);
    }
  }

  /**
   * The single source of the current state; the async callbacks compare against it before acting.
   */
  private final Fsm fsm = new Fsm(FSM_IDLE);

  /**
   * onCreate reads r right after super.onCreate, so these fields must be injected by then.
   */
  @Inject protected Resources r;
  @Inject HostConfiguration hostConfiguration;
  @Inject BleDevicesTable bleDevicesTable;
  @Inject SettingsTable settingsTable;
  @Inject FeedbackHelper feedbackHelper;
  @Inject GoogleAnalytics analytics;
  @Inject Tracker tracker;
  @Inject SignOut signOut;

  /**
   * The drawer item that back navigation and the missing-fragment fallback return to.
   */
  private final int defaultDrawerPosition;

  protected Fragments fragments;
  private String accountName;
  /**
   * Starts as an empty array, and restartActivity resets it to empty, so canSkipSetup's length
   * check never sees the initial value as null.
   */
  private BleDeviceRecord[] bleDeviceRecords = new BleDeviceRecord[0];
  private boolean openNavigationDrawerAtAppLaunch;
  private boolean settingsLoaded;
  /**
   * True once the persisted open-drawer setting no longer needs to be written as false.
   */
  private boolean openNavigationDrawerAtAppLaunchCleared;

  /**
   * Non-null only while the provider error dialog is showing; onCancel compares against it.
   */
  private Dialog providerErrorDialog;
  private NormalDrawerController normalDrawerController;

  protected CoreActivity(int defaultDrawerPosition) {
    this.defaultDrawerPosition = defaultDrawerPosition;
  }

  protected BleDeviceRecord[] getBleDeviceRecords() {
    return bleDeviceRecords;
  }

  protected boolean fsmIsRunning() {
    return fsm.is(FSM_NORMAL_RUNNING);
  }

  /*
   * Activity life cycle.
   */

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // The action bar stays hidden until running state, which shows it in fsmSetRunning or when
    // restored below.
    ActionBar actionBar = getActionBar();
    actionBar.hide();

    setContentView(r.layoutNormalActivity());
    FragmentManager fragmentManager = getFragmentManager();
    fragmentManager.addOnBackStackChangedListener(this);

    fragments = new Fragments(fragmentManager, r.idNormalActivityFrame());

    // Restores everything onSaveInstanceState wrote, including the state, so onResume continues
    // from there instead of starting over.
    if (savedInstanceState != null) {
      fsm.set(savedInstanceState.getInt(FSM_STATE_KEY));
      accountName = savedInstanceState.getString(ACCOUNT_NAME_STATE_KEY);
      bleDeviceRecords = Bundles.getParcelableArray(
          savedInstanceState, BLE_DEVICE_RECORDS_STATE_KEY, BleDeviceRecord.class);
      setActionBarTitle(savedInstanceState.getCharSequence(ACTION_BAR_TITLE_STATE_KEY));
      settingsLoaded = savedInstanceState.getBoolean(SETTINGS_LOADED_STATE_KEY);
      openNavigationDrawerAtAppLaunch =
          savedInstanceState.getBoolean(OPEN_NAVIGATION_DRAWER_AT_APP_LAUNCH);
      openNavigationDrawerAtAppLaunchCleared =
          savedInstanceState.getBoolean(OPEN_NAVIGATION_DRAWER_AT_APP_LAUNCH_CLEARED);

      // A drawer controller exists only in running state, so it is rebuilt from the saved bundle
      // only then.
      if (fsm.is(FSM_NORMAL_RUNNING)) {
        normalDrawerController = getNewNormalDrawerController(savedInstanceState);
        actionBar.show();
      }
    }

    // Settings load at most once per activity. The saved settingsLoaded flag prevents a reload
    // after recreation.
    if (!settingsLoaded) {
      new AsyncTask<Void, Void, Void>() {
        private boolean loadedOpenNavigationDrawerAtAppLaunch;

        @Override protected Void doInBackground(Void... unusedParams) {
          loadedOpenNavigationDrawerAtAppLaunch = settingsTable.getOpenNavigationDrawerAtAppLaunch();
          return null;
        }

        @Override protected void onPostExecute(Void unusedResult) {
          // If the stored value is false, cleared becomes true and onDrawerOpened never writes. If
          // it is true, cleared becomes false, so the first completed drawer open writes false to
          // the table.
          CoreActivity.this.openNavigationDrawerAtAppLaunch = loadedOpenNavigationDrawerAtAppLaunch;
          // Make sure that we only clear the value if we load it from the database.
          openNavigationDrawerAtAppLaunchCleared = !openNavigationDrawerAtAppLaunch;
          settingsLoaded = true;
          // If not yet running, onSettingsLoaded does nothing here; fsmRunning calls it again
          // later.
          onSettingsLoaded();
        }
      }.execute();
    }
  }

  @Override protected void onPostCreate(Bundle savedInstanceState) {
    super.onPostCreate(savedInstanceState);
    // normalDrawerController is only guaranteed to exist in running state, hence the check before
    // each use.
    if (fsm.is(FSM_NORMAL_RUNNING)) {
      normalDrawerController.onPostCreate();
    }
  }

  @Override protected void onResume() {
    super.onResume();
    // Every resume re-runs the current state's step. For example, LOADING starts a fresh loader,
    // and NORMAL_SETUP adds the setup fragment only if it is absent.
    fsm();
  }

  @Override protected void onSaveInstanceState(Bundle outState) {
    if (fsm.is(FSM_NORMAL_RUNNING)) {
      // The drawer writes into the same bundle before this class's keys and before super.
      normalDrawerController.onSaveInstanceState(outState);
    }
    outState.putBoolean(OPEN_NAVIGATION_DRAWER_AT_APP_LAUNCH_CLEARED, openNavigationDrawerAtAppLaunchCleared);
    outState.putBoolean(OPEN_NAVIGATION_DRAWER_AT_APP_LAUNCH, openNavigationDrawerAtAppLaunch);
    outState.putBoolean(SETTINGS_LOADED_STATE_KEY, settingsLoaded);
    outState.putCharSequence(ACTION_BAR_TITLE_STATE_KEY, getActionBar().getTitle()); 
    outState.putParcelableArray(BLE_DEVICE_RECORDS_STATE_KEY, bleDeviceRecords);
    outState.putString(ACCOUNT_NAME_STATE_KEY, accountName);
    outState.putInt(FSM_STATE_KEY, fsm.get());
    super.onSaveInstanceState(outState);
  }

  @Override protected void onStop() {
    // Dispatch any Analytics events that might be pending.
    analytics.dispatchLocalHits();
    super.onStop();
  }

  @Override protected void onDestroy() {
    // Moving to IDLE makes pending loader and provider callbacks fail their state checks and
    // return without acting.
    fsm.set(FSM_IDLE);
    feedbackHelper.stop();
    super.onDestroy();
  }

  @Override public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    if (fsm.is(FSM_NORMAL_RUNNING)) {
      normalDrawerController.onConfigurationChanged(newConfig);
    }
  }

  /*
   * Options menu.
   */

  @Override public boolean onCreateOptionsMenu(Menu menu) {
    boolean result = false;
    // Fragment menu visibility is updated on every call, but this activity's own menu is inflated
    // only when visible.
    if (super.onCreateOptionsMenu(menu)) {
      boolean menuVisible = getMenuVisibility();
      setFragmentMenuVisibilities(menuVisible);

      if (menuVisible) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(r.menuNormalActivityMenu(), menu);
        result = true;
      }
    }
    return result;
  }

  private boolean getMenuVisibility() {
    boolean menuVisible = false;
    // No menu appears before setup or running, nor while a child fragment is on the back stack. In
    // setup the menu always shows; in running it hides while the drawer is open.
    switch (fsm.get()) {
      case FSM_IDLE:
      case FSM_CHECKING_SECURITY_PROVIDER:
      case FSM_LOADING:
        break;  // No menus in these states.
      case FSM_NORMAL_SETUP:
      case FSM_NORMAL_RUNNING:
        if (fragments.getBackStackEntryCount() > 0) {
          // If we're busy handling child fragments, hide the menu.
          break;
        }
        if (fsm.is(FSM_NORMAL_SETUP)) {
          // If we're running normal setup, show the menu.
          menuVisible = true;
          break;
        }
        // Only RUNNING can reach this point, so the drawer controller exists here.
        fsm.checkState(FSM_NORMAL_RUNNING);
        menuVisible = !normalDrawerController.isDrawerOpen();
        break;
      default:
        throw new IllegalStateException(String.format("Illegal state: fsm=[%s]", fsm));
    }
    return menuVisible;
  }

  /**
   * Applies the same visibility to every tag from getFragmentTags; fragments not currently added
   * are skipped.
   */
  private void setFragmentMenuVisibilities(boolean menuVisible) {
    // Almost the best we can do. Add whatever information you want to track
    // your fragment tags to getFragmentTags().
    for (String fragmentTag : getFragmentTags()) {
      setFragmentMenuVisibility(fragmentTag, menuVisible);
    }
  }

  private void setFragmentMenuVisibility(String fragmentTag, boolean menuVisible) {
    Fragment fragment = fragments.findFragmentByTag(fragmentTag);
    if (fragment != null) {
      fragment.setMenuVisibility(menuVisible);
    }
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    boolean success;
    // Short-circuit order matters: the drawer controller is consulted only in running state,
    // because otherwise it may not exist.
    if ((super.onOptionsItemSelected(item) || (
            fsm.is(FSM_NORMAL_RUNNING) && 
            normalDrawerController.onOptionsItemSelected(item)))) {
      success = true;
    } else {
      int id = item.getItemId();
      // Each handled item returns true. Unknown ids return false so other handlers can try.
      if (id == android.R.id.home) {
        // Mimic the system back key behavior.
        fragments.popBackStack();
        success = true;
      } else if (id == r.idNormalActivityMenuSignOut()) {
        tracker.send(
            new HitBuilders.EventBuilder("Action Bar", "Sign Out").build());
        pushSignOutFragment();
        success = true;
      } else if (id == r.idNormalActivityMenuFeedback()) {
        tracker.send(
            new HitBuilders.EventBuilder("Action Bar", "Send Feedback").build());
        sendFeedback();
        success = true;
      } else if (id == r.idNormalActivityMenuAbout()) {
        tracker.send(new HitBuilders.EventBuilder("Action Bar", "About").build());
        pushAboutFragment();
        success = true;
      } else {
        success = false;
      }
    }
    return success;
  }

  /*
   * Back key handling.
   */

  @Override public void onBackPressed() {
    switch (fsm.get()) {
      case FSM_NORMAL_SETUP: {
        SetupFragment setupFragment =
            (SetupFragment) fragments.findFragmentByTag(FRAGMENT_TAG_SETUP);
        // While the setup fragment is resumed, it consumes Back itself and the activity stays.
        if (setupFragment != null && setupFragment.isResumed()) {
          setupFragment.popBackStack();
          return;
        }
        break;
      }
      case FSM_NORMAL_RUNNING: {
        if (normalDrawerController.isDrawerOpen()) {
          normalDrawerController.closeDrawer();
          return;  // Stop here.
        }
        // Back from a non-default drawer item first returns to the default item. Example: with
        // default 0 and item 2 checked, Back selects 0; a second Back reaches super.
        if (normalDrawerController.getCheckedItemPosition() != defaultDrawerPosition) {
          normalDrawerController.setCheckedItem(defaultDrawerPosition);
          selectFragmentAtDrawerPosition(defaultDrawerPosition);
          return;  // Stop here.
        }
        break;
      }
      default:
        // Ignore.
    }

    // Let super handle it.
    super.onBackPressed();
  }

  /*
   * FSM.
   */

  private void fsm() {
    // Dispatches to the step for the current state; any unknown saved value throws.
    switch (fsm.get()) {
      case FSM_IDLE:
        // IDLE advances and falls into the provider check in the same call.
        fsm.set(FSM_CHECKING_SECURITY_PROVIDER);  // Fall through.
      case FSM_CHECKING_SECURITY_PROVIDER:
        fsmCheckingSecurityProvider();
        break;
      case FSM_LOADING:
        fsmLoading();
        break;
      case FSM_NORMAL_SETUP:
        fsmSetup();
        break;
      case FSM_NORMAL_RUNNING:
        fsmRunning();
        break;
      default:
        throw new IllegalStateException(String.format("Illegal state: fsm=[%s]", fsm));
    }
  }

  /**
   * Both callbacks first check the state, since installation reports back after an unknown delay.
   */
  private final ProviderInstallListener providerInstallListener = new ProviderInstallListener() {
    @Override
    public void onProviderInstallFailed(int errorCode, Intent intent) {
      if (fsm.is(FSM_CHECKING_SECURITY_PROVIDER)) {
        Log.vfmt(TAG, "onProviderInstallFailed: errorCode=%s", errorCode);

        // This activity is passed as the cancel listener, so cancelling the dialog reaches
        // onCancel. If no dialog is returned, nothing is shown and the state stays put.
        providerErrorDialog = GooglePlayServicesUtil.getErrorDialog(
            errorCode, CoreActivity.this, 1, CoreActivity.this); 
        if (providerErrorDialog != null) {
          providerErrorDialog.show();
        }
      }
    }

    @Override
    public void onProviderInstalled() {
      if (fsm.is(FSM_CHECKING_SECURITY_PROVIDER)) {
        Log.v(TAG, "onProviderInstalled");

        // A dialog from an earlier failed attempt is closed before moving on.
        if (providerErrorDialog != null) {
          providerErrorDialog.dismiss();
          providerErrorDialog = null;
        }

        fsm.set(FSM_LOADING);
        fsmLoading();
      }
    }
  };

  private void fsmCheckingSecurityProvider() {
    fsm.checkState(FSM_CHECKING_SECURITY_PROVIDER);
    // Returns at once; the outcome arrives through providerInstallListener.
    ProviderInstaller.installIfNeededAsync(this, providerInstallListener);
  }

  @Override public void onCancel(DialogInterface dialog) {
    // Only the provider error dialog is handled. Cancelling it acts like pressing Back.
    if (providerErrorDialog == dialog) {
      providerErrorDialog = null;
      onBackPressed();
    }
  }

  private void fsmLoading() {
    fsm.checkState(FSM_LOADING);

    // A new loader is created on every call, because an AsyncTask instance can run only once.
    newFsmLoader().execute();
  }

  /**
   * A hook that lets subclasses supply a loader with a different canSkipSetup rule.
   */
  protected FsmLoadingLoader newFsmLoader() {
      return new FsmLoadingLoader();
  }

  private void fsmSetup() {
    fsm.checkState(FSM_NORMAL_SETUP);

    // Adding only when the tag is absent keeps repeated resumes from stacking setup fragments. The
    // true argument asks setup to sign out on failure.
    if (fragments.findFragmentByTag(FRAGMENT_TAG_SETUP) == null) {
      SetupFragment setupFragment = r.getNormalSetupFragment(
          getSetupTasks(), FILTER_NO_DEVICE_ADDRESSES, true);
      fragments.replaceFragment(setupFragment, FRAGMENT_TAG_SETUP);
    }
  }

  protected int[] getSetupTasks() {
    // By default all setup tasks run; subclasses may narrow the list.
    return SetupFragment.SETUP_TASKS_ALL;
  }

  @Override public void onSetupFragmentFailed(SetupFragment setupFragment) {
    // The tag and state checks ignore callbacks from a fragment that no longer matches the current
    // setup run.
    if (FRAGMENT_TAG_SETUP.equals(setupFragment.getTag()) && fsm.is(FSM_NORMAL_SETUP)) {
      Log.vfmt(TAG, "onSetupFragmentFailed: setupFragment=[%s]", setupFragment);
      fragments.removeFragment(setupFragment);
      finish();
    }
  }

  @Override public void onSetupFragmentOk(SetupFragment setupFragment) {
    if (FRAGMENT_TAG_SETUP.equals(setupFragment.getTag()) && fsm.is(FSM_NORMAL_SETUP)) {
      Log.vfmt(TAG, "onSetupFragmentOk: setupFragment=[%s]", setupFragment);
      fragments.removeFragment(setupFragment);
      // Success starts the machine over from IDLE, so the loader reads the account and devices
      // again.
      restartActivity();
    }
  }

  private void fsmSetRunning() {
    fsm.set(FSM_NORMAL_RUNNING);
    getActionBar().show();
    fsmRunning();
  }

  private void fsmRunning() {
    fsm.checkState(FSM_NORMAL_RUNNING);

    // Created only if onCreate did not already restore one; a new controller gets onPostCreate
    // here because the activity's onPostCreate has passed.
    if (normalDrawerController == null) {
      normalDrawerController = getNewNormalDrawerController(null);
      normalDrawerController.onPostCreate();
    }

    // With a child fragment on screen, the drawer stays disabled and the selected fragment is left
    // alone.
    if (fragments.getBackStackEntryCount() == 0) {
      normalDrawerController.enable();
      selectFragmentAtDrawerPosition(normalDrawerController.getCheckedItemPosition());
      onSettingsLoaded();
    }
  }

  /**
   * Whenever a new setting is loaded, this method is called to check if something needs
   * to be done based on the new setting.
   */
  private void onSettingsLoaded() {
    // Opens the drawer at most once per activity: the in-memory flag drops to false, while the
    // stored value is cleared separately in onDrawerOpened.
    if (fsmIsRunning() && settingsLoaded && openNavigationDrawerAtAppLaunch
        && !normalDrawerController.isDrawerOpen()) {
      normalDrawerController.openDrawer();
      openNavigationDrawerAtAppLaunch = false;
    }
  }

  /*
   * Drawer listener.
   */
  @Override public void onDrawerOpened() {
    invalidateOptionsMenu();

    // Writes false to the table only after settings have loaded, only when isOpeningDrawer reports
    // false, and only while not yet cleared. The cleared flag is set on the main thread after the
    // write.
    if (settingsLoaded && !normalDrawerController.isOpeningDrawer()
        && !openNavigationDrawerAtAppLaunchCleared) {
      new AsyncTask<Void, Void, Void>() {
        @Override protected Void doInBackground(Void... unusedParams) {
          settingsTable.setOpenNavigationDrawerAtAppLaunch(false);
          return null;
        }

        @Override protected void onPostExecute(Void unusedResult) {
          openNavigationDrawerAtAppLaunchCleared = true;
        }
      }.execute();
    }
  }

  @Override public void onDrawerClosed() {
    invalidateOptionsMenu();
  }

  @Override public void onDrawerControllerItemClick(int position) {
    // Event to start navigation fragment.
    if (fsm.is(FSM_NORMAL_RUNNING)) {
      onDrawerItemClick(position);
      int titlesId = r.arrayNormalNavigationDrawerTitles();
      // The position indexes the titles array, so a screen at position 1 titled "X" is reported as
      // "CoreActivity.X"; positions outside the array throw.
      String label = getResources().getStringArray(titlesId)[position];
      tracker.setScreenName(String.format("%s.%s", TAG, label));
      tracker.send(new HitBuilders.AppViewBuilder().build());
    }
  }

  /**
   * A hook that subclasses can override to react to drawer clicks before the fragment is swapped.
   */
  protected void onDrawerItemClick(int position) {
    selectFragmentAtDrawerPosition(position);
  }

  @Override
  public void onSignOutFragmentOk(SignOutFragment signOutFragment) {
    // The sign-out fragment was pushed on the back stack, so it is popped before the machine
    // restarts.
    fragments.popBackStack();  // Pop the sign out fragment.
    restartActivity();
  }

  private void pushSignOutFragment() {
    Fragment signOutFragment = r.getNormalSignOutFragment();
    String fragmentTag = FRAGMENT_TAG_SIGN_OUT;
    // A fixed tag lets onAttachFragment reattach this activity as the listener after recreation.
    pushChildFragment(signOutFragment, fragmentTag);
  }

  private void pushAboutFragment() {
    Fragment aboutFragment = r.getNormalAboutFragment();
    // With a null tag, the About fragment cannot be found later by tag.
    String fragmentTag = null;
    pushChildFragment(aboutFragment, fragmentTag);
  }

  private void sendFeedback() {
    feedbackHelper.start(getWindow().getDecorView().getRootView());
  }

  protected void restartActivity() {
    // Clears the loaded data and drawer, then runs the whole machine again from IDLE: provider
    // check, loading, then setup or running.
    bleDeviceRecords = new BleDeviceRecord[0];
    accountName = null;
    destroyNormalDrawerController();
    fsm.set(FSM_IDLE);
    fsm();
  }

  /*
   * Modal views.
   */

  @Override public void onBackStackChanged() {
    invalidateOptionsMenu();
    // An empty back stack means every child fragment has left, so the title and drawer return to
    // normal.
    if (fragments.getBackStackEntryCount() == 0) {
      onChildFragmentsPopped();
    }
  }

  protected void pushChildFragment(Fragment fragment, String fragmentTag) {
    // The drawer is disabled while a child is shown; onChildFragmentsPopped enables it again.
    fragments.replaceFragmentIntoBackStack(fragment, fragmentTag);
    if (fsm.is(FSM_NORMAL_RUNNING)) {
      normalDrawerController.disable();
    }
  }

  private void onChildFragmentsPopped() {
    setDefaultActionBarTitle();
    if (fsm.is(FSM_NORMAL_RUNNING)) {
      normalDrawerController.enable();
    }
  }

  protected void selectFragmentAtDrawerPosition(int position) {
    String fragmentTag = getFragmentTagAtDrawerPosition(position);
    // An existing fragment with the position's tag is reused. Otherwise the subclass makes one,
    // and if it returns null the default position's fragment is used and the drawer is checked at
    // the default. The tag still comes from the original position.
    Fragment fragment = fragments.findFragmentByTag(fragmentTag);
    if (fragment == null) {
      fragment = getFragmentAtDrawerPosition(position);
      if (fragment == null) {
        fragment = getFragmentAtDrawerPosition(defaultDrawerPosition);  // Fallback.
        normalDrawerController.setCheckedItem(defaultDrawerPosition);
      }
    }
    fragments.replaceFragment(fragment, fragmentTag);
  }

  protected abstract Fragment getFragmentAtDrawerPosition(int pos);

  /*
   * Fragments.
   */

  protected String[] getFragmentTags() {
    // One tag per drawer title plus the two fixed tags. Example: three titles give "0", "1", "2",
    // "SetupFragment", "SignOutFragment".
    String[] navigationDrawerFragmentTags = new String[getResources().getStringArray(
        r.arrayNormalNavigationDrawerTitles()).length];
    for (int pos = 0; pos < navigationDrawerFragmentTags.length; ++pos) {
      navigationDrawerFragmentTags[pos] = getFragmentTagAtDrawerPosition(pos);
    }
    return ObjectArrays.concat(
        navigationDrawerFragmentTags,
        new String[] { FRAGMENT_TAG_SETUP, FRAGMENT_TAG_SIGN_OUT },
        String.class);
  }

  protected String getFragmentTagAtDrawerPosition(int pos) {
    // The default tag is the position as a decimal string; getFragmentTags and
    // selectFragmentAtDrawerPosition both rely on this mapping.
    return Integer.toString(pos);
  }

  /*
   * Drawer controller.
   */

  private NormalDrawerController getNewNormalDrawerController(Bundle savedInstanceState) {
    // The controller is only made in running state; a null bundle means a fresh controller.
    fsm.checkState(FSM_NORMAL_RUNNING);
    NormalDrawerController drawerController = r.getNewNormalDrawerController(
        this, accountName, defaultDrawerPosition, this, r);
    drawerController.onCreate(savedInstanceState);
    return drawerController;
  }

  private void destroyNormalDrawerController() {
    // Safe to call with no controller; the default title is reset either way.
    if (normalDrawerController != null) {
      normalDrawerController.disable();
      normalDrawerController.onDestroy();
      normalDrawerController = null;
    }
    setDefaultActionBarTitle();
  }

  /*
   * ActionBar.
   */

  void setDefaultActionBarTitle() {
    setActionBarTitle(getString(r.stringNormalApp()));
  }

  void setActionBarTitle(CharSequence title) {
    getActionBar().setTitle(title);
  }
}
