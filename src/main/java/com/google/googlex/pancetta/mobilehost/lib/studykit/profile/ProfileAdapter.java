/*
 * Feeds the Profile list. Positions 0 to 3 are fixed rows (a general subheader, a weight row, a
 * blood pressure row and a devices subheader), followed by one row per BLE record and then one per
 * HRM record. getView reuses a recycled view's tagged holder or builds a new one through the
 * factory, then binds it according to its view type. The package-level setters replace the record
 * maps and status maps in place. BLE statuses are kept only for addresses that have a record.
 */
package com.google.googlex.pancetta.mobilehost.lib.studykit.profile;

import android.support.annotation.IntDef;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.google.common.base.Preconditions;
import com.google.googlex.pancetta.mobilehost.core.blelivesensor.LiveSensorServiceStatus;
import com.google.googlex.pancetta.mobilehost.core.common.Fragments;
import com.google.googlex.pancetta.mobilehost.core.model.BleDeviceRecord;
import com.google.googlex.pancetta.mobilehost.core.normal.model.MainServiceStatus;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Viewholder controller for the Profile page. */
public class ProfileAdapter extends BaseAdapter {
  // Order that each group of items appears in the list
  private static final int SUBHEADER_GENERAL = 0;
  /**
   * The values 0 to 3 are both view types and the positions of the fixed rows, while 4 and 5 are
   * view types used for every device row.
   */
  private static final int ITEM_WEIGHT = 1;
  private static final int ITEM_BLOOD_PRESSURE = 2;
  private static final int SUBHEADER_DEVICES = 3;
  private static final int ITEM_BLE_DEVICE_RECORD = 4;
  private static final int ITEM_HRM_DEVICE_RECORD = 5;

  @IntDef({
      SUBHEADER_GENERAL, ITEM_WEIGHT, ITEM_BLOOD_PRESSURE,
        SUBHEADER_DEVICES, ITEM_BLE_DEVICE_RECORD, ITEM_HRM_DEVICE_RECORD})
  @Retention(RetentionPolicy.SOURCE)
  @interface ViewType {}

  /**
   * Insertion order decides the order of device rows, because the record getters index into a list
   * of these keys.
   */
  private final Map<String, BleDeviceRecord> bleDeviceRecords = new LinkedHashMap<>();
  private final Map<String, BleDeviceRecord> hrmDeviceRecords = new LinkedHashMap<>();
  /**
   * Status maps are keyed by device address and are only looked up, so their order does not
   * matter.
   */
  private final Map<String, MainServiceStatus> mainServiceStatuses = new HashMap<>();
  private final Map<String, LiveSensorServiceStatus> liveSensorServiceStatuses = new HashMap<>();
  private final Fragments fragments;
  private final ViewHolderFactory viewHolderFactory;

  protected ProfileAdapter(Fragments fragments, ViewHolderFactory viewHolderFactory) {
    this.fragments = Preconditions.checkNotNull(fragments);
    this.viewHolderFactory = Preconditions.checkNotNull(viewHolderFactory);
  }

  @ViewType
  @Override
  public int getItemViewType(int position) {
    @ViewType int viewType;

    switch (position) {
      case 0:
        viewType = SUBHEADER_GENERAL;
        break;
      case 1:
        viewType = ITEM_WEIGHT;
        break;
      case 2:
        viewType = ITEM_BLOOD_PRESSURE;
        break;
      case 3:
        viewType = SUBHEADER_DEVICES;
        break;
      default:
        // Trace with 2 BLE and 1 HRM record: position 5 gives 1 < 2, so BLE; position 6 gives 2 -
        // 2 = 0 < 1, so HRM; position 7 gives 1, which is not < 1, so it throws.
        int bleDevicePosition = position - 4;
        if (bleDevicePosition < bleDeviceRecords.size()) {
          viewType = ITEM_BLE_DEVICE_RECORD;
        } else if (bleDevicePosition - bleDeviceRecords.size() < hrmDeviceRecords.size()) {
          viewType = ITEM_HRM_DEVICE_RECORD;
        } else {
          throw new IllegalArgumentException(String.format("position=%s", position));
        }
        break;
    }

    return viewType;
  }

  @Override
  public int getViewTypeCount() {
    // The count must cover every ViewType constant (0 to 5), because the list recycles views by
    // type index.
    return 6; // We have six item view types
  }

  @Override
  public boolean isEnabled(int position) {
    // The subheader rows at positions 0 and 3 cannot be clicked, and every other position can.
    boolean isEnabled;

    switch (position) {
      case 0:
      case 3:
        isEnabled = false;
        break;
      default:
        isEnabled = true;
    }

    return isEnabled;
  }

