package com.google.googlex.pancetta.mobilehost.lib.studykit.activity;

import android.app.ActionBar;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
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
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.security.ProviderInstaller;
import com.google.android.libraries.bluetoothle.android.util.Log;
import com.google.android.libraries.bluetoothle.app.Fsm;
import com.google.android.libraries.bluetoothle.common.primitives.MoreInts;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.ObjectArrays;
import com.google.googlex.pancetta.mobilehost.core.app.AbstractPancettaActivity;
import com.google.googlex.pancetta.mobilehost.core.app.AlertDialogFragment;
import com.google.googlex.pancetta.mobilehost.core.app.DashboardUtils;
import com.google.googlex.pancetta.mobilehost.core.common.Bundles;
import com.google.googlex.pancetta.mobilehost.core.common.Fragments;
import com.google.googlex.pancetta.mobilehost.core.feedback.FeedbackHelper;
import com.google.googlex.pancetta.mobilehost.core.host.HostConfiguration;
import com.google.googlex.pancetta.mobilehost.core.model.BleDeviceRecord;
import com.google.googlex.pancetta.mobilehost.core.normal.database.BleDevicesTable;
import com.google.googlex.pancetta.mobilehost.core.normal.database.HrmDevicesTable;
import com.google.googlex.pancetta.mobilehost.core.normal.database.SettingsTable;
import com.google.googlex.pancetta.mobilehost.core.normal.sensorupload.TosNotificationHelper;
import com.google.googlex.pancetta.mobilehost.core.normal.signout.SignOutFragment;
import com.google.googlex.pancetta.mobilehost.lib.studykit.about.AboutFragment;
import com.google.googlex.pancetta.mobilehost.lib.studykit.manualentry.ManualEntryFragment;
import com.google.googlex.pancetta.mobilehost.lib.studykit.setup2.SetupFragment;

import javax.inject.Inject;

/**
 * The activity providing the core functionality of the app.
 *
 * This activity uses the fsm (finite state machine) idiom to manage the
 * relationship between data, fragments and method calls. The fsm,
 * initialized to state=NOT_STARTED, is managed by the following methods:
 *
 * - fsm(), dispatches to the proper fsmXYZ method based on the current state
 * - fsmXYZ() methods perform the work associated with a fsm state and
 *   transition to the next state.
 * - fragment callbacks (onSetupFragmentOk() etc.) act based on the fsm state.
 *
 * onResume() calls fsm(), so a step is only executed when the current
 * state requires it.
 */
