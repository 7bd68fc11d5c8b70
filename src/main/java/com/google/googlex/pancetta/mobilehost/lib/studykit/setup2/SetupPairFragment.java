/*
 * Scans for nearby Bluetooth devices for a limited time, lists the ones an injected Selector
 * accepts, and lets the user check one device (or several in multi-choice mode) before reporting
 * the choice to a Listener. Concrete subclasses supply the actual device finder through five
 * abstract hooks and pass each report to onDeviceFound, which queues accepted records in
 * pendingBtScanRecords. A delayed task on the shared main-thread handler later moves them into
 * btScanRecords, a map the SetupPairAdapter reads to fill the list. The scan window is kept as an
 * elapsed-realtime deadline, so pausing, resuming, saving state or turning Bluetooth on can stop
 * the scan, continue it or restart it. The injected fields must be set before onCreate runs, and
 * onAttach must create the adapter before onCreateView hands it to the list.
 */
package com.google.googlex.pancetta.mobilehost.lib.studykit.setup2;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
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
import com.google.android.libraries.bluetoothle.java.lang.SystemWrapper;
import com.google.common.base.Preconditions;
import com.google.common.base.Supplier;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.io.BaseEncoding;
import com.google.googlex.pancetta.mobilehost.core.common.Bundles;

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
 * Handles both list item clicks (checking and unchecking devices) and button clicks (select and
 * enable-Bluetooth) itself, instead of using separate listener objects.
 */
