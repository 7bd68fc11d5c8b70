/*
 * Runs a multi-step setup flow as a chain of child fragments, one per integer task code, shown in
 * the order held in setupTasks. Each child reports success through its own typed callback, and
 * each of those callbacks except the completion one goes through onFragmentOk, which advances
 * setupTaskIndex and pushes the next child through childFragments. The completion step hands the
 * result to the outer Listener instead. A back stack listener handles going back: it rewinds
 * setupTaskIndex, drops references to rolled-back children and skips back over steps that need no
 * input, and it reports failure when the stack empties. The task array, the current index and the
 * live children are saved and restored when the fragment is recreated.
 */
package com.google.googlex.pancetta.mobilehost.lib.studykit.setup2;

import android.accounts.Account;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.libraries.bluetoothle.android.util.Log;
import com.google.android.libraries.bluetoothle.bluetooth.BluetoothScanRecord;
import com.google.android.libraries.bluetoothle.common.primitives.MoreInts;
import com.google.android.libraries.bluetoothle.dagger.DaggerFragment;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.primitives.Ints;
import com.google.googlex.pancetta.mobilehost.core.common.Fragments;
import com.google.googlex.pancetta.mobilehost.lib.studykit.setup2.completion.NormalSetupCompletionFragment;
import com.google.googlex.pancetta.mobilehost.lib.studykit.setup2.completion.SetupCompletionFragment;
import com.google.googlex.pancetta.mobilehost.lib.studykit.setup2.welcome.SetupWelcomeFragment;

import java.util.Arrays;

import javax.inject.Inject;

/**
 * Shows one or more setup fragments, depending on the `setupTasks` arg, e.g.
 * `SETUP_TASKS_ALL`.
 */
