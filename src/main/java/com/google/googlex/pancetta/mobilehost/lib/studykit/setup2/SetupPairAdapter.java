package com.google.googlex.pancetta.mobilehost.lib.studykit.setup2;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.google.android.libraries.bluetoothle.bluetooth.BluetoothScanRecord;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.google.googlex.pancetta.mobilehost.core.model.LeScanRecord;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Adapter for a ListView containing a list of nearby LeScanRecords.
 */
public class SetupPairAdapter extends SimpleAdapter
    implements SimpleAdapter.ViewBinder {
  private static final String[] ADAPTER_DATA_KEYS =
      new String[] {"itemAvatar", "itemTitle"};

  private final Resources res;
  private final Map<String, BluetoothScanRecord> btScanRecords;
  private final List<Map<String, Object>> adapterData;
  private final List<String> deviceAddresses;

  /**
   * String.valueOf turns a null name into "null" before comparing, so unnamed devices sort as that
   * literal. The address tie-break keeps the order total.
   */
  private final Comparator<String> btScanRecordSort = new Comparator<String>() {
    /**
     * Compares scanRecords by device name.
     *
     * <p>If lhs and rhs have the same name, they are compared by address.
     */
    @Override public int compare(String lhsAddress, String rhsAddress) {
      // Both addresses must be keys of btScanRecords, otherwise the lookup returns null and the
      // comparison fails.
      BluetoothScanRecord lhsBtScanRecord = btScanRecords.get(lhsAddress);
      BluetoothScanRecord rhsBtScanRecord = btScanRecords.get(rhsAddress);
      String lhsDeviceName = String.valueOf(lhsBtScanRecord.getDeviceName());
      String rhsDeviceName = String.valueOf(rhsBtScanRecord.getDeviceName());
      int cmp = lhsDeviceName.compareTo(rhsDeviceName);
      if (0 == cmp) {
        cmp = lhsAddress.compareTo(rhsAddress);
      }
      return cmp;
    }
  };

  /**
   * @param btScanRecords The map of BluetoothScanRecords we can pull data from.
   * @param adapterData List of data to display in the list.
   * @param deviceAddresses List of device addresses to the keys in scanRecords.
   */
  SetupPairAdapter(Context context,
      Map<String, BluetoothScanRecord> btScanRecords,
      List<Map<String, Object>> adapterData,
      List<String> deviceAddresses) {
    super(context, adapterData, R.layout.normal_setup_pair_listitem,
        ADAPTER_DATA_KEYS,
        new int[] { R.id.scan_listitem_avatar, R.id.scan_listitem_title });
    res = context.getResources();
    this.btScanRecords = Preconditions.checkNotNull(btScanRecords);
    this.adapterData = Preconditions.checkNotNull(adapterData);
    this.deviceAddresses = Preconditions.checkNotNull(deviceAddresses);
  }

  /**
   * Call this to force an update to the deviceAddress list and the
   * adapterData list.
   */
  void notifyBtScanRecordsChanged() {
    // The two lists are the caller's own objects and are rebuilt in place, so they stay
    // index-aligned: position i in adapterData describes deviceAddresses[i].
    deviceAddresses.clear();
    deviceAddresses.addAll(btScanRecords.keySet());
    Collections.sort(deviceAddresses, btScanRecordSort);

    adapterData.clear();
    for (String deviceAddress: deviceAddresses) {
      BluetoothScanRecord btScanRecord = btScanRecords.get(deviceAddress);

      String deviceName = btScanRecord.getDeviceName();
      if (Strings.isNullOrEmpty(deviceName)) {
        // The placeholder is used only for display. Sorting still uses the raw name.
        deviceName = res.getString(R.string.normal_setup_pair_no_device_name);
      }

      LeScanRecord leScanRecord = new LeScanRecord(
          btScanRecord.getScanRecord());
      Integer avatarDrawableId;
      if (leScanRecord.isCapicolaDevice()) {
        avatarDrawableId = R.drawable.ic_puck_24dp;
      } else if (leScanRecord.isHrmDevice()) {
        avatarDrawableId = R.drawable.quantum_ic_favorite_black_24;
      } else {
        // 0 means no avatar, and setViewValue then hides the image.
        avatarDrawableId = 0;
      }

      // The keys must match ADAPTER_DATA_KEYS, which SimpleAdapter uses to pull each column.
      adapterData.add(ImmutableMap.<String, Object>of(
          "itemAvatar", avatarDrawableId,
          "itemTitle", deviceName));
    }

    notifyDataSetChanged();
  }

  /**
   * @param position The position of the BluetoothScanRecord being selected.
   * @return The BluetoothScanRecord at the given position.
   */
  public BluetoothScanRecord getBtScanRecordAtPosition(int position) {
    // Reads the live map, so a record replaced since the last notify is returned in its newer
    // form.
    return btScanRecords.get(deviceAddresses.get(position));
  }

  /**
   * @param deviceAddress The address of the BluetoothScanRecord being searched.
   * @return The position of the BluetoothScanRecord, or -1 if no match is found.
   */
  int findPositionOfDeviceAddress(String deviceAddress) {
    return deviceAddresses.indexOf(deviceAddress);
  }

  @Override
  public Object getItem(int position) {
    // Returns the scan record, not the row map SimpleAdapter would normally give.
    return getBtScanRecordAtPosition(position);
  }

  /**
   * Sets a view's image, if it has one, and its text.
   */
  @Override
  public boolean setViewValue(View view, Object data,
      String textRepresentation) {
    int viewId = view.getId();
    if (viewId == R.id.scan_listitem_avatar) {
      ImageView v = (ImageView) view;
      int avatarDrawableId = (Integer) data;
      if(avatarDrawableId != 0) {
        v.setVisibility(View.VISIBLE);
        v.setImageResource(avatarDrawableId);
        if(avatarDrawableId == R.drawable.ic_puck_24dp) {
          v.clearColorFilter();
          // The color filter is cleared because recycled row views may still carry the heart-rate
          // tint.
          v.setImageAlpha(res.getInteger(R.integer.ic_puck_alpha));
        }
        if(avatarDrawableId == R.drawable.quantum_ic_favorite_black_24) {
          v.setColorFilter(res.getColor(R.color.hrm_color));
          v.setImageAlpha(res.getInteger(R.integer.hrm_alpha));
        }
      } else {
        v.setVisibility(View.GONE);
      }
      return true;
    } else if (viewId == R.id.scan_listitem_title) {
      String deviceName = (String) data;
      TextView titleView = (TextView) view;
      titleView.setText(deviceName);
      return true;
    }

    // Returning false lets SimpleAdapter apply its default binding to any other view.
    return false;
  }
}