  @Override public int getCount() {
    // Example: 2 BLE and 1 HRM records give 4 + 2 + 1 = 7 rows. With no records only positions 0
    // to 2 are shown, which leaves out the devices subheader.
    return bleDeviceRecords.isEmpty() && hrmDeviceRecords.isEmpty() ?
        3 : // Cheat region to handle empty list view
      4 + bleDeviceRecords.size() + hrmDeviceRecords.size();
  }

  @Override public Object getItem(int position) {
    // Callers get device data through getBleDeviceRecord and not through getItem.
    throw new UnsupportedOperationException();
  }

  @Override public long getItemId(int position) {
    // TODO: Decide if this is OK and document why it is OK.
    return position;
  }

  @Override public View getView(int position, View convertView, ViewGroup parent) {
    @SuppressWarnings("ResourceType")
    @ViewType
    int viewType = getItemViewType(position);

    View v;
    ViewHolder viewHolder;
    // The list only passes back a view of the same type, so the holder stored in its tag matches
    // the cast used when binding below.
    if (convertView != null) {
      v = convertView;
      viewHolder = (ViewHolder) v.getTag();
    } else {
      viewHolder = getViewHolder(parent, viewType);
      v = viewHolder.getItemView();
      // The tag is what lets a recycled view find its holder again on a later call.
      v.setTag(viewHolder);
    }

    // Binding runs on every call, for new and recycled views alike, so each reused holder is
    // refilled with the data for its current position.
    switch (viewType) {
      case SUBHEADER_GENERAL:
        ((SubheaderViewHolder)viewHolder).bindView(R.string.profile_subheader_measurements);
        break;
      case ITEM_WEIGHT:
      case ITEM_BLOOD_PRESSURE:
        ((ManualEntryViewHolder)viewHolder).bindView();
        break;
      case SUBHEADER_DEVICES:
        ((SubheaderViewHolder)viewHolder).bindView(R.string.profile_subheader_devices);
        break;
      case ITEM_BLE_DEVICE_RECORD:
        ((DeviceViewHolder)viewHolder).bindView(getBleDeviceRecord(position));
        break;
      case ITEM_HRM_DEVICE_RECORD:
        ((DeviceViewHolder)viewHolder).bindView(getHrmDeviceRecord(position));
        break;
      default:
        throw new IllegalArgumentException(String.format("viewType=%s", viewType));
    }

    return v;
  }

  private ViewHolder getViewHolder(ViewGroup parent, @ViewType int viewType) {
    ViewHolder viewHolder;

    switch (viewType) {
      case SUBHEADER_GENERAL:
        viewHolder = viewHolderFactory.getSubheader(parent);
        break;
      case ITEM_WEIGHT:
        viewHolder = viewHolderFactory.getWeightItem(parent, fragments);
        break;
      case ITEM_BLOOD_PRESSURE:
        viewHolder = viewHolderFactory.getBloodPressureItem(parent, fragments);
        break;
      case SUBHEADER_DEVICES:
        viewHolder = viewHolderFactory.getSubheader(parent);
        break;
      case ITEM_BLE_DEVICE_RECORD:
        // BLE rows get the BLE status map. HRM rows get the HRM record map together with the live
        // sensor status map.
        viewHolder = viewHolderFactory.getBleDeviceRecordItem(parent, mainServiceStatuses);
        break;
      case ITEM_HRM_DEVICE_RECORD:
        viewHolder = viewHolderFactory.getHrmDeviceRecordItem(parent, hrmDeviceRecords,
            liveSensorServiceStatuses);
        break;
      default:
        throw new IllegalStateException(String.format("Unsupported viewType=%s", viewType));
    }

    return viewHolder;
  }