public class SetupFragment extends DaggerFragment
    implements SetupAccountFragment.Listener, SetupAuthorizeFragment.Listener,
      SetupCheckWhitelistFragment.Listener, SetupPairFragment.Listener, SetupPrerequisitesFragment.Listener,
      SetupTosFragment.Listener, SetupCompletionFragment.Listener, SetupWelcomeFragment.Listener {

  /**
   * Also the prefix of every argument, state and fragment key below, so these keys stay apart from
   * keys that other code puts in the same bundles.
   */
  private static final String TAG = SetupFragment.class.getSimpleName();

  /**
   * Keys for the creation arguments, written by putArguments and read in onCreate and
   * createFragment.
   */
  private static final String ACTION_BAR_TITLE_ARGS_KEY = TAG + "ActionBarTitleArg";
  private static final String SETUP_TASKS_ARGS_KEY = TAG + "SetupTasksArg";
  private static final String FILTER_DEVICE_ADDRESSES_ARGS_KEY = TAG + "FilterDeviceAddressesArg";
  private static final String PAIR_IS_MULTI_CHOICE_KEY = TAG + "PairIsMultiChoice";
  private static final String PAIR_VARIANT_KEY = TAG + "PairVariant";
  private static final String ACCOUNT_EMAIL_ARGS_KEY = TAG + "AccountEmailArg";

  /**
   * The task list is also saved as instance state, apart from the arguments, because
   * onSetupCheckWhitelistFragmentOk can shorten it while the flow runs; on restore the saved copy
   * replaces the one from the arguments.
   */
  private static final String SETUP_TASKS_STATE_KEY = TAG + "SetupTasks";
  private static final String SETUP_TASK_INDEX_STATE_KEY = TAG + "SetupTaskIndex";
  /**
   * Each name is the entry name passed to childFragments when the step is pushed, and the key
   * under which putSavedFragments saves that child.
   */
  private static final String SETUP_PREREQUISITES_FRAGMENT_NAME = TAG + "SetupPrerequisitesFragment";
  private static final String SETUP_WELCOME_FRAGMENT_NAME = TAG + "SetupWelcomeFragment";
  private static final String SETUP_ACCOUNT_FRAGMENT_NAME = TAG + "SetupAccountFragment";
  private static final String SETUP_AUTH_FRAGMENT_NAME = TAG + "SetupAuthFragment";
  private static final String SETUP_CHECK_WHITELIST_FRAGMENT_NAME = TAG + "SetupCheckWhitelistFragmentName";
  public static final String SETUP_TOS_FRAGMENT_NAME = TAG + "SetupTosFragment";
  private static final String SETUP_PAIR_FRAGMENT_NAME = TAG + "SetupPairFragment";
  private static final String SETUP_COMPLETION_FRAGMENT_NAME = TAG + "SetupCompletionFragment";

  // Setup tasks: 1 prerequisites, 2 welcome, 3 account, 4 authorize,
  // 5 check whitelist, 6 ToS, 7 pair, 8 completion.
  public static final int[] SETUP_TASKS_ALL = { 1, 2, 3, 4, 5, 6, 7 };
  /**
   * Read only through setupTaskIsInteractive, so a subclass that overrides that method can change
   * which steps count as interactive.
   */
  private static final int[] SETUP_TASKS_INTERACTIVE = { 2, 3, 6, 7 };

  /**
   * Maps a task code to its fragment name. The constructor fills it and getFragmentName reads it.
   * An unregistered code gives null.
   */
  private final SparseArray<String> fragmentNames = new SparseArray<>(SETUP_TASKS_ALL.length);
  private String actionBarTitle;
  /**
   * Ordered task codes. When putArguments builds them they end with 8.
   * onSetupCheckWhitelistFragmentOk may replace the array with a shorter one.
   */
  protected int[] setupTasks;
  protected String[] filterDeviceAddresses;
  protected Fragments childFragments;
  /**
   * Position in setupTasks of the step currently shown. It goes up on success and down on back,
   * and the back stack handler expects it to equal the entry count minus one.
   */
  private int setupTaskIndex = 0;
  /**
   * One reference per step to its live child. Each is null until createFragment builds it and null
   * again after clearFragment. Later steps read the account, ToS and pair fields to build their
   * own arguments.
   */
  private SetupPrerequisitesFragment setupPrerequisitesFragment;
  private SetupWelcomeFragment setupWelcomeFragment;
  private SetupAccountFragment setupAccountFragment;
  private SetupAuthorizeFragment setupAuthorizeFragment;
  private SetupCheckWhitelistFragment setupCheckWhitelistFragment;
  private SetupTosFragment setupTosFragment;
  private SetupPairFragment setupPairFragment;
  private SetupCompletionFragment setupCompletionFragment;
  /**
   * Must be set through setListener before the flow completes or fails, or the checkNotNull in
   * those paths throws.
   */
  private Listener listener;
  /**
   * Used only by runSetupTask to report one screen view per pushed step.
   */
  @Inject protected Tracker tracker;

  /**
   * Creates a fragment that runs an ordered, partial collection of setup
   * tasks, e.g. `SETUP_TASKS_ALL`.
   */
  public static SetupFragment newInstance(int[] selectedTasks, String[] filterDeviceAddresses) {
    // Passes a null title and email. putArguments skips the empty title, and createFragment then
    // has no email unless an account step has chosen an account.
    return newInstance(null /* actionBarTitle */, selectedTasks, filterDeviceAddresses, null /* accountEmail */);
  }

  public static SetupFragment newInstance(String actionBarTitle, int[] selectedTasks, String[] filterDeviceAddresses,
      String accountEmail) {
    // selectedTasks must be non-null because putArguments concatenates it. The address filter and
    // the email may be null.
    Preconditions.checkNotNull(selectedTasks);
    Bundle args = new Bundle();
    putArguments(args, actionBarTitle, selectedTasks, filterDeviceAddresses, accountEmail);
    SetupFragment fragment = new SetupFragment();
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * Puts the arguments created by `newInstance` into a `Bundle` for use in
   * subclass `newInstance`s. `selectedTasks` is the ordered, partial
   * collection of setup tasks, e.g. `SETUP_TASKS_ALL`.
   */
  protected static void putArguments(Bundle args, String actionBarTitle, int[] selectedTasks,
      String[] filterDeviceAddresses, String accountEmail) {
    // The completion task always runs last.
    int[] setupTasks = Ints.concat(selectedTasks, new int[] { 8 });
    // The concatenation above turns, for example, {2, 3, 6, 7} into {2, 3, 6, 7, 8}, and it
    // appends 8 even when selectedTasks already holds it. A title is stored only when it is
    // non-empty, so otherwise onResume leaves the action bar title alone.
    if (!Strings.isNullOrEmpty(actionBarTitle)) {
      args.putString(ACTION_BAR_TITLE_ARGS_KEY, actionBarTitle);
    }
    args.putIntArray(SETUP_TASKS_ARGS_KEY, setupTasks);
    args.putStringArray(FILTER_DEVICE_ADDRESSES_ARGS_KEY, filterDeviceAddresses);
    // Pairing is set to single choice and Bluetooth LE. A subclass can overwrite these keys in
    // args after calling putArguments.
    args.putBoolean(PAIR_IS_MULTI_CHOICE_KEY, false);
    args.putInt(PAIR_VARIANT_KEY, BluetoothDevice.DEVICE_TYPE_LE);
    args.putString(ACCOUNT_EMAIL_ARGS_KEY, accountEmail);
  }

  /**
   * Gets the outcome of the whole flow: success from onSetupCompletionFragmentOk, failure from
   * fail once the child back stack is empty.
   */
  public interface Listener {
    /**
     * Called when the setup fragment has successfully run without failure.
     */
    public void onSetupFragmentOk(SetupFragment fragment);

    /**
     * Called when the setup fragment has failed or was backed out of.
     */
    public void onSetupFragmentFailed(SetupFragment fragment);
  }

  public void setListener(Listener listener) {
    // Rejects null, so the later "Must call setListener" checks fail only when no listener was
    // ever set.
    this.listener = Preconditions.checkNotNull(listener);
  }
  
  /**
   * Pops the top child. While resumed, onChildFragmentManagerBackStackChanged handles the
   * resulting change and rewinds setupTaskIndex.
   */
  public void popBackStack() {
    childFragments.popBackStack();
  }

  public SetupFragment() {
    // Filled in the constructor so getFragmentName works before any lifecycle call. The put order
    // has no effect, since the SparseArray is keyed by task code.
    fragmentNames.put(1, SETUP_PREREQUISITES_FRAGMENT_NAME);
    fragmentNames.put(2, SETUP_WELCOME_FRAGMENT_NAME);
    fragmentNames.put(3, SETUP_ACCOUNT_FRAGMENT_NAME);
    fragmentNames.put(5, SETUP_CHECK_WHITELIST_FRAGMENT_NAME);
    fragmentNames.put(4, SETUP_AUTH_FRAGMENT_NAME);
    fragmentNames.put(6, SETUP_TOS_FRAGMENT_NAME);
    fragmentNames.put(7, SETUP_PAIR_FRAGMENT_NAME);
    fragmentNames.put(8, SETUP_COMPLETION_FRAGMENT_NAME);
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    FragmentManager childFragmentManager = getChildFragmentManager();
    // Built here, before onCreate, because onCreate may call runSetupTask, which pushes through
    // childFragments into the frame that onCreateView inflates.
    childFragments = new Fragments(childFragmentManager, R.id.normal_setup_fragment_frame);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setHasOptionsMenu(true);

    // Arguments are required. When restoring, the setupTasks read from them is replaced by the
    // saved copy a few lines below.
    Bundle args = Preconditions.checkNotNull(getArguments());
    actionBarTitle = args.getString(ACTION_BAR_TITLE_ARGS_KEY);
    setupTasks = args.getIntArray(SETUP_TASKS_ARGS_KEY);
    filterDeviceAddresses = args.getStringArray(FILTER_DEVICE_ADDRESSES_ARGS_KEY);
    // Only a fresh start pushes the first step at index 0. On recreation the child fragment
    // manager brings back the existing children and back stack, and onViewStateRestored reconnects
    // the field references and listeners.
    if (savedInstanceState == null) {
      runSetupTask();
    } else {
      setupTasks = savedInstanceState.getIntArray(SETUP_TASKS_STATE_KEY);
      setupTaskIndex = savedInstanceState.getInt(SETUP_TASK_INDEX_STATE_KEY, 0);
    }
  }
  
  @Override
  public View onCreateView(
      LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The inflated layout holds the normal_setup_fragment_frame that childFragments pushes into.
    return inflater.inflate(R.layout.normal_setup_fragment, container, false);
  }
  
  @Override
  public void onViewStateRestored(Bundle savedInstanceState) {
    super.onViewStateRestored(savedInstanceState);
    
    // Runs on every view restore so the action bar again matches setupTaskIndex, for example after
    // rotation.
    setActionBarVisibility();
    
    if (savedInstanceState != null) {
      getSavedFragments(savedInstanceState);
    }
  }

  /**
   * Retrieves any fragments saved as part of `onSaveInstanceState` and
   * registers this fragment as their listener again.
   */
  protected void getSavedFragments(Bundle savedInstanceState) {
    // Each child found in the saved bundle gets this fragment as its listener again. A child
    // missing from the bundle leaves its field null.
    FragmentManager childFragmentManager = getChildFragmentManager();
    setupPrerequisitesFragment = (SetupPrerequisitesFragment) childFragmentManager.getFragment(
        savedInstanceState, SETUP_PREREQUISITES_FRAGMENT_NAME);
    if (setupPrerequisitesFragment != null)
      setupPrerequisitesFragment.setListener(this);

    setupWelcomeFragment = (SetupWelcomeFragment) childFragmentManager.getFragment(
        savedInstanceState,
        SETUP_WELCOME_FRAGMENT_NAME);
    if (setupWelcomeFragment != null)
      setupWelcomeFragment.setListener(this);

    setupAccountFragment = (SetupAccountFragment) childFragmentManager.getFragment(
        savedInstanceState,
        SETUP_ACCOUNT_FRAGMENT_NAME);
    if (setupAccountFragment != null)
      setupAccountFragment.setListener(this);

    setupCheckWhitelistFragment = (SetupCheckWhitelistFragment) childFragmentManager.getFragment(
        savedInstanceState,
        SETUP_CHECK_WHITELIST_FRAGMENT_NAME);
    if (setupCheckWhitelistFragment != null)
      setupCheckWhitelistFragment.setListener(this);

    setupAuthorizeFragment = (SetupAuthorizeFragment) childFragmentManager.getFragment(
        savedInstanceState,
        SETUP_AUTH_FRAGMENT_NAME);
    if (setupAuthorizeFragment != null)
      setupAuthorizeFragment.setListener(this);

    setupTosFragment = (SetupTosFragment) childFragmentManager.getFragment(
        savedInstanceState,
        SETUP_TOS_FRAGMENT_NAME);
    if (setupTosFragment != null)
      setupTosFragment.setListener(this);

    setupPairFragment = (SetupPairFragment) childFragmentManager.getFragment(
        savedInstanceState,
        SETUP_PAIR_FRAGMENT_NAME);
    if (setupPairFragment != null)
      setupPairFragment.setListener(this);

    setupCompletionFragment = (SetupCompletionFragment) childFragmentManager.getFragment(
        savedInstanceState,
        SETUP_COMPLETION_FRAGMENT_NAME);
    if (setupCompletionFragment != null)
      setupCompletionFragment.setListener(this);
  }

  /**
   * Saves the existing child setup fragments into `outState`.
   */
  protected void putSavedFragments(Bundle outState) {
    FragmentManager childFragmentManager = getChildFragmentManager();
    // Only children that still have a live reference are saved. Those dropped by clearFragment
    // after going back are left out.
    if (setupCompletionFragment != null) {
      childFragmentManager.putFragment(outState, SETUP_COMPLETION_FRAGMENT_NAME, setupCompletionFragment);
    }

    if (setupPairFragment != null) {
      childFragmentManager.putFragment(outState, SETUP_PAIR_FRAGMENT_NAME, setupPairFragment);
    }

    if (setupTosFragment != null) {
      childFragmentManager.putFragment(outState, SETUP_TOS_FRAGMENT_NAME, setupTosFragment);
    }

    if (setupAuthorizeFragment != null) {
      childFragmentManager.putFragment(outState, SETUP_AUTH_FRAGMENT_NAME, setupAuthorizeFragment);
    }

    if (setupCheckWhitelistFragment != null) {
      childFragmentManager.putFragment(outState, SETUP_CHECK_WHITELIST_FRAGMENT_NAME, setupCheckWhitelistFragment);
    }

    if (setupAccountFragment != null) {
      childFragmentManager.putFragment(outState, SETUP_ACCOUNT_FRAGMENT_NAME, setupAccountFragment);
    }

    if (setupWelcomeFragment != null) {
      childFragmentManager.putFragment(outState, SETUP_WELCOME_FRAGMENT_NAME, setupWelcomeFragment);
    }

    if (setupPrerequisitesFragment != null) {
      childFragmentManager.putFragment(outState, SETUP_PREREQUISITES_FRAGMENT_NAME, setupPrerequisitesFragment);
    }

  }

  @Override
  public void onResume() {
    super.onResume();

    if (!Strings.isNullOrEmpty(actionBarTitle)) {
      ActionBar actionBar = getActivity().getActionBar();
      if (actionBar != null) {
        actionBar.setTitle(actionBarTitle);
      }
    }

    FragmentManager childFragmentManager = getChildFragmentManager();
    // The back stack listener is registered only between onResume and onPause. Back stack changes
    // outside that window do not move setupTaskIndex.
    childFragmentManager.addOnBackStackChangedListener(childFragmentManagerBackStackChangedListener);
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    putSavedFragments(outState);
    outState.putInt(SETUP_TASK_INDEX_STATE_KEY, setupTaskIndex);
    outState.putIntArray(SETUP_TASKS_STATE_KEY, setupTasks);
    super.onSaveInstanceState(outState);
  }

  @Override
  public void onPause() {
    getChildFragmentManager().removeOnBackStackChangedListener(childFragmentManagerBackStackChangedListener);
    super.onPause();
  }

  /**
   * Creates the fragment at `setupTaskIndex`.
   */
  private void runSetupTask() {
    // Pushes the step at setupTaskIndex and reports it under a screen name of the form "<activity
    // local class name>.<fragment name>".
    Log.vfmt(TAG, "runSetupTask: setupTaskIndex=%s", setupTaskIndex);
    String fragmentName = pushFragment(setupTaskIndex);
    tracker.setScreenName(String.format("%s.%s", getActivity().getLocalClassName(), fragmentName));
    tracker.send(new HitBuilders.AppViewBuilder().build());
  }

  /**
   * Pushes the fragment at index `theSetupTaskIndex`.
   */
  private String pushFragment(int theSetupTaskIndex) {
    // An index past the end throws ArrayIndexOutOfBoundsException. onFragmentOk checks the bound
    // before it calls runSetupTask.
    int setupTask = setupTasks[theSetupTaskIndex];
    String fragmentName = getFragmentName(setupTask);
    // A task code with no registered name gives null and fails here, before any fragment is
    // created.
    Preconditions.checkState(!Strings.isNullOrEmpty(fragmentName));
    Log.vfmt(TAG, "pushFragment: theSetupTaskIndex=%s setupTask=%s fragmentName=%s",
        theSetupTaskIndex, setupTask, fragmentName);
    Fragment fragment = createFragment(setupTask);
    // The back stack arithmetic in onChildFragmentManagerBackStackChanged assumes that this call
    // adds one entry for the step.
    childFragments.replaceFragmentIntoBackStack(fragment, fragmentName);
    return fragmentName;
  }

  /**
   * Returns the fragment name of the fragment that implements the
   * setup task `setupTask`.
   */
  protected String getFragmentName(int setupTask) {
    // A subclass may override this to name extra task codes. It must then also handle them in
    // createFragment and clearFragment.
    return fragmentNames.get(setupTask);
  }

  /**
   * Returns the fragment that implements the setup task `setupTask`.
   */
  protected Fragment createFragment(int setupTask) {
    // The email comes from the account picked in the account step when that child exists and has a
    // choice. Otherwise it comes from the creation argument, which may be null.
    Account chosenAccount = null;
    if (setupAccountFragment != null) {
      chosenAccount = setupAccountFragment.getChosenAccount();
    }
    String email;
    if (chosenAccount == null) {
      email = getArguments().getString(ACCOUNT_EMAIL_ARGS_KEY);
    } else {
      email = chosenAccount.name;
    }

    Fragment fragment;
    switch (setupTask) {
      case 1:
        // Each case stores the new child in its field before returning it. Its callback later
        // hands the child back, and onFragmentOk compares it against that field.
        setupPrerequisitesFragment = new SetupPrerequisitesFragment();
        setupPrerequisitesFragment.setListener(this);
        fragment = setupPrerequisitesFragment;
        break;
      case 2:
        setupWelcomeFragment = new SetupWelcomeFragment();
        setupWelcomeFragment.setListener(this);
        fragment = setupWelcomeFragment;
        break;
      case 3:
        setupAccountFragment = new SetupAccountFragment();
        setupAccountFragment.setListener(this);
        fragment = setupAccountFragment;
        break;
      case 5:
        setupCheckWhitelistFragment = SetupCheckWhitelistFragment.newInstance(email);
        setupCheckWhitelistFragment.setListener(this);
        fragment = setupCheckWhitelistFragment;
        break;
      case 4:
        // Authorize receives the chosen Account object itself. It is null when no account step ran
        // or no account was chosen.
        setupAuthorizeFragment = SetupAuthorizeFragment.newInstance(chosenAccount);
        setupAuthorizeFragment.setListener(this);
        fragment = setupAuthorizeFragment;
        break;
      case 6:
        setupTosFragment = SetupTosFragment.newInstance(email);
        setupTosFragment.setListener(this);
        fragment = setupTosFragment;
        break;
      case 7: {
        Bundle args = getArguments();
        boolean isMultiChoice = args.getBoolean(PAIR_IS_MULTI_CHOICE_KEY);
        // Falls back to Bluetooth LE if the variant key is missing from the arguments.
        int variant = args.getInt(PAIR_VARIANT_KEY, BluetoothDevice.DEVICE_TYPE_LE);
        setupPairFragment = SetupPairFragment.newInstance(filterDeviceAddresses, isMultiChoice, variant);
        setupPairFragment.setListener(this);
        fragment = setupPairFragment;
        break;
      }
      case 8: {
        setupCompletionFragment = createSetupCompletionFragment(email);
        setupCompletionFragment.setListener(this);
        fragment = setupCompletionFragment;
        break;
      }
      default:
        // Reached for any code that getFragmentName names but this switch does not cover, such as
        // a code a subclass adds only in getFragmentName.
        throw new IllegalArgumentException(String.format("Illegal argument: setupTasks=%s setupTaskIndex=%s",
            Arrays.toString(setupTasks), setupTaskIndex));
    }
    return fragment;
  }

  /**
   * Clears the fragment that implements the setup task `setupTask`.
   */
  protected void clearFragment(int setupTask) {
    // Called for each step after the new back stack top. Code that reads these fields, such as
    // createFragment and createSetupCompletionFragment, then sees null instead of a popped child's
    // data.
    switch (setupTask) {
    case 1:
      setupPrerequisitesFragment = null;
      break;
    case 2:
      setupWelcomeFragment = null;
      break;
    case 3:
      setupAccountFragment = null;
      break;
    case 4:
      setupAuthorizeFragment = null;
      break;
    case 5:
      setupCheckWhitelistFragment = null;
      break;
    case 6:
      setupTosFragment = null;
      break;
    case 7:
      setupPairFragment = null;
      break;
    case 8:
      setupCompletionFragment = null;
      break;
    default:
      // Every code left in setupTasks past the popped position passes through here, so an
      // unsupported code throws while going back.
      throw new IllegalArgumentException(String.format("Illegal argument: setupTask=%s", setupTask));
    }
  }

  /**
   * Creates the `SetupCompletionFragment` from the accepted ToS version and
   * the scan records chosen in the pair step.
   */
  private SetupCompletionFragment createSetupCompletionFragment(String account) {
    // Steps that are missing fall back to a null ToS version and empty scan record arrays, so a
    // flow without ToS or pairing still builds a completion screen.
    String acceptedTosVersion = null;
    if (setupTosFragment != null) {
      acceptedTosVersion = setupTosFragment.getAcceptedTosVersion();
    }
    BluetoothScanRecord[] bleScanRecords = new BluetoothScanRecord[0];
    BluetoothScanRecord[] btClassicScanRecords = new BluetoothScanRecord[0];
    if (setupPairFragment != null) {
      bleScanRecords = setupPairFragment.getBluetoothLeScanRecords();
      btClassicScanRecords = setupPairFragment.getBluetoothClassicScanRecords();
    }
    return getSetupCompletionFragment(account, acceptedTosVersion,
        bleScanRecords, btClassicScanRecords);
  }

  /**
   * Returns the `SetupCompletionFragment` that shows the completion screen.
   */
  protected SetupCompletionFragment getSetupCompletionFragment(
      String account, String acceptedTosVersion,
      BluetoothScanRecord[] bleScanRecords,
      BluetoothScanRecord[] btClassicScanRecords) {
    // Override point for subclasses. It passes the current setupTasks, which may have lost task 6
    // in onSetupCheckWhitelistFragmentOk.
    return NormalSetupCompletionFragment.newInstance(setupTasks, account, acceptedTosVersion, bleScanRecords);
  }

  public boolean allowFeedback() {
    // True when there is no whitelist step, or once the flow is past it. With SETUP_TASKS_ALL plus
    // 8, task 5 sits at index 4, so an index of 4 gives false and 5 gives true.
    int checkWhitelistSetupTaskIndex = Ints.indexOf(setupTasks, 5);
    return checkWhitelistSetupTaskIndex == -1 || setupTaskIndex > checkWhitelistSetupTaskIndex;
  }

  public boolean allowSignOut() {
    // Same rule keyed on task 8: true only when 8 is absent or setupTaskIndex is past its
    // position. For SETUP_TASKS_ALL plus 8 that position is 7.
    int signOutSetupTaskIndex = Ints.indexOf(setupTasks, 8);
    return signOutSetupTaskIndex == -1 || setupTaskIndex > signOutSetupTaskIndex;
  }

  /**
   * Called when the `SetupPrerequisitesFragment` has finished. Shows the next fragment.
   */
  @Override
  public void onSetupPrerequisitesFragmentOk(SetupPrerequisitesFragment thatSetupPrerequisitesFragment) {
    // Passes the stored field first, so onFragmentOk can reject a callback that comes from a
    // different child instance.
    onFragmentOk("onSetupPrerequisitesFragmentOk", setupPrerequisitesFragment, thatSetupPrerequisitesFragment);
  }

  /**
   * Called when the `SetupWelcomeFragment` has finished. Shows the next fragment.
   */
  @Override
  public void onSetupWelcomeFragmentOk(SetupWelcomeFragment thatSetupWelcomeFragment) {
    onFragmentOk("onSetupWelcomeFragmentOk", setupWelcomeFragment, thatSetupWelcomeFragment);
  }

  /**
   * Called when the `SetupAccountFragment` has finished. Shows the next fragment.
   */
  @Override
  public void onSetupAccountFragmentOk(SetupAccountFragment thatSetupAccountFragment) {
    onFragmentOk("onSetupAccountFragmentOk", setupAccountFragment, thatSetupAccountFragment);
  }

  /**
   * Called when the `SetupCheckWhitelistFragment` has finished. Shows the next fragment.
   */
  @Override
  public void onSetupCheckWhitelistFragmentOk(SetupCheckWhitelistFragment thatSetupCheckWhitelistFragment) {
    // Without a new ToS version the remaining ToS task is skipped.
    if (Strings.isNullOrEmpty(setupCheckWhitelistFragment.getNewTosVersion())) {
      // Replacing setupTasks before onFragmentOk means the index is advanced within the new array.
      // For example, if {1,2,3,4,5,6,7,8} at index 4 becomes {1,2,3,4,5,7,8}, the next step pushed
      // is 7 instead of 6. onSaveInstanceState then saves the shortened array.
      setupTasks = MoreInts.removeAll(setupTasks, setupTaskIndex,
          6);
    }
    onFragmentOk("onSetupCheckWhitelistFragmentOk", setupCheckWhitelistFragment, thatSetupCheckWhitelistFragment);
  }

  /**
   * Called when the `SetupAuthorizeFragment` has finished. Shows the next fragment.
   */
  @Override
  public void onSetupAuthorizeFragmentOk(SetupAuthorizeFragment thatSetupAuthorizeFragment) {
    onFragmentOk("onSetupAuthorizeFragmentOk", setupAuthorizeFragment, thatSetupAuthorizeFragment);
  }

  /**
   * Called when the `SetupTosFragment` has finished. Shows the next fragment.
   */
  @Override
  public void onSetupTosFragmentOk(SetupTosFragment thatSetupTosFragment) {
    onFragmentOk("onSetupTosFragmentOk", setupTosFragment, thatSetupTosFragment);
  }

  /**
   * Called when the `SetupPairFragment` has finished. Shows the next fragment.
   */
  @Override
  public void onSetupPairFragmentOk(SetupPairFragment thatSetupPairFragment) {
    onFragmentOk("onSetupPairFragmentOk", setupPairFragment, thatSetupPairFragment);
  }

  private <T extends Fragment> void onFragmentOk(String name, T thisSetupFragment, T thatSetupFragment) {
    // Throws IllegalArgumentException when the callback comes from a child other than the one
    // stored for that step. The step advances only on a match.
    Preconditions.checkArgument(thisSetupFragment == thatSetupFragment,
        "%s: thisSetupFragment=[%s] thatSetupFragment=[%s]", name, thisSetupFragment, thatSetupFragment);
    Log.vfmt(TAG, "%s: thisSetupFragment=[%s] thatSetupFragment=[%s]", name, thisSetupFragment, thatSetupFragment);
    if (thisSetupFragment == thatSetupFragment) {
      // The index goes up before the push. When the back stack listener then sees the new entry,
      // setupTaskIndex + 1 already equals the entry count, so it computes popped = 0 and takes no
      // action. Past the last index nothing is pushed.
      incrementSetupTask();
      if (setupTaskIndex < setupTasks.length) {
        runSetupTask();
      }
    }
  }

  /**
   * Called when the `SetupCompletionFragment` has finished.
   */
  @Override
  public void onSetupCompletionFragmentOk(SetupCompletionFragment thatSetupCompletionFragment) {
    // Completion does not advance setupTaskIndex. It only checks the caller and passes success to
    // the outer listener.
    Preconditions.checkArgument(setupCompletionFragment == thatSetupCompletionFragment,
        "onSetupCompletionFragmentOk: thisSetupFragment=[%s] thatSetupFragment=[%s]",
        setupCompletionFragment, thatSetupCompletionFragment);
    Preconditions.checkNotNull(listener, "Must call setListener");
    listener.onSetupFragmentOk(this);
  }

  /**
   * Held in a field so that onPause removes the same instance that onResume added.
   */
  private final FragmentManager.OnBackStackChangedListener childFragmentManagerBackStackChangedListener =
      new FragmentManager.OnBackStackChangedListener() {
        @Override
        public void onBackStackChanged() {
          onChildFragmentManagerBackStackChanged();
        }
      };

  /**
   * Called when the child back stack changes; rolls back to the previous
   * setup task when a fragment was popped.
   */
  private void onChildFragmentManagerBackStackChanged() {
    // Each task at or below `setupTaskIndex` has one back stack entry.
    int setupTaskCount = setupTaskIndex + 1;
    int backStackEntryCount = getChildFragmentManager().getBackStackEntryCount();
    // Example: at index 4 with 4 entries, popped is 1. A larger or negative gap, such as two pops
    // handled in one callback, fails the check below.
    int popped = setupTaskCount - backStackEntryCount;
    Preconditions.checkState(popped == 0 || popped == 1, "popped=%s", popped);

    // Ask for all menu items to be recomputed.
    getFragmentManager().invalidateOptionsMenu();

    // Zero means a push or a change that keeps the count. It only logs, apart from the menu
    // invalidation above.
    if (popped == 0) {
      Log.vfmt(TAG,
          "onChildFragmentManagerBackStackChanged: setupTaskIndex=%s backStackEntryCount=%s popped=%s",
          setupTaskIndex, backStackEntryCount, popped);
    } else {
      // One fragment was popped, so step back one task.
      decrementSetupTask();
      Log.vfmt(TAG,
          "onChildFragmentManagerBackStackChanged: backStackEntryCount=%s setupTaskIndex=%s",
          backStackEntryCount, setupTaskIndex);

      // Drop the references to the fragments of the rolled-back tasks.
      for (int clearSetupTaskIndex = backStackEntryCount; clearSetupTaskIndex < setupTasks.length;
          clearSetupTaskIndex++) {
        // backStackEntryCount is now the index of the popped step. Every step from there to the
        // end loses its reference, including steps never pushed.
        int clearSetupTask = setupTasks[clearSetupTaskIndex];
        clearFragment(clearSetupTask);
      }

      // For example, with {1, 7, 8} at index 1, going back leaves 1 entry. Task 1 is not
      // interactive, so it pops again, the count reaches 0, and the flow fails.
      if (backStackEntryCount == 0) {
        // Nothing left to go back to.
        fail();
      } else {
        // Example with {1,2,3,4,5,6,7,8}: popping the whitelist step at index 4 leaves 4 entries
        // and index 3. Task 4 is not interactive, so it pops again. The next callback leaves 3
        // entries and index 2, and task 3 is interactive, so it stops there.
        int previousSetupTask = setupTasks[backStackEntryCount - 1];
        if (!setupTaskIsInteractive(previousSetupTask)) {
          // Skip back over a task that needs no user input.
          popBackStack();
        }
      }
    }
  }

  /**
   * Tells the listener that setup failed.
   */
  private void fail() {
    // Throws NullPointerException with the given message if setListener was never called.
    Preconditions.checkNotNull(listener, "Must call setListener");
    listener.onSetupFragmentFailed(this);
  }

  /**
   * Every change to the index goes through these two methods, so the action bar visibility follows
   * each step.
   */
  private void incrementSetupTask() {
    setupTaskIndex++;
    setActionBarVisibility();
  }

  private void decrementSetupTask() {
    setupTaskIndex--;
    setActionBarVisibility();
  }
  
  private void setActionBarVisibility() {
    ActionBar actionBar = getActivity().getActionBar();
    // The action bar is hidden up to and including the welcome step and shown after it. For
    // {2,3,6,7,8} it is hidden at index 0 and shown from index 1. Without a welcome step or an
    // action bar, visibility is left as it is.
    int setupTaskWelcomeIndex = Ints.indexOf(setupTasks, 2);
    if (setupTaskWelcomeIndex >= 0 && actionBar != null) {
      if (setupTaskIndex <= setupTaskWelcomeIndex) {
        actionBar.hide();
      } else {
        actionBar.show();
      }
    }
  }

  /**
   * Returns `true` when `setupTask` waits for user input. Tasks that don't
   * are skipped when the user goes back.
   */
  protected boolean setupTaskIsInteractive(int setupTask) {
    // Subclasses can override this to change which steps the back handler pops past.
    return Ints.contains(SETUP_TASKS_INTERACTIVE, setupTask);
  }

  @Override
  public String toString() {
    // Prints only the account, ToS and pair children; each shows as null when it is not held.
    return String.format("setupAccount=[%s] setupTos=[%s] setupPair=[%s]",
        setupAccountFragment, setupTosFragment, setupPairFragment);
  }
}
