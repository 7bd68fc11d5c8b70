/*
 * Runs a timed Bluetooth scan, lists the devices an injected Selector accepts, lets the user check
 * one or several, and hands the choice to a Listener. Concrete subclasses drive the actual scanner
 * through five abstract hooks and report each result to onDeviceFound. Results are buffered in
 * pendingBtScanRecords and merged into btScanRecords by a delayed Runnable, which refreshes the
 * shared SetupPairAdapter and re-applies the checked rows. The scan deadline is an absolute
 * elapsed-realtime value that survives pause and saved state, so returning to the screen continues
 * the same window. The Fsm value 1 admits found devices, and 2 (set after the user confirms) stops
 * admitting them.
 */
package com.google.googlex.pancetta.mobilehost.core.normal.setup2;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.libraries.bluetoothle.android.os.SystemClockWrapper;
import com.google.android.libraries.bluetoothle.android.util.Log;
import com.google.android.libraries.bluetoothle.app.Fsm;
import com.google.android.libraries.bluetoothle.bluetooth.BluetoothScanRecord;
import com.google.android.libraries.bluetoothle.bluetooth.wrapper.BluetoothAdapterWrapper;
import com.google.android.libraries.bluetoothle.common.base.MorePreconditions;
import com.google.android.libraries.bluetoothle.dagger.DaggerFragment;
import com.google.common.base.Preconditions;
import com.google.common.base.Supplier;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.io.BaseEncoding;
import com.google.googlex.pancetta.mobilehost.core.common.Bundles;
import com.google.googlex.pancetta.mobilehost.core.model.ScannedBluetoothDevice;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;

/**
 * Also the click listener for the select and enable-Bluetooth buttons and the item-click listener
 * for the device list.
 */