public abstract class CoreActivity extends AbstractPancettaActivity
        implements FragmentManager.OnBackStackChangedListener, DialogInterface.OnCancelListener,
        SignOutFragment.Listener, NormalDrawerController.Listener, SetupFragment.Listener {

    /**
     * TAG prefixes every saved-state key, so the keys stay distinct from those a subclass or the
     * drawer controller writes into the same bundle.
     */
    private static final String TAG = CoreActivity.class.getSimpleName();
    private static final String FSM_STATE_KEY = TAG + "Fsm";
    private static final String ACCOUNT_NAME_STATE_KEY = TAG + "AccountName";
    private static final String BLE_DEVICE_RECORDS_STATE_KEY = TAG + "BleDeviceRecords";
    private static final String HRM_DEVICE_RECORDS_STATE_KEY = TAG + "HrmDeviceRecords";
    private static final String ACTION_BAR_TITLE_STATE_KEY = TAG + "ActionBarTitle";
    /**
     * An empty filter, so setup and TOS fragments list every device; it is shared, and callers
     * must not write into it.
     */
    protected static final String[] FILTER_NO_DEVICE_ADDRESSES = new String[0];

    // Fsm states.
    private static final int NOT_STARTED = 0;
    /**
     * State values are saved as ints in the instance state bundle, so renumbering them breaks
     * restoring a saved activity.
     */
    private static final int CHECKING_SECURITY_PROVIDER = 1;
    private static final int LOADING = 2;
    private static final int SETUP = 3;
    private static final int RUNNING = 4;

    /**
     * Provides the stored account name.
     */
    @Inject HostConfiguration hostConfiguration;

    /**
     * Stores information about BLE devices.
     */
    @Inject protected BleDevicesTable bleDevicesTable;

    /**
     * Stores information about detected HRM devices.
     */
    @Inject protected HrmDevicesTable hrmDevicesTable;

    /**
     * Stores information about app terms of service.
     */
    @Inject SettingsTable settingsTable;

    /**
     * Stopped in onDestroy; started only from the feedback menu item.
     */
    @Inject FeedbackHelper feedbackHelper;

    /**
     * Stores profile-wide tracker and dispatches analytics data.
     */
    @Inject GoogleAnalytics analytics;

    /**
     * Records user interaction with activities.
     */
    @Inject Tracker tracker;

    /**
     * Manages notifications for terms of service
     */
    @Inject TosNotificationHelper tosNotificationHelper;

    /**
     * The finite state machine that co-ordinates necessary behavior.
     * There is a corresponding fsm<State> method for each state.
     */
    private final Fsm fsm = new Fsm(NOT_STARTED);

    /**
     * The logged in user's account name, or null if the user has not signed in.
     */
    private String accountName;

    /**
     * BLE device records.
     */
    private BleDeviceRecord[] bleDeviceRecords = new BleDeviceRecord[0];

    /**
     * HRM device records.
     */
    private BleDeviceRecord[] hrmDeviceRecords = new BleDeviceRecord[0];

    /**
     * Created in onCreate and bound to the normal_activity_frame container; every fragment swap in
     * this class goes through it.
     */
    protected Fragments fragments;

    /**
     * Non-null only while the fsm is RUNNING; every use outside fsmRunning is guarded by
     * fsm.is(RUNNING).
     */
    private NormalDrawerController normalDrawerController;

    /**
     * Held so onPause can dismiss it and onCancel can tell this dialog from others that report to
     * this listener.
     */
    private Dialog providerErrorDialog;

    private final int defaultDrawerPosition;

    /**
     * The position of the drawer item selected by default.
     *
     * Also used as the back destination when another drawer item is selected.
     *
     * This allows a derived class to change which drawer item opens with the app.
     */
    protected CoreActivity(int defaultDrawerPosition) {
        this.defaultDrawerPosition = defaultDrawerPosition;
    }

    /**
     * Returns BLE records followed by HRM records, as a new array; either part may be empty but
     * never null unless a setter was given null.
     */
    protected BleDeviceRecord[] getAllBleDeviceRecords() {
        return ObjectArrays.concat(bleDeviceRecords, hrmDeviceRecords, BleDeviceRecord.class);
    }

    protected void setBleDeviceRecords(BleDeviceRecord[] bleDeviceRecords) {
        this.bleDeviceRecords = bleDeviceRecords;
    }

    protected void setHrmDeviceRecords(BleDeviceRecord[] hrmDeviceRecords) {
        this.hrmDeviceRecords = hrmDeviceRecords;
    }

    protected int getDrawerItemCount() {
        return normalDrawerController.getItemCount();
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getActivityLayoutId());

        FragmentManager fragmentManager = getFragmentManager();
        fragmentManager.addOnBackStackChangedListener(this);
        this.fragments = new Fragments(fragmentManager, R.id.normal_activity_frame);

        ActionBar actionBar = getActionBar();
        // A fresh start hides the action bar until the fsm reaches RUNNING; fsmSetRunning shows it
        // again.
        if (savedInstanceState == null) {
            if (actionBar != null) {
                actionBar.hide();
            }
        } else {
            // The saved state is restored before the drawer is rebuilt, because
            // getNewNormalDrawerController checks for RUNNING and reads accountName.
            fsm.set(savedInstanceState.getInt(FSM_STATE_KEY));
            accountName = savedInstanceState.getString(ACCOUNT_NAME_STATE_KEY);
            bleDeviceRecords = Bundles.getParcelableArray(
                    savedInstanceState, BLE_DEVICE_RECORDS_STATE_KEY, BleDeviceRecord.class);
            hrmDeviceRecords = Bundles.getParcelableArray(
                    savedInstanceState, HRM_DEVICE_RECORDS_STATE_KEY, BleDeviceRecord.class);
            setActionBarTitle(savedInstanceState.getCharSequence(ACTION_BAR_TITLE_STATE_KEY));

            // Only a RUNNING activity had a drawer, so only then is it rebuilt from the bundle;
            // other states rebuild their work in onResume via fsm().
            if (fsm.is(RUNNING)) {
                normalDrawerController = getNewNormalDrawerController(savedInstanceState);
                if (actionBar != null) {
                    actionBar.show();
                }
            }
        }
    }

    /**
     * The boolean result is ignored; a non-TOS intent does nothing here.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        // An ACTION_SHOW_TOS intent shows the TOS setup fragment; before RUNNING it is kept so
        // fsmRunning shows it later.
        if (!fsm.is(RUNNING)) {
            setIntent(intent);
            return;
        }
        if (maybeActivateTosFragment(intent)) {
        }
    }

    protected int getActivityLayoutId() {
        return R.layout.normal_activity;
    }

    protected int getNavigationDrawerTitlesStringArrayId() {
        return R.array.normal_navigation_drawer_titles;
    }

    protected int getAppNameStringId() {
        return com.google.googlex.pancetta.mobilehost.lib.studykit.resources.R.string.normal_app;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The drawer exists only in RUNNING; in other states it is created later in fsmRunning,
        // which calls onPostCreate itself.
        if (fsm.is(RUNNING)) {
            normalDrawerController.onPostCreate();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume re-runs the current state's step, so each fsmXYZ method must tolerate being
        // called again, e.g. fsmSetup skips an existing fragment.
        fsm();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Drawer state goes into the same bundle that onCreate passes back to
        // getNewNormalDrawerController.
        if (fsm.is(RUNNING)) {
            normalDrawerController.onSaveInstanceState(outState);
        }
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            outState.putCharSequence(ACTION_BAR_TITLE_STATE_KEY, actionBar.getTitle());
        }
        outState.putParcelableArray(HRM_DEVICE_RECORDS_STATE_KEY, hrmDeviceRecords);
        outState.putParcelableArray(BLE_DEVICE_RECORDS_STATE_KEY, bleDeviceRecords);
        outState.putString(ACCOUNT_NAME_STATE_KEY, accountName);
        outState.putInt(FSM_STATE_KEY, fsm.get());
        // All own keys are written before the superclass saves, so they are in the bundle either
        // way.
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onPause() {
        // Dismissed on pause so the dialog does not outlive the window; the next onResume re-runs
        // the provider check and can show it again.
        if (providerErrorDialog != null) {
            providerErrorDialog.dismiss();
            providerErrorDialog = null;
        }

        super.onPause();
    }

    @Override protected void onStop() {
        // Queued analytics hits are sent whenever the activity leaves the screen.
        analytics.dispatchLocalHits();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Any provider or loader callback arriving after destruction sees NOT_STARTED and ignores
        // itself.
        fsm.set(NOT_STARTED);
        feedbackHelper.stop();
        super.onDestroy();
    }

    /**
     * Registers this activity as listener of known fragments when they are attached.
     */
    @Override public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        if (fragment instanceof SetupFragment) {
            SetupFragment setupFragment = (SetupFragment) fragment;
            String tag = fragment.getTag();
            // Only fragments with these tags get this activity as listener; a SetupFragment added
            // under another tag sends no callbacks here.
            if ("SetupFragment".equals(tag)
                    || "SetupFragmentAddDevice".equals(tag)
                    || SetupFragment.SETUP_TOS_FRAGMENT_NAME.equals(tag)) {
                setupFragment.setListener(this);
            }
        } else if (fragment instanceof SignOutFragment) {
            if ("SignOutFragment".equals(fragment.getTag())) {
                ((SignOutFragment) fragment).setListener(this);
            }
        }
    }

    @Override public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (fsm.is(RUNNING)) {
            normalDrawerController.onConfigurationChanged(newConfig);
        }
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false hides the whole menu, so this activity adds no items when the superclass
        // declines.
        if (!super.onCreateOptionsMenu(menu)) {
            return false;
        }

        // Fragment menus follow the activity menu, so fragments hide their items while the drawer
        // or a child fragment is showing.
        boolean visible = getMenuVisibility();
        setFragmentMenuVisibilities(visible);

        if (!visible) {
            return false;
        }

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.normal_activity_menu, menu);

        return true;
    }

    @Override public boolean onPrepareOptionsMenu(Menu menu) {
        if (!super.onPrepareOptionsMenu(menu)) {
            return false;
        }

        // The menu is shown only in SETUP and RUNNING; before that, in loading or the provider
        // check, there is no menu.
        switch (fsm.get()) {
        case SETUP:
            SetupFragment setupFragment =
                (SetupFragment) fragments.findFragmentByTag("SetupFragment");
            // In SETUP, feedback and sign-out are shown only when the setup fragment allows them.
            if (setupFragment != null) {
                MenuItem feedbackMenuItem =
                    menu.findItem(R.id.normal_activity_menu_feedback);
                feedbackMenuItem.setVisible(setupFragment.allowFeedback());

                MenuItem signOutMenuItem = menu.findItem(R.id.normal_activity_menu_sign_out);
                signOutMenuItem.setVisible(setupFragment.allowSignOut());
            }
            return true;

        case RUNNING:
            return true;

        default:
            return false;
        }
    }

    private boolean getMenuVisibility() {
        switch (fsm.get()) {
        case NOT_STARTED:
        case CHECKING_SECURITY_PROVIDER:
        case LOADING:
            return false;

        case SETUP:
        case RUNNING:
            // A menu shows only with an empty back stack and, when RUNNING, a closed drawer; the
            // RUNNING check keeps the drawer unused in SETUP, where it is null.
            return (fragments.getBackStackEntryCount() <= 0)
                && (!fsm.is(RUNNING) || !normalDrawerController.isDrawerVisible());

        default:
            // Reached only if the fsm holds a value outside the five states.
            throw new IllegalStateException(String.format("Illegal state: fsm=[%s]", fsm));
        }
    }

    private void setFragmentMenuVisibilities(boolean menuVisible) {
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

    @Override public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Give the drawer controller first dibs on handling the event.
        if (fsm.is(RUNNING) && normalDrawerController.onOptionsItemSelected(menuItem)) {
            if (!normalDrawerController.isDrawerVisible()) {
                setDefaultActionBarTitle();
            }
            return true;
        }

        // Handle action buttons
        int itemId = menuItem.getItemId();
        // Up arrow: a resumed manual entry fragment handles it; otherwise the add-device flow pops
        // its own stack, else the activity back stack is popped.
        if (itemId == android.R.id.home) {
            // this handles the up arrow button when the manual entry fragment is attached
            ManualEntryFragment manualEntryFragment =
                    (ManualEntryFragment) fragments.findFragmentByTag("ManualEntryFragment");
            if ((manualEntryFragment != null) && manualEntryFragment.isResumed()) {
                return manualEntryFragment.onOptionsItemSelected(menuItem);
            } else {
                // Otherwise pop the add device fragment, or the back stack
                SetupFragment addDeviceFragment =
                        (SetupFragment) fragments.findFragmentByTag("SetupFragmentAddDevice");
                if (addDeviceFragment != null) {
                    addDeviceFragment.popBackStack();
                } else {
                    fragments.popBackStack();
                }
                return true;
            }
        }

        // Library resource ids are not constants, so an if-else chain is used
        // instead of a switch statement.

        if (itemId == com.google.googlex.pancetta.mobilehost.lib.studykit.profile.R.id.profile_menu_add_device) {
            tracker.send(new HitBuilders.EventBuilder("Action Bar", "Add Device").build());
            addDevice();
        } else if (itemId == R.id.normal_activity_menu_sign_out) {
            tracker.send(new HitBuilders.EventBuilder("Action Bar", "Sign Out").build());
            pushSignOutFragment();
        } else if (itemId == R.id.normal_activity_menu_feedback) {
            tracker.send(new HitBuilders.EventBuilder("Action Bar", "Send Feedback").build());
            sendFeedback();
        } else if (itemId == R.id.normal_activity_menu_about) {
            tracker.send(new HitBuilders.EventBuilder("Action Bar", "About").build());
            pushAboutFragment();
        } else {
            return super.onOptionsItemSelected(menuItem);
        }

        return true;
    }

    @Override public void onBackPressed() {
        // Back is handled innermost first: setup steps, open drawer, manual entry, TOS, add
        // device, then a return to the default drawer item; only after that does the activity
        // close.
        switch (fsm.get()) {
        case SETUP:
            SetupFragment setupFragment = (SetupFragment) fragments.findFragmentByTag("SetupFragment");
            if (setupFragment != null && setupFragment.isResumed()) {
                setupFragment.popBackStack();
                return;
            }
            break;

        case RUNNING:
            if (normalDrawerController.isDrawerVisible()) {
                normalDrawerController.closeDrawer();
                return;
            } else {
                ManualEntryFragment manualEntryFragment =
                        (ManualEntryFragment)fragments.findFragmentByTag("ManualEntryFragment");
                if (manualEntryFragment != null && manualEntryFragment.isResumed()) {
                    manualEntryFragment.onClose();
                    return;
                }

                SetupFragment showTosFragment = (SetupFragment) fragments.findFragmentByTag(
                        SetupFragment.SETUP_TOS_FRAGMENT_NAME);
                if (showTosFragment != null) {
                    showTosFragment.popBackStack();
                    return;
                }

                SetupFragment addDeviceFragment = (SetupFragment)
                        fragments.findFragmentByTag("SetupFragmentAddDevice");
                if (addDeviceFragment != null) {
                    addDeviceFragment.popBackStack();
                    return;
                } else if (normalDrawerController.getCheckedItemPosition() != defaultDrawerPosition) {
                    normalDrawerController.setCheckedItem(defaultDrawerPosition);
                    selectFragmentAtDrawerPosition(defaultDrawerPosition);
                    return;
                }
            }
            break;
        }
        super.onBackPressed();
    }

    /**
     * Executes the logic associated with the current fsm state.
     */
    private void fsm() {
        switch (fsm.get()) {
        case NOT_STARTED:
            // NOT_STARTED falls through so one call both starts and runs the provider check.
            fsm.set(CHECKING_SECURITY_PROVIDER);
            // pass-thru
        case CHECKING_SECURITY_PROVIDER:
            fsmCheckingSecurityProvider();
            break;

        case LOADING:
            fsmLoading();
            break;

        case SETUP:
            fsmSetup();
            break;

        case RUNNING:
            fsmRunning();
            break;

        default:
            // Reached only if the fsm holds a value outside the five states.
            throw new IllegalStateException(String.format("Illegal state: fsm=[%s]", fsm));
        }
    }

    /**
     * First step after application starts. Triggers network security provider update if needed.
     *
     * Errors will be communicated to the user via an error dialog. Ok calls fsmLoading().
     */
    private void fsmCheckingSecurityProvider() {
        fsm.checkState(CHECKING_SECURITY_PROVIDER);
        // The result arrives asynchronously; each callback rechecks the state because the activity
        // may have been restarted, destroyed or moved on meanwhile.
        ProviderInstaller.installIfNeededAsync(this, new ProviderInstaller.ProviderInstallListener() {
            @Override
            public void onProviderInstallFailed(int errorCode, Intent recoveryIntent) {
                if (fsm.is(CHECKING_SECURITY_PROVIDER)) {
                    Log.vfmt(TAG, "onProviderInstallFailed: errorCode=%s", errorCode);
                    // Request code 1; this activity is the cancel listener, so cancelling the
                    // dialog routes to onBackPressed.
                    providerErrorDialog = GoogleApiAvailability.getInstance().getErrorDialog(
                            CoreActivity.this, errorCode, 1, CoreActivity.this);
                    if (providerErrorDialog != null) {
                        providerErrorDialog.show();
                    }
                }
            }

            @Override
            public void onProviderInstalled() {
                if (fsm.is(CHECKING_SECURITY_PROVIDER)) {
                    fsm.set(LOADING);
                    fsmLoading();
                }
            }
        });
    }

    /**
     * Calls back when the provider dialog is cancelled. This triggers onBackPressed.
     *
     * onCancel will be called for a cancel via the back button, touch outside the dialog or
     * an explicit cancel call.
     */
    @Override public void onCancel(DialogInterface dialogInterface) {
        // Cancels from other dialogs are ignored; clearing the field first keeps a later onPause
        // from dismissing it again.
        if (providerErrorDialog == dialogInterface) {
            providerErrorDialog = null;
            onBackPressed();
        }
    }

    /**
     * Second step after application starts. Loads account name, device lists and TOS state
     * from the database.
     *
     * Continues with fsmSetup() if no account name is stored, otherwise with the running state.
     */
    private void fsmLoading() {
        fsm.checkState(LOADING);
        // A new task runs on every entry to LOADING, including each resume while still LOADING.
        new FsmLoadingLoader().execute();
    }

    /**
     * Third step after application starts. Shows the user a series of welcome and setup tasks.
     *
     * onSetupFragmentOk indicates succesful execution and restarts the activity.
     * onSetupFragmentFailed finishes the activity.
     */
    private void fsmSetup() {
        fsm.checkState(SETUP);
        // Resume may re-enter SETUP; an existing setup fragment is kept so setup progress is not
        // lost.
        if (fragments.findFragmentByTag("SetupFragment") == null) {
            SetupFragment setupFragment = getSetupFragment();
            fragments.replaceFragment(setupFragment, "SetupFragment");
        }
    }

    protected SetupFragment getSetupFragment() {
        return SetupFragment.newInstance(getSetupTasks(), FILTER_NO_DEVICE_ADDRESSES);
    }

    protected int[] getSetupTasks() {
        return SetupFragment.SETUP_TASKS_ALL;
    }

    /**
     * Handles a failed setup fragment depending on its tag.
     */
    @Override public void onSetupFragmentFailed(SetupFragment setupFragment) {
        String tag = setupFragment.getTag();
        // The main setup failing closes the app; add-device or TOS failures only close their flow
        // and keep the app RUNNING.
        if ("SetupFragment".equals(tag)) {
            if (fsm.is(SETUP)) {
                Log.vfmt(TAG, "onSetupFragmentFailed: setupFragment=[%s]", setupFragment);
                fragments.removeFragment(setupFragment);
                finish();
            }
        } else if (fsm.is(RUNNING)) {
            if ("SetupFragmentAddDevice".equals(tag)) {
                Log.vfmt(TAG, "onSetupFragmentFailed: setupFragment=[%s]", setupFragment);
                addDeviceDone();
            } else if (SetupFragment.SETUP_TOS_FRAGMENT_NAME.equals(tag)) {
                Log.vfmt(TAG, "onSetupFragmentFailed: setupFragment=[%s]", setupFragment);
                tosFragmentDone();
            }
        }
    }

    /**
     * Handles a completed setup fragment depending on its tag.
     */
    @Override public void onSetupFragmentOk(SetupFragment setupFragment) {
        if ("SetupFragment".equals(setupFragment.getTag())) {
            if (fsm.is(SETUP)) {
                Log.vfmt(TAG, "onSetupFragmentOk: setupFragment=[%s]", setupFragment);
                fragments.removeFragment(setupFragment);
                // Success restarts from NOT_STARTED so the account and devices are loaded again
                // from storage.
                restartActivity();
            }
        } else if (fsm.is(RUNNING)) {
            if ("SetupFragmentAddDevice".equals(setupFragment.getTag())) {
                Log.vfmt(TAG, "onSetupFragmentOk: setupFragment=[%s]", setupFragment);
                addDeviceDone();
            } else if (SetupFragment.SETUP_TOS_FRAGMENT_NAME.equals(setupFragment.getTag())) {
                Log.vfmt(TAG, "onSetupFragmentFailed: setupFragment=[%s]", setupFragment);
                tosFragmentDone();
            }
        }
    }

    private void tosFragmentDone() {
        fsm.checkState(RUNNING);
        fragments.popBackStack();
    }

    private void fsmSetRunning() {
        fsm.set(RUNNING);

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.show();
        }
        fsmRunning();
    }

    /**
     * Displays the main app content or a TOS form based on incoming intent.
     */
    private void fsmRunning() {
        fsm.checkState(RUNNING);

        // Create a drawer controller if none was restored in onCreate.
        if (normalDrawerController == null) {
            normalDrawerController = getNewNormalDrawerController(null);
            normalDrawerController.onPostCreate();
        }

        // With child fragments on the back stack the current screen stays; the drawer and its
        // fragment are restored only at the top level.
        if (fragments.getBackStackEntryCount() == 0) {
            normalDrawerController.enable();
            selectFragmentAtDrawerPosition(normalDrawerController.getCheckedItemPosition());
        }

        // Runs on every resume; a TOS intent is consumed once the form is shown.
        maybeActivateTosFragment(getIntent());
    }

    /**
     * Shows the TOS setup fragment if the intent asks for it.
     */
    private boolean maybeActivateTosFragment(Intent startIntent) {
        // A null intent counts as no action, so no TOS fragment is shown.
        String action = (startIntent != null) ? startIntent.getAction() : "";
        if (!"ACTION_SHOW_TOS".equals(action)) {
            return false;
        }

        // The TOS flow returns to the default drawer item when it is popped.
        normalDrawerController.setCheckedItem(defaultDrawerPosition);
        tosNotificationHelper.cancelTosNotification();
        setIntent(null);
        SetupFragment setupFragment = SetupFragment.newInstance(getString(R.string.normal_app),
                MoreInts.asArray(6), FILTER_NO_DEVICE_ADDRESSES, accountName);
        fragments.replaceFragmentIntoBackStack(setupFragment, SetupFragment.SETUP_TOS_FRAGMENT_NAME);
        return true;
    }

    /**
     * Drawer listener calls.
     */
    @Override public void onDrawerOpened() {
        closeOptionsMenu();
        invalidateOptionsMenu();
    }

    /**
     * Drawer listener calls.
     */
    @Override public void onDrawerClosed() {
        invalidateOptionsMenu();
    }

    /**
     * Drawer listener calls.
     */
    @Override public void onDrawerControllerItemClick(int position) {
        // Clicks can arrive while the drawer is being torn down in restartActivity; outside
        // RUNNING they are ignored.
        if (!fsm.is(RUNNING)) {
            return; // Ignore clicks unless running.
        }

        onDrawerItemClick(position);

        // Track this visit
        int titlesArrayId = getNavigationDrawerTitlesStringArrayId();
        // position must be a valid index into the titles array, or this throws.
        String label = getResources().getStringArray(titlesArrayId)[position];
        tracker.setScreenName(String.format("%s.%s", TAG, label));
        tracker.send(new HitBuilders.AppViewBuilder().build());
    }