abstract public class SetupPairFragment extends DaggerFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    //////////////////////////////////////////////////////////////////////
    //////////////////// Public Classes ////////////////////
    //////////////////////////////////////////////////////////////////////

    public interface Listener {
        /**
         * Called from onClick when the select button is pressed, before the state machine moves to
         * finished; the receiver can then read the checked records through
         * getBluetoothLeScanRecords or getBluetoothClassicScanRecords.
         */
        public void onSetupPairFragmentOk(SetupPairFragment setupPairFragment);
    }
    
    public interface Selector {
        /**
         * Called from onDeviceFound for each report that is not in the filter list while the state
         * machine is running; true adds the device to the list, and a thrown RuntimeException
         * counts as false.
         */
        public boolean select(BluetoothDevice btDev, int rssi, byte[] scanRecord);
    }
    
    //////////////////////////////////////////////////////////////////////
    //////////////////// Via Dagger Injection ////////////////////
    //////////////////////////////////////////////////////////////////////

    @Inject protected BluetoothAdapterWrapper adapterWrapper;
    /**
     * Provides wall-clock time, used to timestamp each accepted scan record.
     */
    @Inject SystemWrapper systemWrapper;
    /**
     * Provides elapsed realtime, the clock behind every scan deadline, so that deadlines and the
     * times they are compared with use the same base.
     */
    @Inject SystemClockWrapper systemClockWrapper;
    /**
     * Asked for a fresh Selector each time onCreateView runs.
     */
    @SetupPairFragmentSelectorSupplier @Inject protected Supplier<Selector> setupPairFragmentSelectorFactory;
    
    //////////////////////////////////////////////////////////////////////
    //////////////////// Class Variables ////////////////////
    //////////////////////////////////////////////////////////////////////

    private static final String TAG = SetupPairFragment.class.getSimpleName();
    
    /**
     * Written by newInstance and read in onCreate, so a fragment built any other way must put the
     * same keys into its arguments.
     */
    protected static final String FILTER_DEVICE_ADDRESSES_ARGS_KEY = TAG + "FilterDeviceAddressesArg";
    protected static final String IS_MULTICHOICE_ARGS_KEY = TAG + "IsMultiChoice";

    /**
     * These four keys are written in onSaveInstanceState and read back in onCreate when a saved
     * state exists.
     */
    private static final String FSM_STATE_KEY = TAG + "Fsm";
    private static final String DEVICE_SCAN_END_ELAPSED_REALTIME_STATE_KEY = TAG + "DeviceScanEndElapsedRealtime";
    private static final String BT_SCAN_RECORDS_STATE_KEY = TAG + "BtScanRecords";
    private static final String CHECKED_DEVICE_ADDRESSES_STATE_KEY = TAG + "CheckedDeviceAddresses";

    /**
     * Initial is held only until onCreate sets running or restores the saved state.
     */
    private static final int FSM_INITIAL_STATE = 0;
    /**
     * Only in the running state does onDeviceFound accept device reports.
     */
    private static final int FSM_RUNNING_STATE = 1;
    /**
     * Set after the user confirms a choice; from then on, further device reports are ignored.
     */
    private static final int FSM_FINISHED_STATE = 2;

    // This is the delay before notifying the SetupPairAdapter for the first time given an empty 
    // Bluetooth device list.
    private static final long FIRST_SETUP_PAIR_ADAPTER_NOTIFICATION_DELAY_MILLIS = DateUtils.SECOND_IN_MILLIS / 10;
    
    // This is the delay before subsequent attempts to notify the SetupPairAdapter given a non-empty
    // Bluetooth device list.
    private static final long SUBSEQUENT_SETUP_PAIR_ADAPTER_NOTIFICATION_DELAY_MILLIS = 5 * DateUtils.SECOND_IN_MILLIS / 10;

    // For use as menu resource id.
    private static final int MENU_RESOURCE_ID = R.menu.normal_setup_pair_menu;
    
    // For use with startActivityForResult() when asking the user to enable Bluetooth.
    private static final int REQUEST_ENABLE_BLUETOOTH = 6006130;
    
    /**
     * DEVICE_TYPE_LE creates the BLE subclass, and every other value creates the classic one. A
     * null filter array fails at once, while an empty array is allowed and filters out nothing.
     */
    public static SetupPairFragment newInstance(String[] filterDeviceAddresses, 
            boolean isMultiChoice, int bluetoothVariant) {
        Preconditions.checkNotNull(filterDeviceAddresses);
        SetupPairFragment fragment;
        if (bluetoothVariant == BluetoothDevice.DEVICE_TYPE_LE) {
            fragment = new BleSetupPairFragment();
        } else {
            fragment = new BtClassicSetupPairFragment();
        }
        Bundle args = new Bundle();
        args.putStringArray(FILTER_DEVICE_ADDRESSES_ARGS_KEY, filterDeviceAddresses);
        args.putBoolean(IS_MULTICHOICE_ARGS_KEY, isMultiChoice);
        fragment.setArguments(args);
        return fragment;
    }

    //////////////////////////////////////////////////////////////////////
    //////////////////// Instance Variables ////////////////////
    //////////////////////////////////////////////////////////////////////

    ////////// From Arguments ////////// 
    protected boolean isMultiChoice;
    
    /* The set of Bluetooth devices we want to exclude from the UI list.
     */
    protected final Set<String> filterDeviceAddresses = new HashSet<String>();
    
    /**
     * Length of each scan window, fixed by the subclass constructor; every deadline is some
     * elapsed-realtime moment plus this value.
     */
    private final long deviceFinderTimeoutMillis;
    
    ////////// Other ////////// 
    private final Fsm fsm = new Fsm(FSM_INITIAL_STATE);
    /**
     * Absolute deadline in elapsed-realtime milliseconds; for example, a scan started at 5000 with
     * a 30000 ms timeout ends at 35000.
     */
    private long deviceScanEndElapsedRealtime;
    /**
     * Obtained in onCreateView and consulted by onDeviceFound, so device reports must not arrive
     * before the view exists.
     */
    private Selector setupPairFragmentSelector;
    /**
     * Must be set through setListener before the select button is pressed, or onClick throws.
     */
    private Listener listener;

    // This handler is used by the scan end task and the SetupPairAdapter notifier.
    private final Handler handler = new Handler(); 
    
    // This task ends a Bluetooth device scan.
    private final Runnable deviceScanStopper = new Runnable() {
        // Posted with a delay by doStartDeviceScan so that the scan ends at the deadline;
        // doStopDeviceScan removes it.
        @Override public void run() {
            stopDeviceScan();
        }
    };

    // This task starts a Bluetooth device scan.
    private final Runnable deviceScanStarter = new Runnable() {
        // Posted by the adapter-state receiver when Bluetooth turns on; it is removed along with
        // the stopper in doStopDeviceScan.
        @Override public void run() {
            startDeviceScan();
        }
    };
    
    // This tracks whether the Bluetooth adapter is on. It is used by setViewVisibilities() and
    // onPrepareOptionsMenu().
    private boolean adapterWrapperStateIsOn;
    /**
     * Registered in onResume and unregistered in onPause, so it only updates the UI and the scan
     * while the fragment is resumed.
     */
    private final BroadcastReceiver bluetoothAdapterStateChangedReceiver = new BroadcastReceiver() {
        @Override public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // Both extras default to 0 when missing, and they are only logged; the decision
                // below uses the adapter's own state.
                int extraPreviousState = intent.getIntExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, 0);
                int extraState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                // The wrapper is queried directly rather than trusting EXTRA_STATE, so the on flag
                // reflects the adapter as it is now.
                int adapterState = adapterWrapper.getAdapterState();
                Log.vfmt(TAG, "extraPreviousState=%s extraState=%s adapterState=%s", extraPreviousState, extraState, adapterState);
                // Stored before setViewVisibilities, which reads this flag to choose between the
                // enable-Bluetooth prompt and the device list.
                adapterWrapperStateIsOn = (adapterState == BluetoothAdapter.STATE_ON);
                setViewVisibilities();
                if (adapterWrapperStateIsOn) {
                    // When Bluetooth turns on, the scan window is restarted from now and the
                    // starter task is posted to begin the scan.
                    deviceScanEndElapsedRealtime = systemClockWrapper.elapsedRealtime() + deviceFinderTimeoutMillis;
                    // Posted rather than called, so the scan starts on a later turn of the
                    // handler; startDeviceScan sets the deadline once more when it runs.
                    handler.post(deviceScanStarter);
                }
            }
        }
    };

    // Each of these maps device addresses to BluetoothScanRecord objects. onSaveInstanceState()
    // saves both.
    protected final Map<String, BluetoothScanRecord> btScanRecords = new HashMap<String, BluetoothScanRecord>();
    /**
     * Insertion order keeps devices in discovery order until the next merge; a repeated report for
     * the same address replaces the earlier record.
     */
    private final Map<String, BluetoothScanRecord> pendingBtScanRecords = new LinkedHashMap<String, BluetoothScanRecord>();
    /**
     * Row data and address list for SetupPairAdapter; they are handed to it in onAttach and not
     * otherwise touched here.
     */
    private final List<Map<String, Object>> setupPairAdapterData = new ArrayList<Map<String, Object>>();
    private final List<String> deviceAddresses = new ArrayList<String>();
    
    // This runnable adds Bluetooth devices in the pendingBtScanRecords map to the involved data 
    // structures of the SetupPairAdapter.
    private boolean setupPairAdapterNotifierPosted = false;
    /**
     * Moves queued records into the displayed map on the main thread, at most once per posted
     * delay, so that many scan reports lead to one list refresh.
     */
    private final Runnable setupPairAdapterNotifier = new Runnable() {
        @Override public void run() {
            MorePreconditions.checkMainThread();
            // Computed before the merge: it is true only when the first records are about to
            // appear, which is the one case where the empty text must give way to the list.
            boolean btScanRecordsWasEmpty = (btScanRecords.isEmpty() && !pendingBtScanRecords.isEmpty());
            // A device already in the list has its record replaced by the newer one with the same
            // address.
            btScanRecords.putAll(pendingBtScanRecords);
            pendingBtScanRecords.clear();
            setupPairAdapter.notifyBtScanRecordsChanged();
            // Cleared so that the next accepted report in onDeviceFound posts the notifier again.
            setupPairAdapterNotifierPosted = false;
            if (btScanRecordsWasEmpty) {
                setViewVisibilities();
            }
            // The list contents may have shifted, so the checked marks are cleared and reapplied
            // by address.
            selectDeviceAddress();
        }
    };
    
    // The set of device addresses that have been checked by the user.
    protected final Collection<String> checkedDeviceAddresses = new LinkedHashSet<String>();

    /**
     * Set in onCreateView; it is used by item-click handling and by selection and visibility
     * updates.
     */
    protected ListView listView;
    /**
     * Created in onAttach and given btScanRecords by reference, so merges into that map show up
     * after notifyBtScanRecordsChanged.
     */
    protected SetupPairAdapter setupPairAdapter;

    /**
     * Enabled only while at least one device is checked; see setSelectButtonState.
     */
    private View selectButton;
    private View enableBluetoothButton;
    private TextView enableBluetoothTextView;
    private View emptyTextView;
    
    //////////////////////////////////////////////////////////////////////
    //////////////////// Public and Protected Methods ////////////////////
    //////////////////////////////////////////////////////////////////////

    protected SetupPairFragment(long deviceFinderTimeoutMillis) {
        // Each subclass chooses its own scan window length.
        this.deviceFinderTimeoutMillis = deviceFinderTimeoutMillis;
    }
    
    // Sets the listener for Set-up Pair events.
    public void setListener(Listener listener) {
        // A null listener is rejected here rather than failing later in onClick.
        this.listener = Preconditions.checkNotNull(listener);
    }
    
    /**
     * Returns only the checked devices whose records are BLE, in the order they were checked.
     */
    public BluetoothScanRecord[] getBluetoothLeScanRecords() {
        return getBluetoothScanRecordsOf(BluetoothDevice.DEVICE_TYPE_LE);
    }
    
    /**
     * Returns only the checked devices whose records are classic Bluetooth, in the order they were
     * checked.
     */
    public BluetoothScanRecord[] getBluetoothClassicScanRecords() {
        return getBluetoothScanRecordsOf(BluetoothDevice.DEVICE_TYPE_CLASSIC);
    }
    
    //////////////////////////////////////////////////////////////////////
    //////////////////// Fragment "do" Methods ////////////////////
    //////////////////////////////////////////////////////////////////////
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Created in onAttach so that it exists before onCreateView attaches it to the list and
        // before the notifier or onViewCreated calls it.
        setupPairAdapter = new SetupPairAdapter(activity, btScanRecords, setupPairAdapterData, deviceAddresses);
        // The adapter binds its own row views.
        setupPairAdapter.setViewBinder(setupPairAdapter);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that onCreateOptionsMenu and onPrepareOptionsMenu are called for this
        // fragment.
        setHasOptionsMenu(true);

        // Must have arguments (filterDeviceAddresses or isMultiChoice)
        Bundle args = getArguments();
        // Collections.addAll walks the array, so a missing filter-address argument fails here.
        String[] argFilterDeviceAddresses = args.getStringArray(FILTER_DEVICE_ADDRESSES_ARGS_KEY);
        Collections.addAll(filterDeviceAddresses, argFilterDeviceAddresses);
        isMultiChoice = args.getBoolean(IS_MULTICHOICE_ARGS_KEY, false);
        
        // Acquire what we need from the BluetoothAdapterWrapper.
        adapterWrapper.acquire();
        
        // A fresh start enters the running state and opens a full scan window from now.
        if (savedInstanceState == null) {
            fsm.set(FSM_RUNNING_STATE);
            deviceScanEndElapsedRealtime = systemClockWrapper.elapsedRealtime() + deviceFinderTimeoutMillis;
        } else {
            // Restore instance state.
            fsm.set(savedInstanceState.getInt(FSM_STATE_KEY));
            // The saved deadline is restored as is; onResume compares it with the current time to
            // decide whether any scan time remains.
            deviceScanEndElapsedRealtime = savedInstanceState.getLong(DEVICE_SCAN_END_ELAPSED_REALTIME_STATE_KEY);
            BluetoothScanRecord[] btScanRecordsArray = Bundles.getParcelableArray(savedInstanceState, 
                    BT_SCAN_RECORDS_STATE_KEY, BluetoothScanRecord.class);
            // Restored records go straight into the displayed map; onViewCreated then refreshes
            // the adapter and checks.
            btScanRecords.putAll(BluetoothScanRecord.arrayToMap(btScanRecordsArray));
            String[] checkedDeviceAddressesArray = savedInstanceState.getStringArray(CHECKED_DEVICE_ADDRESSES_STATE_KEY);
            // Restores the user's checks; onViewCreated maps them back to list positions.
            Collections.addAll(checkedDeviceAddresses, checkedDeviceAddressesArray);
        }
    }
   
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the container is not used here.
        View view = inflater.inflate(R.layout.normal_setup_pair_fragment, null);

        emptyTextView = view.findViewById(R.id.normal_setup_pair_empty);
        listView = (ListView) view.findViewById(R.id.normal_setup_pair_listview);        
        enableBluetoothTextView = (TextView) view.findViewById(R.id.normal_setup_pair_enable_bluetooth);
        // The prompt's format string gets the enable button's label inserted.
        enableBluetoothTextView.setText(getString(R.string.normal_setup_pair_enable_bluetooth_format, 
                getString(R.string.normal_setup_pair_enable_bluetooth_button)));
        
        listView.setAdapter(setupPairAdapter);
        listView.setOnItemClickListener(this);
        // Without multi-choice, the list keeps its default choice mode, and onItemClick itself
        // keeps at most one address checked.
        if (isMultiChoice) {
            listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        }
        
        selectButton = view.findViewById(R.id.normal_setup_pair_select_button);
        
        enableBluetoothButton = view.findViewById(R.id.normal_setup_pair_enable_bluetooth_button);
        enableBluetoothButton.setOnClickListener(this);
        
        // Ask the Dagger-supplied factory for a Selector.
        setupPairFragmentSelector = setupPairFragmentSelectorFactory.get();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Shows any records restored in onCreate, then reapplies the restored checks to their
        // positions.
        setupPairAdapter.notifyBtScanRecordsChanged();
        selectDeviceAddress();
    }
    
    @Override
    public void onResume() {
        super.onResume();

        // Set up the BluetoothAdapterWrapper tracking.
        adapterWrapperStateIsOn = adapterWrapper.getAdapterState() == BluetoothAdapter.STATE_ON;
        registerSystemBroadcastReceiver(
                bluetoothAdapterStateChangedReceiver, 
                new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        
        // The found-device callback is registered before the scan resumes.
        registerDeviceFoundCallback();
        // Either continues the scan for the time left before the saved deadline or, if it has
        // passed, makes sure the scan is stopped.
        resumeDeviceScan(systemClockWrapper.elapsedRealtime());
        setViewVisibilities();
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Pending records are included so that devices found since the last merge are not lost if
        // the fragment is recreated before the notifier runs.
        BluetoothScanRecord[] btScanRecordsArray = BluetoothScanRecord.mapToArray(BluetoothScanRecord.iterableToMap(
                Iterables.concat(btScanRecords.values(), pendingBtScanRecords.values())));
        outState.putStringArray(CHECKED_DEVICE_ADDRESSES_STATE_KEY, 
                checkedDeviceAddresses.toArray(new String[checkedDeviceAddresses.size()]));
        outState.putParcelableArray(BT_SCAN_RECORDS_STATE_KEY, btScanRecordsArray);
        // Stored as elapsed realtime, which keeps counting while the fragment is gone, so a
        // restored deadline can be compared with the time after recreation.
        outState.putLong(DEVICE_SCAN_END_ELAPSED_REALTIME_STATE_KEY, deviceScanEndElapsedRealtime);
        outState.putInt(FSM_STATE_KEY, fsm.get());
        super.onSaveInstanceState(outState);
    }
    
    @Override
    public void onPause() {
        // Stops the finder and cancels both posted scan tasks, but keeps the deadline so that
        // onResume can continue the same window.
        doStopDeviceScan();
        unregisterDeviceFoundCallback();
        unregisterSystemBroadcastReceiver(bluetoothAdapterStateChangedReceiver);
        super.onPause();
    }
    
    @Override
    public void onDestroy() {
        // Pairs with the acquire call in onCreate.
        adapterWrapper.release();
        super.onDestroy();
    }
    
    //////////////////////////////////////////////////////////////////////
    //////////////////// Options Menu ////////////////////
    //////////////////////////////////////////////////////////////////////
    
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(MENU_RESOURCE_ID, menu);     
    }
    
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem spinnerItem = menu.findItem(R.id.normal_setup_pair_menu_spinner);
        MenuItem scanAgainItem = menu.findItem(R.id.normal_setup_pair_menu_scan_again);
        // The spinner shows only while Bluetooth is on and scanning; scan again is offered only
        // when Bluetooth is on and the scan has ended.
        if (adapterWrapperStateIsOn) {
            if (isDeviceFinderScanning()) {
                // Set the action view to an indeterminate progress bar
                spinnerItem.setActionView(R.layout.actionbar_indeterminate_progress);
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
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        boolean handled = true;
        // Scan again always opens a full new window, unlike resumeDeviceScan, which keeps the old
        // deadline.
        if (itemId == R.id.normal_setup_pair_menu_scan_again) {
            startDeviceScan();
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    private void startDeviceScan() {
        long nowElapsedRealtime = systemClockWrapper.elapsedRealtime();
        // Opens a new window: for example, with 30000 ms at elapsed time 100000 the deadline
        // becomes 130000.
        deviceScanEndElapsedRealtime = nowElapsedRealtime + deviceFinderTimeoutMillis;
        doStartDeviceScan(nowElapsedRealtime);
        // Updates the menu so the spinner and scan-again items match the new scanning state.
        invalidateOptionsMenu();
    }
    
    private void resumeDeviceScan(long nowElapsedRealtime) {
        // With a 30000 ms window started at 0 and resumed at 20000, the scan restarts and the
        // stopper is posted 10000 ms out; resumed at 35000, it stops instead.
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
     * Already scanning counts as started, and no second stopper is posted, so the running scan
     * keeps its original end time.
     */
    private boolean doStartDeviceScan(long nowElapsedRealtime) {
        boolean started = true; // Already scanning counts as started
        if (!isDeviceFinderScanning()) {
            started = startDeviceFinder();
            if (started) {
                // The delay is the time left in the window, deadline minus now; if the finder
                // fails to start, no stopper is posted and false is returned.
                handler.postDelayed(deviceScanStopper, deviceScanEndElapsedRealtime - nowElapsedRealtime);
            }
        }
        return started;
    }
    
    /**
     * Both the stopper and the starter are removed, so no posted task can stop or restart the scan
     * after this.
     */
    private void doStopDeviceScan() {
        stopDeviceFinder();
        handler.removeCallbacks(deviceScanStopper);
        handler.removeCallbacks(deviceScanStarter);
    }
    
    /**
     * When this fragment is nested, its menu items live in the parent's fragment manager, so that
     * manager must be invalidated.
     */
    private void invalidateOptionsMenu() {
        // Figure out which fragment manager our menu items appear in.
        Fragment fragment = getParentFragment();
        if (fragment == null) {
            fragment = this;
        }
        FragmentManager fm = fragment.getFragmentManager();
        fm.invalidateOptionsMenu(); 
    }

    /**
     * With Bluetooth off, only the enable prompt and button are shown; with it on, the list
     * replaces the empty text once any record has been merged.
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
    
    //////////////////////////////////////////////////////////////////////
    //////////////////// Abstract Methods ////////////////////
    //////////////////////////////////////////////////////////////////////
    
    abstract protected boolean isDeviceFinderScanning();
    
    /**
     * Subclasses must deliver each found device to onDeviceFound on the main thread, which
     * onDeviceFound checks.
     */
    abstract protected void registerDeviceFoundCallback();
    
    /**
     * Returns whether the finder actually started; doStartDeviceScan posts the stopper only on
     * success.
     */
    abstract protected boolean startDeviceFinder();
    
    abstract protected void stopDeviceFinder();

    abstract protected void unregisterDeviceFoundCallback();
    
    //////////////////////////////////////////////////////////////////////
    //////////////////// User Action "do" Methods ////////////////////
    //////////////////////////////////////////////////////////////////////

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Clicking a checked device unchecks it; clicking an unchecked one checks it, first
        // clearing the others when multi-choice is off.
        if (parent == listView) {
            BluetoothScanRecord btScanRecord = setupPairAdapter.getBtScanRecordAtPosition(position);
            String deviceAddress = btScanRecord.getDeviceAddress();
            if (checkedDeviceAddresses.contains(deviceAddress)) {
                Log.vfmt(TAG, "onItemClick: clearing: position=%s btScanRecord=[%s]", position, btScanRecord);
                checkedDeviceAddresses.remove(deviceAddress);
                // Only this row's check is cleared, and the button state follows the remaining
                // set.
                listView.setItemChecked(position, false);
                setSelectButtonState();
            } else {
                Log.vfmt(TAG, "onItemClick: selecting: position=%s btScanRecord=[%s]", position, btScanRecord);
                if (!isMultiChoice) { 
                    // Remove any existing choices.
                    deselectBtScanRecord();
                    checkedDeviceAddresses.clear();
                }
                // Addresses, not positions, are stored, so checks survive list refreshes and state
                // restores.
                checkedDeviceAddresses.add(btScanRecord.getDeviceAddress());
                selectBtScanRecordPosition(position);
            }
        } else {
            Log.wfmt(TAG, "onItemClick: unrecognized view");
        }
    }
    
    /**
     * Clears every list check and rechecks the position of each checked address, which keeps the
     * list in step after its contents change.
     */
    private void selectDeviceAddress() {
        deselectBtScanRecord();
        for (String checkedDeviceAddress : checkedDeviceAddresses) {
            selectBtScanRecordPosition(setupPairAdapter.findPositionOfDeviceAddress(checkedDeviceAddress));
        }
    }
    
    /**
     * Also scrolls the list to the position, so in multi-choice the last checked device ends up in
     * view.
     */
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
     * The click listener is removed as well as the button being disabled, so pressing it with
     * nothing checked cannot reach onClick's select branch.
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
    
    @Override
    public void onClick(View v) {
        // The listener is told first and only then is the state set to finished, so reports
        // arriving after this are dropped.
        if (v == selectButton) {
            Preconditions.checkNotNull(listener, "Must call setListener");
            listener.onSetupPairFragmentOk(this);
            fsm.set(FSM_FINISHED_STATE);
        } else if (v == enableBluetoothButton) {
            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            // The result comes back to onActivityResult under this request code.
            startActivityForResult(intent, REQUEST_ENABLE_BLUETOOTH);
        } else {
            Log.wfmt(TAG, "onClick: unrecognized view");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.vfmt(TAG, "onActivityResult: requestCode=%s resultCode=%s data=%s", requestCode, resultCode, data);
        // Only a granted request matters: it resets the deadline, and the scan itself is started
        // by the state receiver once the adapter reports on.
        if (requestCode == REQUEST_ENABLE_BLUETOOTH) {
            if (resultCode == Activity.RESULT_OK) {
                deviceScanEndElapsedRealtime = systemClockWrapper.elapsedRealtime() + deviceFinderTimeoutMillis;
            }
        }
    }
    
    @Override
    public String toString() {
        // Shows only the checked addresses, in the order they were checked.
        return String.format("checkedDeviceAddresses=%s", checkedDeviceAddresses);
    }
    
    //////////////////////////////////////////////////////////////////////
    //////////////////// Protected Methods ////////////////////
    //////////////////////////////////////////////////////////////////////

    protected void onDeviceFound(int bluetoothVariant, BluetoothDevice btDev, int rssi, byte[] scanRecord) {
        MorePreconditions.checkMainThread();
        // Reports are dropped unless running, so nothing is added after the user confirms.
        if (fsm.is(FSM_RUNNING_STATE)) {
            String deviceAddress = btDev.getAddress();
            // Addresses given in the filter argument never reach the Selector or the list.
            if (!filterDeviceAddresses.contains(deviceAddress)) {
                Log.vfmt(TAG, "scanRecord=[%s]", BaseEncoding.base16().encode(scanRecord));
                boolean selected = false;
                // A Selector that throws RuntimeException only causes that one report to be
                // skipped, and scanning continues.
                try {
                    selected = setupPairFragmentSelector.select(btDev, rssi, scanRecord);
                } catch (RuntimeException e) {
                    selected = false;
                }
                if (selected) {
                    // The record is stamped with wall-clock time, unlike the scan deadline, which
                    // uses elapsed realtime.
                    long now = systemWrapper.currentTimeMillis();
                    BluetoothScanRecord btScanRecord = BluetoothScanRecord.fromBluetoothDevice(bluetoothVariant, btDev, rssi, scanRecord, now);
                    // Queued by address, so repeated reports before the next merge keep only the
                    // latest record.
                    pendingBtScanRecords.put(btScanRecord.getDeviceAddress(), btScanRecord);
                    if (!setupPairAdapterNotifierPosted) {
                        // The first batch is shown after 100 ms so the list appears quickly; later
                        // batches wait 500 ms so bursts of reports lead to fewer refreshes.
                        if (btScanRecords.isEmpty()) {
                            handler.postDelayed(setupPairAdapterNotifier, FIRST_SETUP_PAIR_ADAPTER_NOTIFICATION_DELAY_MILLIS);
                        } else {
                            handler.postDelayed(setupPairAdapterNotifier, SUBSEQUENT_SETUP_PAIR_ADAPTER_NOTIFICATION_DELAY_MILLIS);
                        }
                        // Set so that further reports only add to the queue until the notifier
                        // runs and clears the flag.
                        setupPairAdapterNotifierPosted = true;
                    }
                }
            }
        }
    }
    
    //////////////////////////////////////////////////////////////////////
    //////////////////// Private Methods ////////////////////
    //////////////////////////////////////////////////////////////////////

    private BluetoothScanRecord[] getBluetoothScanRecordsOf(int bluetoothVariant) {
        // Walks the checked addresses in check order and looks each one up in the displayed map,
        // keeping only records of the requested variant.
        Collection<BluetoothScanRecord> bluetoothScanRecords = Lists.newArrayListWithCapacity(checkedDeviceAddresses.size());
        for (String checkedDeviceAddress : checkedDeviceAddresses) {
            BluetoothScanRecord btScanRecord = btScanRecords.get(checkedDeviceAddress);
            if (btScanRecord.getBluetoothVariant() == bluetoothVariant) {
                bluetoothScanRecords.add(btScanRecord); 
            }
        }
        return bluetoothScanRecords.toArray(new BluetoothScanRecord[bluetoothScanRecords.size()]);
    }
    
    private void registerSystemBroadcastReceiver(BroadcastReceiver receiver, IntentFilter intentFilter) {
        // Registered on the application context, so unregistration must use the same context, as
        // unregisterSystemBroadcastReceiver does.
        getActivity().getApplicationContext().registerReceiver(receiver, intentFilter);
    }
    
    private void unregisterSystemBroadcastReceiver(BroadcastReceiver receiver) {
        getActivity().getApplicationContext().unregisterReceiver(receiver);
    }
    
}