public abstract class SetupPairFragment extends DaggerFragment
    implements View.OnClickListener, AdapterView.OnItemClickListener {

  private static final String TAG = SetupPairFragment.class.getSimpleName();

  /**
   * Written by newInstance and read in onCreate; onCreate needs the address array to be present,
   * so the fragment has to come from newInstance.
   */
  protected static final String FILTER_DEVICE_ADDRESSES_ARGS_KEY =
      TAG + "FilterDeviceAddressesArg";
  protected static final String IS_MULTICHOICE_ARGS_KEY =
      TAG + "IsMultiChoice";

  private static final String FSM_STATE_KEY = TAG + "Fsm";
  private static final String DEVICE_SCAN_END_ELAPSED_REALTIME_STATE_KEY =
      TAG + "DeviceScanEndElapsedRealtime";
  private static final String BT_SCAN_RECORDS_STATE_KEY = TAG + "BtScanRecords";
  private static final String CHECKED_DEVICE_ADDRESSES_STATE_KEY =
      TAG + "CheckedDeviceAddresses";

  /**
   * Matched in onActivityResult to recognise the reply to the enable-Bluetooth request.
   */
  private static final int REQUEST_CODE_ENABLE_BLUETOOTH = 6006130;

  /**
   * Starts at 0 and becomes 1 in onCreate, or the saved value on restore. onDeviceFound acts only
   * in state 1, and confirming with the select button sets 2.
   */
  private final Fsm fsm = new Fsm(0);
  /**
   * Created with the fragment, so it posts to the thread that built it; the stopper and the
   * adapter notifier both run through it.
   */
  private final Handler handler = new Handler();
  /**
   * Length of one scan window, fixed by the subclass constructor.
   */
  private final long deviceFinderTimeoutMillis;
  /**
   * Elapsed-realtime moment at which the current scan window ends; kept in saved state and
   * compared against the clock in resumeDeviceScan.
   */
  private long deviceScanEndElapsedRealtime;

  protected boolean isMultiChoice;
  /**
   * Addresses from the arguments; onDeviceFound ignores results from these devices.
   */
  private final Set<String> filterDeviceAddresses = new HashSet<String>();
  /**
   * Insertion order is kept, so results come back in the order the user checked them, and the set
   * type drops duplicate addresses.
   */
  protected final Collection<String> checkedDeviceAddresses =
      new LinkedHashSet<String>();

  private final Runnable deviceScanStarter = new Runnable() {
    @Override public void run() {
      startDeviceScan();
    }
  };

  /**
   * Posted by doStartDeviceScan with the time remaining until the deadline; it ends the scan and
   * refreshes the menu.
   */
  private final Runnable deviceScanStopper = new Runnable() {
    @Override public void run() {
      stopDeviceScan();
    }
  };

  /**
   * Layout, view, menu and string ids, injected so the fragment does not look up resources by
   * name.
   */
  public interface Resources {
    int layoutNormalSetupPairFragment();
    int idNormalSetupPairEmpty();
    int idNormalSetupPairListView();
    int idNormalSetupPairEnableBluetooth();
    int menuNormalSetupPairMenu();
    int idNormalSetupPairMenuSpinner();
    int idNormalSetupPairMenuScanAgain();
    int layoutActionbarIndeterminateProgress();
    int stringNormalSetupPairEnableBluetoothFormat();
    int stringNormalSetupPairEnableBluetoothButton();
    int idNormalSetupPairSelectButton();
    int idNormalSetupPairEnableBluetoothButton();

    int layoutNormalSetupPairListItem();
    int idNormalSetupPairItemTitle();
    int stringNormalSetupPairNoDeviceName();
  }

  // bluetoothVariant 2 is BLE; anything else is BT Classic.
  public static SetupPairFragment newInstance(String[] disabledDeviceAddresses,
                                              boolean isMultiChoice,
                                              int bluetoothVariant) {
    // A null array would otherwise reach onCreate and fail there.
    Preconditions.checkNotNull(disabledDeviceAddresses);

    SetupPairFragment setupPairFragment;
    if (bluetoothVariant == 2) {
      setupPairFragment = new BleSetupPairFragment();
    } else {
      setupPairFragment = new BtClassicSetupPairFragment();
    }
    // The fragment keeps no constructor state apart from its timeout, so the choices travel in the
    // arguments bundle.
    Bundle arguments = new Bundle();
    arguments.putStringArray(FILTER_DEVICE_ADDRESSES_ARGS_KEY,
        disabledDeviceAddresses);
    arguments.putBoolean(IS_MULTICHOICE_ARGS_KEY, isMultiChoice);
    setupPairFragment.setArguments(arguments);
    return setupPairFragment;
  }

  /**
   * Uses variant 2, so this overload always builds a BleSetupPairFragment.
   */
  public static SetupPairFragment newInstance(String[] filterDeviceAddresses,
                                              boolean isMultiChoice) {
    return newInstance(filterDeviceAddresses,
                       isMultiChoice,
                       2);
  }

  /**
   * Called when the user presses the enabled select button.
   */
  public static interface Listener {
    void onSetupPairFragmentOk(SetupPairFragment setupPairFragment);
  }

  private Listener listener;

  /**
   * Must be called before the select button is pressed, or onClick throws a NullPointerException
   * carrying "Must call setListener".
   */
  public void setListener(Listener listener) {
    this.listener = Preconditions.checkNotNull(listener);
  }

  public ScannedBluetoothDevice[] getScannedBleDevices() {
    return getScannedDevicesWithBluetoothVariant(
        2);
  }

  public ScannedBluetoothDevice[] getScannedBtClassicDevices() {
    return getScannedDevicesWithBluetoothVariant(
        1);
  }

  /**
   * Walks the checked addresses in check order, looks up each record and keeps those of the
   * requested variant. For example, if A (variant 2) and then B (variant 1) are checked, the BLE
   * getter returns [A] and the classic getter returns [B]. Every checked address needs an entry in
   * btScanRecords; a missing one makes getBluetoothVariant throw.
   */
  private ScannedBluetoothDevice[] getScannedDevicesWithBluetoothVariant(
      int bluetoothVariant) {
    Collection<ScannedBluetoothDevice> scannedDevices =
        Lists.newArrayListWithCapacity(checkedDeviceAddresses.size());
    for (String deviceAddress : checkedDeviceAddresses) {
      BluetoothScanRecord btScanRecord = btScanRecords.get(deviceAddress);
      if (btScanRecord.getBluetoothVariant() == bluetoothVariant) {
        scannedDevices.add(new ScannedBluetoothDevice(deviceAddress,
                                                      btScanRecord.getDeviceName()));
      }
    }
    return scannedDevices.toArray(new ScannedBluetoothDevice[scannedDevices.size()]);
  }

  /**
   * Built in onAttach from the record map and the two lists declared below, and attached to the
   * list in onCreateView.
   */
  protected SetupPairAdapter setupPairAdapter;

  protected SetupPairFragment(long deviceFinderTimeoutMillis) {
    this.deviceFinderTimeoutMillis = deviceFinderTimeoutMillis;
  }

  /**
   * The maps and lists passed here are field initializers, which run before any constructor body,
   * so they already exist although they are declared further down.
   */
  @Override public void onAttach(Activity activity) {
    super.onAttach(activity);
    setupPairAdapter = new SetupPairAdapter(activity, btScanRecords,
        setupPairAdapterData, deviceAddresses, r);
  }

  /**
   * Fills the filter and choice mode from the arguments, acquires the adapter wrapper, and either
   * opens a new scan window or restores the previous one. For example, with a 10000 ms timeout and
   * elapsed realtime 50000, a new window ends at 60000.
   */
  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setHasOptionsMenu(true);

    Bundle arguments = getArguments();
    java.util.Collections.addAll(filterDeviceAddresses,
        arguments.getStringArray(FILTER_DEVICE_ADDRESSES_ARGS_KEY));
    isMultiChoice = arguments.getBoolean(IS_MULTICHOICE_ARGS_KEY, false);

    // Paired with the release in onDestroy.
    adapterWrapper.acquire();

    if (savedInstanceState == null) {
      fsm.set(1);
      deviceScanEndElapsedRealtime =
          systemClockWrapper.elapsedRealtime() + deviceFinderTimeoutMillis;
    } else {
      // Restored records go straight into btScanRecords, since the saved set already merged in any
      // pending ones.
      fsm.set(savedInstanceState.getInt(FSM_STATE_KEY));
      deviceScanEndElapsedRealtime =
          savedInstanceState.getLong(DEVICE_SCAN_END_ELAPSED_REALTIME_STATE_KEY);

      BluetoothScanRecord[] btScanRecordArray =
          Bundles.getParcelableArray(savedInstanceState,
              BT_SCAN_RECORDS_STATE_KEY,
              BluetoothScanRecord.class);
      btScanRecords.putAll(
          BluetoothScanRecord.arrayToMap(btScanRecordArray));
      java.util.Collections.addAll(checkedDeviceAddresses,
          savedInstanceState.getStringArray(CHECKED_DEVICE_ADDRESSES_STATE_KEY));
    }
  }

  @Override public View onCreateView(LayoutInflater inflater,
                                     ViewGroup container,
                                     Bundle savedInstanceState) {
    // Inflated without a parent; the caller attaches the returned view.
    View view = inflater.inflate(r.layoutNormalSetupPairFragment(), null);
    emptyTextView = view.findViewById(r.idNormalSetupPairEmpty());
    listView = (ListView)view.findViewById(r.idNormalSetupPairListView());
    enableBluetoothTextView = (TextView) view.findViewById(
        r.idNormalSetupPairEnableBluetooth());
    // The explanation text embeds the enable button's label through the format string.
    enableBluetoothTextView.setText(getString(
        r.stringNormalSetupPairEnableBluetoothFormat(),
        getString(r.stringNormalSetupPairEnableBluetoothButton())));
    listView.setAdapter(setupPairAdapter);
    listView.setOnItemClickListener(this);
    if (isMultiChoice) {
      listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
    }
    selectButton =
        view.findViewById(r.idNormalSetupPairSelectButton());
    enableBluetoothButton =
        view.findViewById(r.idNormalSetupPairEnableBluetoothButton());
    enableBluetoothButton.setOnClickListener(this);

    // A new Selector is taken from the supplier each time the view is built; onDeviceFound uses it
    // only after onResume registers the callback.
    setupPairFragmentSelector = setupPairFragmentSelectorFactory.get();

    return view;
  }

  @Override public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // Loads any restored records into the list and re-checks the restored addresses before the
    // user sees the view.
    setupPairAdapter.notifyBtScanRecordsChanged();
    selectDeviceAddress();
  }

  @Override public void onResume() {
    super.onResume();

    // The adapter state is cached first because setViewVisibilities and the menu read only this
    // flag.
    adapterWrapperStateIsOn =
        (adapterWrapper.getAdapterState() == BluetoothAdapter.STATE_ON);
    registerSystemBroadcastReceiver(bluetoothAdapterStateChangedReceiver,
        new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
    registerDeviceFoundCallback();
    // Continues the window saved in deviceScanEndElapsedRealtime rather than opening a new one.
    resumeDeviceScan(systemClockWrapper.elapsedRealtime());
    setViewVisibilities();
  }

  @Override public void onSaveInstanceState(Bundle outState) {
    // Pending records are merged in so results that arrived since the last notifier run are not
    // lost across recreation.
    BluetoothScanRecord[] btScanRecordArray =
        BluetoothScanRecord.mapToArray(
            BluetoothScanRecord.iterableToMap(
                Iterables.concat(btScanRecords.values(),
                                 pendingBtScanRecords.values())));

    outState.putStringArray(CHECKED_DEVICE_ADDRESSES_STATE_KEY,
        checkedDeviceAddresses.toArray(
            new String[checkedDeviceAddresses.size()]));
    outState.putParcelableArray(BT_SCAN_RECORDS_STATE_KEY, btScanRecordArray);
    outState.putLong(DEVICE_SCAN_END_ELAPSED_REALTIME_STATE_KEY,
        deviceScanEndElapsedRealtime);
    outState.putInt(FSM_STATE_KEY, fsm.get());
    super.onSaveInstanceState(outState);
  }

  @Override public void onPause() {
    // Stops the finder and drops the posted stopper, but keeps the deadline so onResume can
    // continue the window.
    doStopDeviceScan();
    unregisterDeviceFoundCallback();
    unregisterSystemBroadcastReceiver(bluetoothAdapterStateChangedReceiver);
    super.onPause();
  }

  @Override public void onDestroy() {
    adapterWrapper.release();
    super.onDestroy();
  }

  @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
    inflater.inflate(r.menuNormalSetupPairMenu(), menu);
  }

  /**
   * Bluetooth off shows neither the spinner nor scan-again; on and scanning shows the spinner; on
   * and idle shows scan-again.
   */
  @Override public void onPrepareOptionsMenu(Menu menu) {
    super.onPrepareOptionsMenu(menu);

    MenuItem spinnerItem = menu.findItem(r.idNormalSetupPairMenuSpinner());
    MenuItem scanAgainItem = menu.findItem(r.idNormalSetupPairMenuScanAgain());

    if (adapterWrapperStateIsOn) {
      if (isDeviceFinderScanning()) {
        spinnerItem.setActionView(r.layoutActionbarIndeterminateProgress());
        scanAgainItem.setVisible(false);
      } else {
        spinnerItem.setActionView(null);
        scanAgainItem.setVisible(true);
      }
    } else {
      spinnerItem.setActionView(null);
      scanAgainItem.setVisible(false);
    }
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    int itemId = item.getItemId();
    boolean handled = true;
    if (itemId == r.idNormalSetupPairMenuScanAgain()) {
      // Opens a fresh full-length window from now.
      startDeviceScan();
    } else {
      handled = super.onOptionsItemSelected(item);
    }

    return handled;
  }

  /**
   * Moves the deadline to now plus the timeout before starting, so the stopper is posted with the
   * full delay.
   */
  private void startDeviceScan() {
    long nowElapsedRealtime = systemClockWrapper.elapsedRealtime();
    deviceScanEndElapsedRealtime = nowElapsedRealtime + deviceFinderTimeoutMillis;
    doStartDeviceScan(nowElapsedRealtime);
    invalidateOptionsMenu();
  }

  /**
   * For example, with a deadline of 60000, at 55000 the scan starts and stops itself 5000 ms
   * later, while at 61000 it is only stopped.
   */
  private void resumeDeviceScan(long nowElapsedRealtime) {
    if (nowElapsedRealtime < deviceScanEndElapsedRealtime) {
      doStartDeviceScan(nowElapsedRealtime);
      invalidateOptionsMenu();
    } else {
      stopDeviceScan();
    }
  }

  private void stopDeviceScan() {
    doStopDeviceScan();
    invalidateOptionsMenu();
  }

  /**
   * If the finder is already scanning, nothing is posted and true is returned; if
   * startDeviceFinder fails, no stopper is posted and false is returned.
   */
  private boolean doStartDeviceScan(long nowElapsedRealtime) {
    boolean success = true;
    if (!isDeviceFinderScanning()) {
      success = startDeviceFinder();
      if (success) {
        handler.postDelayed(deviceScanStopper,
                            (deviceScanEndElapsedRealtime - nowElapsedRealtime));
      }
    }
    return success;
  }

  private void doStopDeviceScan() {
    stopDeviceFinder();
    handler.removeCallbacks(deviceScanStopper);
    handler.removeCallbacks(deviceScanStarter);
  }

  /**
   * A nested fragment has the parent's manager invalidate the menu, which leads to
   * onPrepareOptionsMenu running again.
   */
  private void invalidateOptionsMenu() {
    Fragment parentFragment = getParentFragment();
    FragmentManager fragmentManager =
        (parentFragment != null
         ? parentFragment
         : this).getFragmentManager();
    fragmentManager.invalidateOptionsMenu();
  }

  /**
   * True only while the adapter reports STATE_ON; updated in onResume and by the state-change
   * receiver.
   */
  private boolean adapterWrapperStateIsOn;
  private View enableBluetoothButton;
  private View selectButton;
  private TextView enableBluetoothTextView;
  private View emptyTextView;
  protected ListView listView;

  /**
   * Shows one of three screens: Bluetooth off shows the enable button and text; on with no merged
   * records shows the empty text; on with records shows the list. Pending records do not count
   * until the notifier merges them.
   */
  private void setViewVisibilities() {
    if (adapterWrapperStateIsOn) {
      enableBluetoothButton.setVisibility(View.GONE);
      selectButton.setVisibility(View.VISIBLE);
      enableBluetoothTextView.setVisibility(View.GONE);
      if (btScanRecords.isEmpty()) {
        emptyTextView.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
      } else {
        emptyTextView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
      }
    } else {
      enableBluetoothButton.setVisibility(View.VISIBLE);
      selectButton.setVisibility(View.GONE);
      enableBluetoothTextView.setVisibility(View.VISIBLE);
      emptyTextView.setVisibility(View.GONE);
      listView.setVisibility(View.GONE);
    }
  }

  /**
   * Clicking a checked row unchecks it. Clicking an unchecked row in single-choice mode first
   * clears every check. For example, with {A} checked, clicking B leaves only {B}, and B's row is
   * checked.
   */
  @Override public void onItemClick(AdapterView<?> adapterView, View view,
                                    int position, long id) {
    if (adapterView == listView) {
      BluetoothScanRecord btScanRecord =
          setupPairAdapter.getBtScanRecordAtPosition(position);
      String deviceAddress = btScanRecord.getDeviceAddress();
      if (checkedDeviceAddresses.contains(deviceAddress)) {
        Log.vfmt(TAG,
            "onItemClick: clearing: position=%s btScanRecord=[%s]",
             position, btScanRecord);
        checkedDeviceAddresses.remove(deviceAddress);
        listView.setItemChecked(position, false);
        setSelectButtonState();
      } else {
        Log.vfmt(TAG,
            "onItemClick: selecting: position=%s btScanRecord=[%s]",
             position, btScanRecord);
        if (!isMultiChoice) {
          deselectBtScanRecord();
          checkedDeviceAddresses.clear();
        }
        checkedDeviceAddresses.add(btScanRecord.getDeviceAddress());
        selectBtScanRecordPosition(position);
      }
    } else {
      Log.wfmt(TAG, "onItemClick: unrecognized view");
    }
  }

  /**
   * Positions can shift when the notifier merges new records, so the checks are rebuilt from the
   * address set instead of kept by position.
   */
  private void selectDeviceAddress() {
    deselectBtScanRecord();
    for (String deviceAddress : checkedDeviceAddresses) {
      int position = setupPairAdapter.findPositionOfDeviceAddress(deviceAddress);
      selectBtScanRecordPosition(position);
    }
  }

  protected void selectBtScanRecordPosition(int position) {
    listView.setSelection(position);
    listView.setItemChecked(position, true);
    setSelectButtonState();
  }

  protected void deselectBtScanRecord() {
    listView.clearChoices();
    setSelectButtonState();
  }

  /**
   * With nothing checked, the button is disabled and its listener removed, so onClick can reach
   * the Listener only with at least one address.
   */
  protected void setSelectButtonState() {
    if (checkedDeviceAddresses.isEmpty()) {
      selectButton.setEnabled(false);
      selectButton.setClickable(false);
      selectButton.setOnClickListener(null);
    } else {
      selectButton.setEnabled(true);
      selectButton.setClickable(true);
      selectButton.setOnClickListener(this);
    }
  }

  /**
   * After confirming, the Fsm leaves state 1, so later scan results are ignored.
   */
  @Override public void onClick(View view) {
    if (view == selectButton) {
      Preconditions.checkNotNull(listener, "Must call setListener");
      listener.onSetupPairFragmentOk(this);
      fsm.set(2);
    } else if (view == enableBluetoothButton) {
      Intent enableBluetoothIntent =
          new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
      // Android shows its request-to-enable dialog; the answer arrives in onActivityResult with
      // the request code.
      startActivityForResult(enableBluetoothIntent, REQUEST_CODE_ENABLE_BLUETOOTH);
    } else {
      Log.wfmt(TAG, "onClick: unrecognized view");
    }
  }

  @Override public void onActivityResult(int requestCode,
                                         int resultCode,
                                         Intent data) {
    Log.vfmt(TAG,
        "onActivityResult: requestCode=%s resultCode=%s data=%s",
         requestCode, resultCode, data);
    // On success the window restarts from now. onResume runs after the returning activity, and it
    // scans against this new deadline.
    if (requestCode == REQUEST_CODE_ENABLE_BLUETOOTH) {
      if (resultCode == Activity.RESULT_OK) {
        deviceScanEndElapsedRealtime =
            systemClockWrapper.elapsedRealtime() + deviceFinderTimeoutMillis;
      }
    }
  }


  @Override public String toString() {
    return String.format("checkedDeviceAddresses=%s", checkedDeviceAddresses);
  }

  private final BroadcastReceiver bluetoothAdapterStateChangedReceiver =
      new BroadcastReceiver() {
    // The intent extras are only logged; the decision uses the state read back from
    // adapterWrapper.
    @Override public void onReceive(Context context, Intent intent) {
      if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
        int extraPreviousState =
            intent.getIntExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE,
                0);
        int extraState =
            intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
                0);
        int adapterState = adapterWrapper.getAdapterState();
        Log.vfmt(TAG,
            "extraPreviousState=%s extraState=%s adapterState=%s",
             extraPreviousState, extraState, adapterState);
        adapterWrapperStateIsOn = adapterState == BluetoothAdapter.STATE_ON;
        setViewVisibilities();
        // Only the deadline is reset here, giving a full window to the next resumeDeviceScan.
        if (adapterWrapperStateIsOn) {
          deviceScanEndElapsedRealtime =
              systemClockWrapper.elapsedRealtime() + deviceFinderTimeoutMillis;
        }
      }
    }
  };

  /**
   * Decides from the raw device, signal strength and advertisement bytes whether a result is
   * listed.
   */
  public interface Selector {
    boolean select(BluetoothDevice bluetoothDevice, int rssi, byte[] scanRecord);
  }

  private Selector setupPairFragmentSelector;

  /**
   * Bound through the SetupPairFragmentSelectorSupplier qualifier, matching the key the inject
   * adapters request.
   */
  @Inject
  @SetupPairFragmentSelectorSupplier
  protected Supplier<Selector> setupPairFragmentSelectorFactory;

  /**
   * Must run on the main thread, which is where the handler and maps are used.
   */
  protected void onDeviceFound(int bluetoothVariant,
                               BluetoothDevice device, int rssi, byte[] scanRecord) {
    MorePreconditions.checkMainThread();

    if (fsm.is(1)) {
      String deviceAddress = device.getAddress();
      if (!filterDeviceAddresses.contains(deviceAddress)) {
        Log.vfmt(TAG, "scanRecord=[%s]",
                 BaseEncoding.base16().encode(scanRecord));
        // A selector that throws is treated as not selecting the device.
        boolean selected;
        try {
          selected = setupPairFragmentSelector.select(device, rssi, scanRecord);
        } catch (RuntimeException runtimeException) {
          selected = false;
        }
        if (selected) {
          BluetoothClass bluetoothClass = device.getBluetoothClass();
          BluetoothScanRecord btScanRecord =
              new BluetoothScanRecord(
                  bluetoothVariant,
                  deviceAddress,
                  device.getName(),
                  device.getType(),
                  bluetoothClass.getMajorDeviceClass(),
                  bluetoothClass.getDeviceClass(),
                  rssi,
                  scanRecord,
                  systemWrapper.currentTimeMillis());
          // A later result for the same address replaces the earlier pending one but keeps its
          // original insertion position.
          pendingBtScanRecords.put(btScanRecord.getDeviceAddress(), btScanRecord);
          // At most one notifier is posted per batch: 100 ms while the list is still empty so the
          // first devices appear quickly, 500 ms otherwise. For example, three results within 500
          // ms on a non-empty list lead to a single refresh.
          if (!setupPairAdapterNotifierPosted) {
            if (btScanRecords.isEmpty()) {
              handler.postDelayed(setupPairAdapterNotifier, 100L);
            } else {
              handler.postDelayed(setupPairAdapterNotifier, 500L);
            }
            setupPairAdapterNotifierPosted = true;
          }
        }
      }
    }
  }

  /**
   * Subclass hooks: the callback is registered in onResume and removed in onPause;
   * startDeviceFinder reports whether scanning began; isDeviceFinderScanning guards against a
   * second start.
   */
  protected abstract void registerDeviceFoundCallback();

  protected abstract void unregisterDeviceFoundCallback();

  protected abstract boolean isDeviceFinderScanning();

  protected abstract boolean startDeviceFinder();

  protected abstract void stopDeviceFinder();

  /**
   * Registered on the application context, so unregistering has to use the same context, as
   * onPause does.
   */
  private void registerSystemBroadcastReceiver(BroadcastReceiver receiver,
                                               IntentFilter intentFilter) {
    getActivity().getApplicationContext().registerReceiver(receiver, intentFilter);
  }

  private void unregisterSystemBroadcastReceiver(BroadcastReceiver receiver) {
    getActivity().getApplicationContext().unregisterReceiver(receiver);
  }

  /**
   * Results waiting for the next notifier run, keyed by address, in arrival order.
   */
  private final Map<String, BluetoothScanRecord> pendingBtScanRecords =
      new LinkedHashMap<String, BluetoothScanRecord>();

  /**
   * True from posting the notifier until it runs; keeps onDeviceFound from posting it twice.
   */
  private boolean setupPairAdapterNotifierPosted;

  private final Runnable setupPairAdapterNotifier = new Runnable() {
    @Override public void run() {
      MorePreconditions.checkMainThread();
      // True only when the list goes from empty to non-empty, the one merge that changes which
      // views are shown.
      boolean previouslyEmpty =
          btScanRecords.isEmpty() && !pendingBtScanRecords.isEmpty();
      btScanRecords.putAll(pendingBtScanRecords);
      // Cleared only after copying, so the next batch starts empty.
      pendingBtScanRecords.clear();
      setupPairAdapter.notifyBtScanRecordsChanged();
      // Reset before re-applying checks, so results arriving later post a new notifier.
      setupPairAdapterNotifierPosted = false;
      if (previouslyEmpty) {
        setViewVisibilities();
      }
      selectDeviceAddress();
    }
  };

  /**
   * Records the list shows, keyed by device address; a new record for a known address replaces the
   * old one.
   */
  private final Map<String, BluetoothScanRecord> btScanRecords =
      new HashMap<String, BluetoothScanRecord>();

  /**
   * Handed to the adapter in onAttach; this class does not read or change it itself.
   */
  private final List<Map<String, String>> setupPairAdapterData =
      new ArrayList<Map<String, String>>();

  private final List<String> deviceAddresses =
      new ArrayList<String>();

  /**
   * Non-private so the members injectors can assign them; they must be set before onCreate, which
   * uses adapterWrapper and systemClockWrapper.
   */
  @Inject protected BluetoothAdapterWrapper adapterWrapper;
  @Inject com.google.android.libraries.bluetoothle.java.lang.SystemWrapper systemWrapper;
  @Inject SystemClockWrapper systemClockWrapper;
  @Inject Resources r;
}