protected void onDrawerItemClick(int position) {
        // Item 0 opens the dashboard externally; on success the in-app frame shows the default
        // item, on failure an error dialog shows. Either way the default item is checked again.
        if (position == 0) {
            int titlesArrayId = getNavigationDrawerTitlesStringArrayId();
            String label = getResources().getStringArray(titlesArrayId)[position];
            normalDrawerController.setCheckedItem(defaultDrawerPosition);
            if (!DashboardUtils.displayDashboard(this, label)) {
                AlertDialogFragment.builder(this)
                        .setTitle(R.string.dashboard_error_title)
                        .setErrorMessage(R.string.no_browser_installed)
                        .setPositiveButtonText(R.string.ok)
                        .show(getFragmentManager(), null);
                return;
            }
            position = defaultDrawerPosition;
        }
        selectFragmentAtDrawerPosition(position);
    }

    /**
     * Initiates the Add Device UX, filtering out all known BLE device addresses.
     */
    protected void addDevice() {
        SetupFragment setupFragment = (SetupFragment)
                fragments.findFragmentByTag("SetupFragmentAddDevice");
        // A second request while the add-device flow is open reuses it and does not stack another.
        if (setupFragment == null) {
            // Already-known addresses, both BLE and HRM, are filtered out so the same device is
            // not offered twice.
            String[] filterDeviceAddresses =
                    BleDeviceRecord.arrayToDeviceAddresses(getAllBleDeviceRecords());
            String title = getString(
                    com.google.googlex.pancetta.mobilehost.lib.studykit.profile.R.string.profile_menu_add_device);
            setupFragment = SetupFragment.newInstance(title,
                    MoreInts.asArray(7), filterDeviceAddresses, accountName);
            fragments.replaceFragmentIntoBackStack(setupFragment, "SetupFragmentAddDevice");
        }
    }

    /**
     * Clears fragment stack and reloads devices prior to resuming activity.
     */
    private void addDeviceDone() {
        fsm.checkState(RUNNING);

        fragments.popBackStack();

        // Remove the drawer fragments so they are recreated with the updated device lists
        int numDrawerItems = getDrawerItemCount();
        // Drawer fragments are removed so the restart below recreates them from the new device
        // lists rather than reattaching stale ones.
        for (int drawerPos = 0; drawerPos < numDrawerItems; drawerPos++) {
            String fragmentTag = getFragmentTagAtDrawerPosition(drawerPos);
            Fragment fragment = fragments.findFragmentByTag(fragmentTag);
            if (fragment != null) {
                fragments.removeFragment(fragment);
            }
        }

        restartActivity();
    }

    private void pushSignOutFragment() {
        Fragment fragment = SignOutFragment.newInstance(getString(getAppNameStringId()));
        fragments.replaceFragmentIntoBackStack(fragment, "SignOutFragment");
    }

    @Override
    public void onSignOutFragmentOk(SignOutFragment signOutFragment) {
        fragments.popBackStack();
        restartActivity();
    }

    private void pushAboutFragment() {
        Fragment fragment = AboutFragment.newInstance(R.id.normal_activity_frame);
        fragments.replaceFragmentIntoBackStack(fragment);
    }

    private void sendFeedback() {
        feedbackHelper.start(this.getWindow().getDecorView().getRootView());
    }

    /**
     * Restarts activity from scratch. This reinitializes the local variables and calls fsm().
     * This method effectively causes activity to return to the NOT_STARTED state.
     */
    protected void restartActivity() {
        // Clearing state, removing the drawer and setting NOT_STARTED must all happen before
        // fsm(), which loads everything again from storage.
        hrmDeviceRecords = new BleDeviceRecord[0];
        bleDeviceRecords = new BleDeviceRecord[0];
        accountName = null;
        destroyNormalDrawerController();
        fsm.set(NOT_STARTED);
        fsm();
    }

    /**
     * Updates the options menu and the drawer when the back stack changes.
     *
     * The drawer is disabled while child fragments are on the back stack.
     */
    @Override public void onBackStackChanged() {
        int backStackEntryCount = fragments.getBackStackEntryCount();
        Log.vfmt(TAG, "onBackStackChanged: backStackEntryCount=%s", backStackEntryCount);
        invalidateOptionsMenu();
        // Entries on the back stack disable the drawer; returning to zero re-enables it.
        if (backStackEntryCount > 0) {
            if (fsm.is(RUNNING)) {
                normalDrawerController.disable();
            }
        } else {
            // Cannot fail given the branch above; kept as a check that the count is never
            // negative.
            Preconditions.checkState(backStackEntryCount == 0, "backStackEntryCount=%s",
                    backStackEntryCount);
            onChildFragmentsPopped();
        }
    }

    /**
     * Updates action bar and enables drawer when navigating upward.
     */
    private void onChildFragmentsPopped() {
        setDefaultActionBarTitle();
        if (fsm.is(RUNNING)) {
            // show the navigation drawer if we are popping back to it
            normalDrawerController.enable();
        }
    }

    /**
     * Selects and reattaches an existing fragment for the drawer position if one exists.
     * Otherwise, creates a new fragment (falling back to the default drawer position)
     * and attaches it to the container.
     */
    protected void selectFragmentAtDrawerPosition(int position) {
        String fragmentTag = getFragmentTagAtDrawerPosition(position);
        Fragment fragment = fragments.findFragmentByTag(fragmentTag);

        // A retained fragment under the same tag is reused; if the subclass gives no fragment for
        // a position, the default fragment is shown but stored under the requested position's tag.
        if (fragment == null) {
            fragment = getFragmentAtDrawerPosition(position);
            if (fragment == null) {
                fragment = getFragmentAtDrawerPosition(defaultDrawerPosition);
                normalDrawerController.setCheckedItem(defaultDrawerPosition);
            }
        }

        fragments.replaceFragment(fragment, fragmentTag);
    }

    /**
     * Returns all navigation drawer fragment names, the setup fragment names and the
     * sign out fragment name.
     */
    protected String[] getFragmentTags() {
        String[] navigationDrawerFragmentTags = new String[getResources()
                .getStringArray(getNavigationDrawerTitlesStringArrayId()).length];
        for (int pos = 0; pos < navigationDrawerFragmentTags.length; ++pos) {
            navigationDrawerFragmentTags[pos] = getFragmentTagAtDrawerPosition(pos);
        }

        // The TOS tag is not in this list, so its menu visibility is not set here.
        return ObjectArrays.concat(navigationDrawerFragmentTags,
                new String [] {"SetupFragment", "SetupFragmentAddDevice", "SignOutFragment"},
                String.class);
    }

    protected String getFragmentTagAtDrawerPosition(int position) {
        // Tags are the position numbers, e.g. "2" for position 2; a subclass overriding this must
        // keep tags unique and stable across restarts.
        return Integer.toString(position);
    }

    protected abstract Fragment getFragmentAtDrawerPosition(int position);

    private NormalDrawerController getNewNormalDrawerController(Bundle savedInstanceState) {
        // Only called in RUNNING, when accountName is already loaded.
        fsm.checkState(RUNNING);

        String[] titles =
                getResources().getStringArray(getNavigationDrawerTitlesStringArrayId());
        NormalDrawerController drawerController = NormalDrawerController.newInstance(
                this, accountName, titles, defaultDrawerPosition, this);

        // Call onCreate for a newly created drawer
        drawerController.onCreate(savedInstanceState);

        return drawerController;
    }

    private void destroyNormalDrawerController() {
        if (normalDrawerController != null) {
            normalDrawerController.disable();
            normalDrawerController.onDestroy();
            normalDrawerController = null;
        }

        // Resets the title even when no controller existed.
        setDefaultActionBarTitle();
    }

    void setDefaultActionBarTitle() {
        setActionBarTitle(getString(getAppNameStringId()));
    }

    void setActionBarTitle(CharSequence title) {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }


    /**
     * Asynchronous loader for the non-fragment data that is required by the main fragment
     * of the CoreActivity.
     */
    protected class FsmLoadingLoader extends AsyncTask<Void, Void, Void> {
        protected String loadedAccountName;
        private BleDeviceRecord[] loadedBleDeviceRecords;
        private BleDeviceRecord[] loadedHrmDeviceRecords;
        private String newTosAvailable;

        @Override
        protected Void doInBackground(Void... unusedParams) {
            loadedAccountName = hostConfiguration.getAccountName();
            loadedBleDeviceRecords = bleDevicesTable.getAllBleDeviceRecords();
            loadedHrmDeviceRecords = hrmDevicesTable.getAllBleDeviceRecords();
            // All reads run on a background thread; results go to the activity fields only in
            // onPostExecute, on the main thread.
            newTosAvailable = settingsTable.getNewCapicolaTosAvailable();
            return null;
        }

        @Override
        protected void onPostExecute(Void unusedResult) {
            // Results are dropped if the activity left LOADING while the task ran, for example
            // after onDestroy or a restart.
            if (fsm.is(LOADING)) {
                if (loadedBleDeviceRecords == null) {
                    throw new IllegalStateException("No loadedBleDeviceRecords?!? "
                            + "Was AsyncTask cancelled?");
                }
                if (loadedHrmDeviceRecords == null) {
                    throw new IllegalStateException("No loadedHrmDeviceRecords?!? "
                            + "Was AsyncTask cancelled?");
                }

                accountName = loadedAccountName;
                bleDeviceRecords = loadedBleDeviceRecords;
                hrmDeviceRecords = loadedHrmDeviceRecords;

                // No stored account name means setup; otherwise a non-empty pending TOS value sets
                // the intent so fsmRunning shows the TOS form.
                if (startSetup()) {
                    fsm.set(SETUP);
                    fsmSetup();
                } else {
                    if (!Strings.isNullOrEmpty(newTosAvailable)) {
                        setIntent(new Intent("ACTION_SHOW_TOS"));
                    }
                    fsmSetRunning();
                }
            }
        }

        private boolean startSetup() {
            // Null and empty account names both count as signed out.
            return Strings.isNullOrEmpty(loadedAccountName);
        }
    }
}
