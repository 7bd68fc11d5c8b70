/*
 * Tracks which devices are selected across the profile list and drives the contextual action mode
 * and the delete flow from that selection. toggle changes the selection, updateActionMode starts
 * or finishes the action mode to match, and the registered views are told when selection mode
 * begins or ends. A delete menu item opens a confirmation dialog, and its OK button runs an
 * AsyncTask that stops services, deletes the devices off the UI thread, then clears the selection.
 * setActivity must be called before any method that touches the action mode, dialog or status bar.
 * saveState and restoreState carry the selection and dialog visibility across recreation.
 */
package com.google.googlex.pancetta.mobilehost.lib.studykit.profile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.google.common.base.Preconditions;
import com.google.googlex.pancetta.mobilehost.core.blelivesensor.LiveSensorService;
import com.google.googlex.pancetta.mobilehost.core.normal.manager.DeviceManager;
import com.google.googlex.pancetta.mobilehost.core.normal.services.controllers.MainServiceController;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.WeakHashMap;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Handles item selection in fragments that displays information about the user and their devices.
 */
@Singleton
class SelectionDelegate implements DialogInterface.OnClickListener, ActionMode.Callback {
  private static final String TAG = SelectionDelegate.class.getSimpleName();
  /**
   * Bundle keys are prefixed with the class name to avoid clashing with other entries in the same
   * state bundle.
   */
  private static final String DEVICES_KEY = TAG + "SelectedDevices";
  private static final String CONFIRMING_KEY = TAG + "ConfirmationVisible";

  /** A callback triggered when a delete occurs in the proper fragment. */
  public interface OnDeleteCallback {
    void onDeleteCompleted();
  }

  private final DeviceManager deviceManager;
  private final MainServiceController mainService;
  /**
   * Holds device address strings; an empty set means selection mode is off.
   */
  private final Set<String> selectedDevices = new HashSet<>();
  /**
   * Held weakly, so view holders that are no longer referenced elsewhere drop out without needing
   * to be unregistered.
   */
  private final Set<SelectableView> allViews =
      Collections.newSetFromMap(new WeakHashMap<SelectableView, Boolean>());
  private Activity activity;
  private AlertDialog confirmationDialog;
  private ActionMode actionMode;
  private OnDeleteCallback onDeleteCallback;

  @Inject
  public SelectionDelegate(DeviceManager deviceManager,
      MainServiceController mainService) {
    this.deviceManager = deviceManager;
    this.mainService = mainService;
  }

  /**
   * Records whether the dialog was visible and then dismisses it, so the dialog does not outlive
   * the old activity; restoreState shows it again.
   */
  public void saveState(Bundle out) {
    out.putStringArray(DEVICES_KEY, selectedDevices.toArray(new String[selectedDevices.size()]));
    out.putBoolean(CONFIRMING_KEY, confirmationDialog != null);
    dismissConfirmation();
  }

  /**
   * If the saved state says the dialog was visible, setActivity must already have been called,
   * because showConfirmation builds the dialog from the activity.
   */
  public void restoreState(Bundle state) {
    if (state.getBoolean(CONFIRMING_KEY)) {
      showConfirmation();
    }

    selectedDevices.clear();
    Collections.addAll(selectedDevices, state.getStringArray(DEVICES_KEY));

    if (activity != null) {
      updateActionMode();
    }
  }

  public void setActivity(Activity activity) {
    this.activity = Preconditions.checkNotNull(activity);
  }

  public void setOnDeleteCallback(OnDeleteCallback onDeleteCallback) {
    this.onDeleteCallback = onDeleteCallback;
  }

  public void addViewHolder(SelectableView viewHolder) {
    allViews.add(viewHolder);
  }

  public boolean isActive() {
    return !selectedDevices.isEmpty();
  }

  public void exitSelectionMode() {
    selectedDevices.clear();
    updateActionMode();
  }

  public boolean isDeviceSelected(String deviceAddress) {
    return selectedDevices.contains(deviceAddress);
  }

  /**
   * @param deviceAddress the address of an item to toggle
   * @return true if {@code deviceAddress} is now selected
   */
  public boolean toggle(String deviceAddress) {
    // Example: with nothing selected, toggling "A" adds it, so selection mode goes from false to
    // true and every registered view gets selectionStart; toggling "A" again removes it and every
    // view gets selectionEnd.
    final boolean wasInSelectionMode = isActive();

    // toggle deviceAddress in selection
    if (!selectedDevices.add(deviceAddress)) {
      selectedDevices.remove(deviceAddress);
    }
    updateActionMode();
    final boolean isInSelectionMode = isActive();

    // update the visual state of all devices if selection mode
    // has changed
    if (isInSelectionMode != wasInSelectionMode) {
      for (SelectableView holder : allViews) {
        if (isInSelectionMode) {
          holder.selectionStart();
        } else {
          holder.selectionEnd();
        }
      }
    }
    return selectedDevices.contains(deviceAddress);
  }