  /**
   * Replaces both record lists, keeping the key iteration order of the maps passed in, which sets
   * the new row order.
   */
  void setDeviceRecords(Map<String, BleDeviceRecord> thoseBleDeviceRecords, Map<String,
      BleDeviceRecord> thoseHrmDeviceRecords) {
    // First, update the ble device records data structures
    Collection<String> thoseBleDeviceAddresses = new ArrayList<String>();
    thoseBleDeviceAddresses.addAll(thoseBleDeviceRecords.keySet());
    // Save a copy of existing statuses and then clear the list
    Map<String, MainServiceStatus> oldMainServiceStatuses = new HashMap<>(mainServiceStatuses);
    bleDeviceRecords.clear();
    mainServiceStatuses.clear();
    // For each of the new address that's seen
    for (String deviceAddress : thoseBleDeviceAddresses) {
      // Add it to the current list
      bleDeviceRecords.put(deviceAddress, thoseBleDeviceRecords.get(deviceAddress));
      // Check if we previously had a status for that address and restore it
      if (oldMainServiceStatuses.containsKey(deviceAddress)) {
        MainServiceStatus mainServiceStatus = oldMainServiceStatuses.get(deviceAddress);
        mainServiceStatuses.put(deviceAddress, mainServiceStatus);
      }
    }

    // Then, update the hrm device records data structures
    Collection<String> thoseHrmDeviceAddresses = new ArrayList<String>();
    thoseHrmDeviceAddresses.addAll(thoseHrmDeviceRecords.keySet());
    // HRM records are replaced outright, and the live sensor statuses are left as they are.
    hrmDeviceRecords.clear();
    for (String deviceAddress : thoseHrmDeviceAddresses) {
      hrmDeviceRecords.put(deviceAddress, thoseHrmDeviceRecords.get(deviceAddress));
    }
  }

  /**
   * Replaces every BLE status. A status whose address has no BLE record is dropped, so statuses
   * set before their records exist are lost. If an address appears twice, the later entry wins.
   */
  void setMainServiceStatuses(MainServiceStatus[] thoseMainServiceStatuses) {
    mainServiceStatuses.clear();
    for (MainServiceStatus thatMainServiceStatus : thoseMainServiceStatuses) {
      String deviceAddress = thatMainServiceStatus.getDeviceAddress();
      // Store only if we already have a record
      if (bleDeviceRecords.containsKey(deviceAddress)) {
        mainServiceStatuses.put(deviceAddress, thatMainServiceStatus);
      }
    }
  }

  void setLiveSensorServiceStatuses(LiveSensorServiceStatus[] liveSensorServiceStatusArray) {
    liveSensorServiceStatuses.clear();
    for (LiveSensorServiceStatus liveSensorServiceStatus : liveSensorServiceStatusArray) {
      String deviceAddress = liveSensorServiceStatus.getDeviceAddress();
      // Unlike BLE statuses, every live sensor status is stored whether or not a record exists for
      // its address, and a repeated address keeps the last entry.
      liveSensorServiceStatuses.put(deviceAddress, liveSensorServiceStatus);
    }
  }

  public BleDeviceRecord getBleDeviceRecord(int position) {
    int bleDeviceRecordIndex = getBleDeviceRecordIndex(position);
    // TODO: This is inefficient. Optimize for quick cycles.
    List<String> bleDeviceAddresses = new ArrayList<>(bleDeviceRecords.keySet());
    return bleDeviceRecords.get(bleDeviceAddresses.get(bleDeviceRecordIndex));
  }

  private BleDeviceRecord getHrmDeviceRecord(int position) {
    int hrmDeviceRecordIndex = getHrmDeviceRecordIndex(position);
    // TODO: This is inefficient. Optimize for quick cycles.
    List<String> hrmDeviceAddresses = new ArrayList<>(hrmDeviceRecords.keySet());
    return hrmDeviceRecords.get(hrmDeviceAddresses.get(hrmDeviceRecordIndex));
  }

  private int getBleDeviceRecordIndex(int position) {
    int bleDeviceRecordsCount = bleDeviceRecords.size();
    // Device rows start after the four fixed rows, so position 4 maps to BLE index 0.
    int bleDeviceRecordIndex = position - 4;

    // Throws IllegalArgumentException for a position outside the BLE rows, including the fixed
    // rows 0 to 3.
    Preconditions.checkArgument(
        bleDeviceRecordIndex >= 0 && bleDeviceRecordIndex < bleDeviceRecordsCount,
      "position=%s bleDeviceRecordsCount=%s", position, bleDeviceRecordsCount);

    return bleDeviceRecordIndex;
  }

  private int getHrmDeviceRecordIndex(int position) {
    int hrmDeviceRecordsCount = hrmDeviceRecords.size();
    // HRM rows follow all BLE rows, so with 2 BLE records position 6 maps to HRM index 0.
    int hrmDeviceRecordIndex = position - 4 - bleDeviceRecords.size();

    Preconditions.checkArgument(
        hrmDeviceRecordIndex >= 0 && hrmDeviceRecordIndex < hrmDeviceRecordsCount,
        "position=%s hrmDeviceRecordsCount=%s", position, hrmDeviceRecordsCount);

    return hrmDeviceRecordIndex;
  }
}