  /**
   * The first selection starts the action mode and switches the status bar color; later calls only
   * update the title to the selection count, e.g. "3". Finishing the mode triggers
   * onDestroyActionMode, which resets the state.
   */
  private void updateActionMode() {
    if (isActive()) {
      if (actionMode == null) {
        actionMode = activity.startActionMode(this);

        // set the status bar color
        final int colorId = R.color.Theme_StudyKit_Color_ActionMode_StatusBar;
        setStatusBarColor(colorId);
      }
      actionMode.setTitle(Integer.toString(selectedDevices.size()));
    } else if (actionMode != null) {
      actionMode.finish();
    }
  }

  @Override
  public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
    return false;
  }

  /**
   * Runs both after finish() and when the user closes the mode, so it is the single place that
   * clears the selection, ends selection on every view and restores the normal status bar color.
   */
  @Override
  public void onDestroyActionMode(ActionMode mode) {
    actionMode = null;

    selectedDevices.clear();
    for (SelectableView viewHolder : allViews) {
      viewHolder.selectionEnd();
    }

    final int colorId = R.color.Theme_StudyKit_Color_StatusBar;
    setStatusBarColor(colorId);
  }

  @Override
  public boolean onCreateActionMode(ActionMode mode, Menu menu) {
    MenuInflater menuInflater = mode.getMenuInflater();
    menuInflater.inflate(R.menu.profile_actionmode_menu, menu);
    return true;
  }

  @Override
  public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
    boolean handled = true;
    if (item.getItemId() == R.id.profile_menu_delete) {
      showConfirmation();
    } else {
      handled = false;
    }
    return handled;
  }

  // OnClickListener callback for deletion confirmation dialog
  @Override
  public void onClick(DialogInterface dialog, int id) {
    // Both buttons route here because showConfirmation registers this object as the listener for
    // each of them.
    if (id == DialogInterface.BUTTON_NEGATIVE) {
      dismissConfirmation();
    } else if (id == DialogInterface.BUTTON_POSITIVE) {
      deleteSelectedDevices();
    }
  }

  private void setStatusBarColor(int colorId) {
    // Window.setStatusBarColor exists only from Lollipop on, so older versions keep their default
    // color.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      final int color = activity.getResources().getColor(colorId);
      activity.getWindow().setStatusBarColor(color);
    }
  }

  private void showConfirmation() {
    // Dismisses any earlier dialog first, so at most one confirmation dialog is referenced at a
    // time.
    dismissConfirmation();
    confirmationDialog = new AlertDialog.Builder(activity)
        .setTitle(R.string.profile_delete_confirmation)
        .setPositiveButton(android.R.string.ok, this)
        .setNegativeButton(android.R.string.cancel, this)
        .create();
    confirmationDialog.show();
  }

  private void dismissConfirmation() {
    if (confirmationDialog != null) {
      if (confirmationDialog.isShowing()) {
        confirmationDialog.dismiss();
      }
      // Clearing the field matters because saveState treats a non-null dialog as "confirmation
      // visible".
      confirmationDialog = null;
    }
  }

  private void deleteSelectedDevices() {
    new AsyncTask<String, Void, Void>() {
      @Override
      protected void onPreExecute() {
        // onPreExecute runs on the UI thread before deletion starts, stopping the main service and
        // each selected device's sensor reads.
        mainService.stopService(activity);

        for (String deviceAddress : selectedDevices) {
          LiveSensorService.stopReadSensors(activity, deviceAddress, 3);
        }

        dismissConfirmation();
      }

      @Override
      protected Void doInBackground(String... params) {
        // Uses the params passed to execute, a copy of the selection taken on the UI thread.
        deviceManager.deleteDevices(params);
        return null;
      }

      @Override
      protected void onPostExecute(Void v) {
        // The selection is cleared here on the UI thread, so this finishes the action mode.
        selectedDevices.clear();
        updateActionMode();
        if (onDeleteCallback != null) {
          onDeleteCallback.onDeleteCompleted();
        }
      }
    }.execute(selectedDevices.toArray(new String[selectedDevices.size()]));
  }
}
