/*
 * Maps the core's abstract resource requests onto this app module's generated R identifiers and
 * fragment factories. Each core service, activity or fragment declares a nested Resources
 * interface, and one instance of this class satisfies all twenty-one of them. A call such as
 * layoutNormalActivity() from the core activity therefore resolves to a layout compiled into this
 * app. The class has no fields, so its methods can be called in any order and one instance can be
 * shared by every consumer. The fragment getters build new objects and hand setup arguments, such
 * as the chosen Account, to each fragment's own factory.
 */
package com.google.googlex.pancetta.mobilehost.apps.normal.app;

import android.accounts.Account;
import android.app.Fragment;

import com.google.googlex.pancetta.mobilehost.apps.normal.R;
import com.google.googlex.pancetta.mobilehost.core.bletime.BleTimeService;
import com.google.googlex.pancetta.mobilehost.core.feedback.FeedbackHelper;
import com.google.googlex.pancetta.mobilehost.core.model.BluetoothGattErrorStates;
import com.google.googlex.pancetta.mobilehost.core.model.ScannedBluetoothDevice;
import com.google.googlex.pancetta.mobilehost.core.normal.about.AboutFragment;
import com.google.googlex.pancetta.mobilehost.core.normal.activity.CoreActivity;
import com.google.googlex.pancetta.mobilehost.core.normal.activity.NormalDrawerController;
import com.google.googlex.pancetta.mobilehost.core.normal.licenses.LicensesFragment;
import com.google.googlex.pancetta.mobilehost.core.normal.services.BleDevicesTableCheckService;
import com.google.googlex.pancetta.mobilehost.core.normal.services.MainService;
import com.google.googlex.pancetta.mobilehost.core.normal.setup2.SetupAccountFragment;
import com.google.googlex.pancetta.mobilehost.core.normal.setup2.SetupAuthorizeFragment;
import com.google.googlex.pancetta.mobilehost.core.normal.setup2.SetupCheckWhitelistFragment;
import com.google.googlex.pancetta.mobilehost.core.normal.setup2.SetupFragment;
import com.google.googlex.pancetta.mobilehost.core.normal.setup2.SetupPairFragment;
import com.google.googlex.pancetta.mobilehost.core.normal.setup2.SetupPrerequisitesFragment;
import com.google.googlex.pancetta.mobilehost.core.normal.setup2.SetupTosFragment;
import com.google.googlex.pancetta.mobilehost.core.normal.setup2.completion.NormalSetupCompletionFragment;
import com.google.googlex.pancetta.mobilehost.core.normal.setup2.completion.SetupCompletionFragment;
import com.google.googlex.pancetta.mobilehost.core.normal.setup2.completion.SetupCompletionService;
import com.google.googlex.pancetta.mobilehost.core.normal.setup2.welcome.SetupWelcomeFragment;
import com.google.googlex.pancetta.mobilehost.core.normal.signout.SignOutFragment;
import com.google.googlex.pancetta.mobilehost.core.normal.status.NormalDeviceStatusFragment;
import com.google.googlex.pancetta.mobilehost.core.normal.status.widget.NormalDeviceStatusWidgetInfoActivity;
import com.google.googlex.pancetta.mobilehost.core.normal.status.widget.NormalDeviceStatusWidgetService;

/**
 * Supplies this app's string, view, layout, menu and drawable IDs, as well as
 * fragment instances, to the shared core components through their Resources
 * interfaces.
 */
public class NormalApplicationResources implements
    BleTimeService.Resources,
    FeedbackHelper.Resources,
    BluetoothGattErrorStates.Resources,
    AboutFragment.Resources,
    CoreActivity.Resources,
    LicensesFragment.Resources,
    BleDevicesTableCheckService.Resources,
    MainService.Resources,
    SetupAuthorizeFragment.Resources,
    SetupCheckWhitelistFragment.Resources,
    SetupFragment.Resources,
    SetupPairFragment.Resources,
    SetupPrerequisitesFragment.Resources,
    SetupTosFragment.Resources,
    SetupCompletionFragment.Resources,
    SetupCompletionService.Resources,
    SetupWelcomeFragment.Resources,
    SignOutFragment.Resources,
    NormalDeviceStatusFragment.Resources,
    NormalDeviceStatusWidgetInfoActivity.Resources,
    NormalDeviceStatusWidgetService.Resources
{
    public int stringNormalApp() {
        return R.string.normal_app;
    }

    public int stringNormalYes() {
        return R.string.normal_yes;
    }

    public int stringNormalNo() {
        return R.string.normal_no;
    }

    /**
     * Returns an R.array identifier, so it must be read with getStringArray or a similar array
     * call rather than getString. Each element's position in the XML array is its index.
     */
    public int arrayNormalNavigationDrawerTitles() {
        return R.array.normal_navigation_drawer_titles;
    }

    /**
     * Open and close labels are two separate IDs. Swapping the R references here would silently
     * swap which label appears for each drawer state, with no compile error.
     */
    public int stringNormalNavigationDrawerOpen() {
        return R.string.normal_navigation_drawer_open;
    }

    public int stringNormalNavigationDrawerClose() {
        return R.string.normal_navigation_drawer_close;
    }

    /**
     * The progress title and message are separate resources. A consumer that shows a progress
     * dialog needs both, and each can be localised independently.
     */
    public int stringFeedbackHelperProgressTitle() {
        return R.string.feedback_helper_progress_title;
    }

    public int stringFeedbackHelperProgressMessage() {
        return R.string.feedback_helper_progress_message;
    }

    /**
     * Two distinct strings let the table check service tell its checking phase apart from its
     * updating phase.
     */
    public int stringNormalBleDevicesTableChecking() {
        return R.string.normal_ble_devices_table_checking;
    }

    public int stringNormalBleDevicesTableUpdating() {
        return R.string.normal_ble_devices_table_updating;
    }

    /**
     * The time-setting label is kept apart from the completion and device status "setting time"
     * strings further down. Editing one leaves the others unchanged.
     */
    public int stringNormalBleTimeSetting() {
        return R.string.normal_ble_time_setting;
    }

    /**
     * The BLE status strings form a ladder. The first four name stages of a GATT exchange
     * (connecting, discovering, reading, closed). The rest name failures: disabled adapter,
     * connection, service discovery, per-operation read and write errors, RSSI, timeout, unknown
     * and restart. Adding a state means adding a resource, a getter here and the matching method
     * in whichever Resources interface declares it.
     */
    public int stringNormalBleStatusConnecting() {
        return R.string.normal_ble_status_connecting;
    }

    public int stringNormalBleStatusDiscovering() {
        return R.string.normal_ble_status_discovering;
    }

    public int stringNormalBleStatusReading() {
        return R.string.normal_ble_status_reading;
    }

    public int stringNormalBleStatusClosed() {
        return R.string.normal_ble_status_closed;
    }

    public int stringNormalBleStatusAdapterDisabled() {
        return R.string.normal_ble_status_adapter_disabled;
    }

    public int stringNormalBleStatusConnectionFailed() {
        return R.string.normal_ble_status_connection_failed;
    }

    public int stringNormalBleStatusServiceDiscoveryFailed() {
        return R.string.normal_ble_status_service_discovery_failed;
    }

    public int stringNormalBleStatusCharacteristicReadFailed() {
        return R.string.normal_ble_status_characteristic_read_failed;
    }

    public int stringNormalBleStatusCharacteristicWriteFailed() {
        return R.string.normal_ble_status_characteristic_write_failed;
    }

    public int stringNormalBleStatusDescriptorReadFailed() {
        return R.string.normal_ble_status_descriptor_read_failed;
    }

    public int stringNormalBleStatusDescriptorWriteFailed() {
        return R.string.normal_ble_status_descriptor_write_failed;
    }

    public int stringNormalBleStatusReliableWriteFailed() {
        return R.string.normal_ble_status_reliable_write_failed;
    }

    public int stringNormalBleStatusRssiReadFailed() {
        return R.string.normal_ble_status_rssi_read_failed;
    }

    public int stringNormalBleStatusTimeoutError() {
        return R.string.normal_ble_status_timeout_error;
    }

    public int stringNormalBleStatusUnknownError() {
        return R.string.normal_ble_status_unknown_error;
    }

    public int stringNormalBleStatusRestartError() {
        return R.string.normal_ble_status_restart_error;
    }

    /**
     * The view IDs below must exist inside the layout this method returns. If one is missing,
     * findViewById returns null at runtime rather than failing at build time.
     */
    public int layoutNormalActivity() {
        return R.layout.normal_activity;
    }

    public int idNormalActivityDrawerLayout() {
        return R.id.normal_activity_drawer_layout;
    }

    public int idNormalActivityFrame() {
        return R.id.normal_activity_frame;
    }

    /**
     * Drawable identifier for the shadow drawn beside the navigation drawer. Replacing the image
     * keeps this ID stable.
     */
    public int drawableDrawerShadow() {
        return R.drawable.drawer_shadow;
    }

    /**
     * Container, title, text and list view IDs all live in the activity layout above. The list
     * item layout and its title ID supply the rows.
     */
    public int idNormalActivityDrawerContainer() {
        return R.id.normal_activity_drawer_container;
    }

    public int idNormalActivityDrawerTitle() {
        return R.id.normal_activity_drawer_title;
    }

    public int idNormalActivityDrawerText() {
        return R.id.normal_activity_drawer_text;
    }

    public int idNormalActivityDrawerListView() {
        return R.id.normal_activity_drawer_listview;
    }

    public int layoutNormalNavigationDrawerListItem() {
        return R.layout.normal_navigation_drawer_listitem;
    }

    public int idNormalNavigationDrawerListItemTitle() {
        return R.id.normal_navigation_drawer_listitem_title;
    }

    /**
     * The method name and the resource name differ: this returns the ic_menu drawable. Consumers
     * see only the method, so the resource behind it can be swapped here without touching the
     * core.
     */
    public int drawableIcDrawer() {
        return R.drawable.ic_menu;
    }

    /**
     * The frame ID names a container inside the setup layout. Setup steps are presumably placed
     * there, so it must stay present in that XML.
     */
    public int layoutNormalSetupFragment() {
        return R.layout.normal_setup_fragment;
    }

    public int idNormalSetupFragmentFrame() {
        return R.id.normal_setup_fragment_frame;
    }

    /**
     * Six text view IDs in the prerequisites layout, one each for brand, manufacturer, model, BLE
     * support, release and API level. Removing any one from the XML makes its lookup null.
     */
    public int layoutNormalSetupPrerequisitesFragment() {
        return R.layout.normal_setup_prerequisites_fragment;
    }

    public int idNormalSetupPrerequisitesTextBrand() {
        return R.id.normal_setup_prerequisites_text_brand;
    }

    public int idNormalSetupPrerequisitesTextManufacturer() {
        return R.id.normal_setup_prerequisites_text_manufacturer;
    }

    public int idNormalSetupPrerequisitesTextModel() {
        return R.id.normal_setup_prerequisites_text_model;
    }

    public int idNormalSetupPrerequisitesTextBleSupport() {
        return R.id.normal_setup_prerequisites_text_ble_support;
    }

    public int idNormalSetupPrerequisitesTextRelease() {
        return R.id.normal_setup_prerequisites_text_release;
    }

    public int idNormalSetupPrerequisitesTextApiLevel() {
        return R.id.normal_setup_prerequisites_text_api_level;
    }

    /**
     * The welcome step needs only its layout and the ID of its single OK button.
     */
    public int layoutNormalSetupWelcomeFragment() {
        return R.layout.normal_setup_welcome_fragment;
    }

    public int idNormalSetupWelcomeOkButton() {
        return R.id.normal_setup_welcome_ok_button;
    }

    /**
     * Several getters in this step share a suffix and differ only by prefix, for example
     * idNormalSetupCheckWhitelistForbidden and stringNormalSetupCheckWhitelistForbidden. Both
     * return int, so passing one where the other is expected compiles but fails at runtime.
     */
    public int layoutNormalSetupCheckWhitelistFragment() {
        return R.layout.normal_setup_check_whitelist_fragment;
    }

    public int idNormalSetupCheckWhitelistProgress() {
        return R.id.normal_setup_check_whitelist_progress;
    }

    public int idNormalSetupCheckWhitelistProgressBar() {
        return R.id.normal_setup_check_whitelist_progress_bar;
    }

    public int idNormalSetupCheckWhitelistProgressText() {
        return R.id.normal_setup_check_whitelist_progress_text;
    }

    public int stringNormalSetupCheckWhitelistProgressText() {
        return R.string.normal_setup_check_whitelist_progress_text;
    }

    /**
     * The authorized text is a separate string from the in-progress text. A consumer can swap the
     * same text view between them as the check advances.
     */
    public int stringNormalSetupCheckWhitelistProgressAuthorized() {
        return R.string.normal_setup_check_whitelist_progress_authorized;
    }

    public int idNormalSetupCheckWhitelistForbidden() {
        return R.id.normal_setup_check_whitelist_forbidden;
    }

    public int stringNormalSetupCheckWhitelistForbidden() {
        return R.string.normal_setup_check_whitelist_forbidden;
    }

    /**
     * Returns an R.color identifier, not an ARGB value. The consumer must resolve it through the
     * resources before applying it to a view.
     */
    public int colorForbiddenGrey() {
        return R.color.forbidden_grey;
    }

    /**
     * The authorize step exposes a progress bar, a progress text and a retry button. The token
     * failure string is a separate resource for its error case.
     */
    public int layoutNormalSetupAuthorizeFragment() {
        return R.layout.normal_setup_authorize_fragment;
    }

    public int idNormalSetupAuthorizeProgressBar() {
        return R.id.normal_setup_authorize_progress_bar;
    }

    public int idNormalSetupAuthorizeProgressText() {
        return R.id.normal_setup_authorize_progress_text;
    }

    public int stringNormalSetupAuthorizeProgressText() {
        return R.string.normal_setup_authorize_progress_text;
    }

    public int idNormalSetupAuthorizeRetryButton() {
        return R.id.normal_setup_authorize_retry_button;
    }

    public int stringNormalSetupAuthorizeGetTokenFailed() {
        return R.string.normal_setup_authorize_get_token_failed;
    }

    /**
     * The terms step has a progress frame, a text view, and accept and retry buttons. The retry
     * button's label is also a separate string resource.
     */
    public int layoutNormalSetupTosFragment() {
        return R.layout.normal_setup_tos_fragment;
    }

    public int idNormalSetupTosProgressFrame() {
        return R.id.normal_setup_tos_progress_frame;
    }

    public int idNormalSetupTosText() {
        return R.id.normal_setup_tos_text;
    }

    public int idNormalSetupTosAcceptButton() {
        return R.id.normal_setup_tos_accept_button;
    }

    public int idNormalSetupTosRetryButton() {
        return R.id.normal_setup_tos_retry_button;
    }

    public int stringNormalSetupTosRetryButton() {
        return R.string.normal_setup_tos_retry_button;
    }

    /**
     * Empty view, list view, enable-Bluetooth view and both buttons are IDs inside the pair
     * layout. Rows come from the separate list item layout with one title ID.
     */
    public int layoutNormalSetupPairFragment() {
        return R.layout.normal_setup_pair_fragment;
    }

    public int idNormalSetupPairEmpty() {
        return R.id.normal_setup_pair_empty;
    }

    public int idNormalSetupPairListView() {
        return R.id.normal_setup_pair_listview;
    }

    public int idNormalSetupPairEnableBluetooth() {
        return R.id.normal_setup_pair_enable_bluetooth;
    }

    /**
     * The name ends in Format. If the string carries format specifiers, their count and types must
     * match the arguments the consumer passes, and a mismatch shows up only at runtime.
     */
    public int stringNormalSetupPairEnableBluetoothFormat() {
        return R.string.normal_setup_pair_enable_bluetooth_format;
    }

    public int idNormalSetupPairSelectButton() {
        return R.id.normal_setup_pair_select_button;
    }

    public int idNormalSetupPairEnableBluetoothButton() {
        return R.id.normal_setup_pair_enable_bluetooth_button;
    }

    public int stringNormalSetupPairEnableBluetoothButton() {
        return R.string.normal_setup_pair_enable_bluetooth_button;
    }

    public int stringNormalSetupPairNoDeviceName() {
        return R.string.normal_setup_pair_no_device_name;
    }

    public int layoutNormalSetupPairListItem() {
        return R.layout.normal_setup_pair_listitem;
    }

    public int idNormalSetupPairItemTitle() {
        return R.id.normal_setup_pair_item_title;
    }

    /**
     * Progress bar, progress text, OK and retry buttons all belong to the completion layout. The
     * titles array and status strings below supply the text those views show.
     */
    public int layoutNormalSetupCompletionFragment() {
        return R.layout.normal_setup_completion_fragment;
    }

    public int idNormalSetupCompletionProgressBar() {
        return R.id.normal_setup_completion_progress_bar;
    }

    public int idNormalSetupCompletionProgressText() {
        return R.id.normal_setup_completion_progress_text;
    }

    public int idNormalSetupCompletionOkButton() {
        return R.id.normal_setup_completion_ok_button;
    }

    public int idNormalSetupCompletionRetryButton() {
        return R.id.normal_setup_completion_retry_button;
    }

    /**
     * An array identifier, read with getStringArray. Element order in the XML decides which title
     * sits at which index.
     */
    public int arrayNormalSetupCompletionTitles() {
        return R.array.normal_setup_completion_titles;
    }

    /**
     * Seven status strings: not started, running, configuration complete, done, setting time,
     * configuring BLE and retrying. Each maps to its own resource, so the texts are independent.
     */
    public int stringNormalSetupCompletionStatusNotStarted() {
        return R.string.normal_setup_completion_status_not_started;
    }

    public int stringNormalSetupCompletionStatusRunning() {
        return R.string.normal_setup_completion_status_running;
    }

    public int stringNormalSetupCompletionStatusConfigurationComplete() {
        return R.string.normal_setup_completion_status_configuration_complete;
    }

    public int stringNormalSetupCompletionStatusDone() {
        return R.string.normal_setup_completion_status_done;
    }

    public int stringNormalSetupCompletionStatusSettingTime() {
        return R.string.normal_setup_completion_status_setting_time;
    }

    public int stringNormalSetupCompletionStatusConfiguringBle() {
        return R.string.normal_setup_completion_status_configuring_ble;
    }

    public int stringNormalSetupCompletionStatusRetrying() {
        return R.string.normal_setup_completion_status_retrying;
    }

    /**
     * The device status screen uses its own layout with empty and list IDs. The action bar
     * progress layout and the list item layout are separate inflations.
     */
    public int layoutNormalDeviceStatusFragment() {
        return R.layout.normal_device_status_fragment;
    }

    public int idNormalDeviceStatusEmpty() {
        return R.id.normal_device_status_empty;
    }

    public int idNormalDeviceStatusList() {
        return R.id.normal_device_status_list;
    }

    public int layoutActionbarIndeterminateProgress() {
        return R.layout.actionbar_indeterminate_progress;
    }

    public int layoutNormalDeviceStatusListItem() {
        return R.layout.normal_device_status_listitem;
    }

    public int idNormalDeviceStatusDeviceText() {
        return R.id.normal_device_status_device_text;
    }

    public int idNormalDeviceStatusSerialNumberText() {
        return R.id.normal_device_status_serial_number_text;
    }

    /**
     * Two fallbacks for the serial number field, "none" and "not available", are distinct
     * resources. A consumer can word those two absent cases differently.
     */
    public int stringNormalDeviceStatusSerialNumberTextNone() {
        return R.string.normal_device_status_serial_number_text_none;
    }

    public int stringNormalDeviceStatusSerialNumberTextNotAvailable() {
        return R.string.normal_device_status_serial_number_text_not_available;
    }

    public int idNormalDeviceStatusHardwareText() {
        return R.id.normal_device_status_hardware_text;
    }

    public int stringNormalDeviceStatusHardwareText() {
        return R.string.normal_device_status_hardware_text;
    }

    public int idNormalDeviceStatusFirmwareText() {
        return R.id.normal_device_status_firmware_text;
    }

    /**
     * Progress indicators come as container and progress bar ID pairs: one for firmware writes,
     * one for sensor data reads and one for sensor post reads. Both IDs of a pair belong to the
     * status list item, so renaming one in XML means updating its getter here.
     */
    public int idNormalDeviceStatusFirmwareWriteProgressContainer() {
        return R.id.normal_device_status_firmware_write_progress_container;
    }

    public int idNormalDeviceStatusFirmwareWriteProgressProgressBar() {
        return R.id.normal_device_status_firmware_write_progress_progressbar;
    }

    public int idNormalDeviceStatusStatusText() {
        return R.id.normal_device_status_status_text;
    }

    /**
     * A format string. Arguments supplied by the consumer must match any specifiers it contains.
     */
    public int stringNormalDeviceStatusMessageFormat() {
        return R.string.normal_device_status_message_format;
    }

    public int stringNormalDeviceStatusNoData() {
        return R.string.normal_device_status_no_data;
    }

    /**
     * Four main service phases (checking, setting time, syncing, synced), each a separate string
     * the status screen can show.
     */
    public int stringNormalDeviceStatusMainServiceChecking() {
        return R.string.normal_device_status_main_service_checking;
    }

    public int stringNormalDeviceStatusMainServiceSettingTime() {
        return R.string.normal_device_status_main_service_setting_time;
    }

    public int stringNormalDeviceStatusMainServiceSyncing() {
        return R.string.normal_device_status_main_service_syncing;
    }

    public int stringNormalDeviceStatusMainServiceSynced() {
        return R.string.normal_device_status_main_service_synced;
    }

    public int idNormalDeviceStatusLastDownloadedSensorSample() {
        return R.id.normal_device_status_last_downloaded_sensor_sample;
    }

    public int idNormalDeviceStatusSensorDataReadProgressContainer() {
        return R.id.normal_device_status_sensor_data_read_progress_container;
    }

    public int idNormalDeviceStatusSensorDataReadProgressProgressBar() {
        return R.id.normal_device_status_sensor_data_read_progress_progressbar;
    }

    public int idNormalDeviceStatusLastUploadedSensorSample() {
        return R.id.normal_device_status_last_uploaded_sensor_sample;
    }

    public int idNormalDeviceStatusSensorPostReadProgressContainer() {
        return R.id.normal_device_status_sensor_post_read_progress_container;
    }

    public int idNormalDeviceStatusSensorPostReadProgressProgressBar() {
        return R.id.normal_device_status_sensor_post_read_progress_progressbar;
    }

    /**
     * Two widget layouts: one for the not-set-up state and one for the full widget. The view IDs
     * that follow belong to the full layout.
     */
    public int layoutNormalDeviceStatusWidgetNotSetup() {
        return R.layout.normal_device_status_widget_not_setup;
    }

    public int layoutNormalDeviceStatusWidget() {
        return R.layout.normal_device_status_widget;
    }

    public int idNormalDeviceStatusWidgetClock() {
        return R.id.normal_device_status_widget_clock;
    }

    public int idNormalDeviceStatusWidgetTime() {
        return R.id.normal_device_status_widget_time;
    }

    public int idNormalDeviceStatusWidgetDate() {
        return R.id.normal_device_status_widget_date;
    }

    public int idNormalDeviceStatusWidgetClick() {
        return R.id.normal_device_status_widget_click;
    }

    public int idNormalDeviceStatusWidgetButton() {
        return R.id.normal_device_status_widget_button;
    }

    public int idNormalDeviceStatusWidgetSpinner() {
        return R.id.normal_device_status_widget_spinner;
    }

    public int idNormalDeviceStatusWidgetText() {
        return R.id.normal_device_status_widget_text;
    }

    /**
     * Most widget states come as triples of drawable, colour and string: enable Bluetooth,
     * enabling, sync problem, sync and sync complete. Connecting, downloading, uploading and
     * updating firmware have only a string. Drawable file names differ from the method names (for
     * example bluetooth_searching for the enabling state), which the getters hide from consumers.
     */
    public int drawableNormalDeviceStatusWidgetTextEnableBluetooth() {
        return R.drawable.ic_bluetooth_disabled_grey600_24dp;
    }

    public int colorNormalDeviceStatusWidgetTextEnableBluetooth() {
        return R.color.normal_device_status_widget_text_enable_bluetooth;
    }

    public int stringNormalDeviceStatusWidgetTextEnableBluetooth() {
        return R.string.normal_device_status_widget_text_enable_bluetooth;
    }

    public int drawableNormalDeviceStatusWidgetTextEnablingBluetooth() {
        return R.drawable.ic_bluetooth_searching_grey600_24dp;
    }

    public int colorNormalDeviceStatusWidgetTextEnablingBluetooth() {
        return R.color.normal_device_status_widget_text_bluetooth_enabling;
    }

    public int stringNormalDeviceStatusWidgetTextEnablingBluetooth() {
        return R.string.normal_device_status_widget_text_bluetooth_enabling;
    }

    public int stringNormalDeviceStatusWidgetTextBluetoothConnecting() {
        return R.string.normal_device_status_widget_text_bluetooth_connecting;
    }

    public int stringNormalDeviceStatusWidgetTextBluetoothDownloading() {
        return R.string.normal_device_status_widget_text_bluetooth_downloading;
    }

    public int stringNormalDeviceStatusWidgetTextNetworkUploading() {
        return R.string.normal_device_status_widget_text_network_uploading;
    }

    public int stringNormalDeviceStatusWidgetTextUpdatingFirmware() {
        return R.string.normal_device_status_widget_text_updating_firmware;
    }

    public int drawableNormalDeviceStatusWidgetTextSyncProblem() {
        return R.drawable.ic_sync_problem_red_grey600_24dp;
    }

    public int colorNormalDeviceStatusWidgetTextSyncProblem() {
        return R.color.normal_device_status_widget_text_sync_problem;
    }

    public int stringNormalDeviceStatusWidgetTextSyncProblem() {
        return R.string.normal_device_status_widget_text_sync_problem;
    }

    public int drawableNormalDeviceStatusWidgetTextSync() {
        return R.drawable.ic_sync_grey600_24dp;
    }

    public int colorNormalDeviceStatusWidgetTextSync() {
        return R.color.normal_device_status_widget_text_sync;
    }

    public int stringNormalDeviceStatusWidgetTextSync() {
        return R.string.normal_device_status_widget_text_sync;
    }

    public int drawableNormalDeviceStatusWidgetTextSyncComplete() {
        return R.drawable.ic_sync_success;
    }

    public int colorNormalDeviceStatusWidgetTextSyncComplete() {
        return R.color.normal_device_status_widget_text_sync_complete;
    }

    public int stringNormalDeviceStatusWidgetTextSyncComplete() {
        return R.string.normal_device_status_widget_text_sync_complete;
    }

    /**
     * The info button frame and progress bar IDs belong to the widget. The info activity uses its
     * own layout and frame ID just below.
     */
    public int idNormalDeviceStatusWidgetInfoButtonFrame() {
        return R.id.normal_device_status_widget_info_button_frame;
    }

    public int idNormalDeviceStatusWidgetProgressBar() {
        return R.id.normal_device_status_widget_progress_bar;
    }

    public int layoutNormalDeviceStatusWidgetInfo() {
        return R.layout.normal_device_status_widget_info;
    }

    public int idNormalDeviceStatusWidgetInfoFrame() {
        return R.id.normal_device_status_widget_info_frame;
    }

    /**
     * The sign-out screen has a progress frame, a text view and an OK button, with no separate
     * string getters of its own.
     */
    public int layoutNormalSignOutFragment() {
        return R.layout.normal_sign_out_fragment;
    }

    public int idNormalSignOutProgressFrame() {
        return R.id.normal_sign_out_progress_frame;
    }

    public int idNormalSignOutText() {
        return R.id.normal_sign_out_text;
    }

    public int idNormalSignOutOkButton() {
        return R.id.normal_sign_out_ok_button;
    }

    /**
     * The licenses title string sits with the about entries. The licenses screen's own IDs follow.
     */
    public int stringNormalAboutLicensesTitle() {
        return R.string.normal_about_licenses_title;
    }

    /**
     * Title, text, previous and next IDs all belong to the licenses layout. The two arrays below
     * supply the content.
     */
    public int layoutNormalLicensesFragment() {
        return R.layout.normal_licenses_fragment;
    }

    public int idNormalLicenseTitle() {
        return R.id.normal_license_title;
    }

    public int idNormalLicenseText() {
        return R.id.normal_license_text;
    }

    public int idNormalLicensePreviousButton() {
        return R.id.normal_license_previous_button;
    }

    public int idNormalLicenseNextButton() {
        return R.id.normal_license_next_button;
    }

    /**
     * Titles and files are separate array resources. If a consumer pairs them by index, their
     * lengths and orders in XML must match.
     */
    public int arrayNormalLicenseTitles() {
        return R.array.normal_license_titles;
    }

    public int arrayNormalLicenseFiles() {
        return R.array.normal_license_files;
    }

    /**
     * Menu identifiers must match items in the inflated menu resource. Menu.findItem returns null
     * for an ID absent from that menu.
     */
    public int menuNormalActivityMenu() {
        return R.menu.normal_activity_menu;
    }

    public int idNormalActivityMenuSignOut() {
        return R.id.normal_activity_menu_sign_out;
    }

    public int stringNormalActivityMenuSignOut() {
        return R.string.normal_activity_menu_sign_out;
    }

    public int idNormalActivityMenuAbout() {
        return R.id.normal_activity_menu_about;
    }

    public int stringNormalActivityMenuAbout() {
        return R.string.normal_activity_menu_about;
    }

    public int idNormalActivityMenuFeedback() {
        return R.id.normal_activity_menu_feedback;
    }

    /**
     * The pair menu has its own spinner and scan-again items, separate from the device status
     * menu's spinner and sync items.
     */
    public int menuNormalSetupPairMenu() {
        return R.menu.normal_setup_pair_menu;
    }

    public int idNormalSetupPairMenuSpinner() {
        return R.id.normal_setup_pair_menu_spinner;
    }

    public int idNormalSetupPairMenuScanAgain() {
        return R.id.normal_setup_pair_menu_scan_again;
    }

    public int menuNormalDeviceStatusMenu() {
        return R.menu.normal_device_status_menu;
    }

    public int idNormalDeviceStatusMenuSync() {
        return R.id.normal_device_status_menu_sync;
    }

    public int idNormalDeviceStatusMenuSpinner() {
        return R.id.normal_device_status_menu_spinner;
    }

    /**
     * Forwards all three arguments unchanged to SetupFragment.newInstance. Any checking of tasks
     * or addresses is left to that factory.
     */
    public SetupFragment getNormalSetupFragment(int[] tasks,
            String[] filterDeviceAddresses, boolean signOutOnFailure) {
        return SetupFragment.newInstance(tasks, filterDeviceAddresses,
                signOutOnFailure);
    }

    /**
     * The drawer controller receives a CoreActivity.Resources separately from the activity.
     * Because this class implements that interface, a caller may pass this same instance.
     */
    public NormalDrawerController getNewNormalDrawerController(
            CoreActivity coreActivity,
            String accountName,
            int defaultCheckedItemPosition,
            NormalDrawerController.Listener listener,
            CoreActivity.Resources coreActivityResources) {
        return NormalDrawerController.newInstance(coreActivity, accountName,
                defaultCheckedItemPosition, listener, coreActivityResources);
    }

    /**
     * Returns a new framework android.app.Fragment on every call, so no state is shared between
     * returned instances. Created with no arguments, it relies only on the public no-argument
     * constructor that fragment recreation requires.
     */
    public Fragment getNormalDeviceStatusFragment() {
        return new NormalDeviceStatusFragment();
    }

    /**
     * Passes the about preferences XML directly and the container ID from idNormalActivityFrame().
     * Changing that getter therefore moves both the activity frame and the about fragment's target
     * together.
     */
    public Fragment getNormalAboutFragment() {
        return AboutFragment.newInstance(R.xml.normal_about_preferences,
                idNormalActivityFrame());
    }

    /**
     * Each plain-constructor getter returns a distinct object per call, with no arguments bundled.
     */
    public SignOutFragment getNormalSignOutFragment() {
        return new SignOutFragment();
    }

    public SetupPrerequisitesFragment getNormalSetupPrerequisitesFragment() {
        return new SetupPrerequisitesFragment();
    }

    public SetupWelcomeFragment getNormalSetupWelcomeFragment() {
        return new SetupWelcomeFragment();
    }

    public SetupAccountFragment getNormalSetupAccountFragment() {
        return new SetupAccountFragment();
    }

    /**
     * The account-bound setup steps (terms, whitelist check, authorize) each pass the caller's
     * Account straight to the fragment's newInstance.
     */
    public SetupTosFragment getNormalSetupTosFragment(Account account) {
        return SetupTosFragment.newInstance(account);
    }

    public SetupCheckWhitelistFragment getNormalSetupCheckWhitelistFragment(
            Account account) {
        return SetupCheckWhitelistFragment.newInstance(account);
    }

    public SetupAuthorizeFragment getNormalSetupAuthFragment(Account account) {
        return SetupAuthorizeFragment.newInstance(account);
    }

    /**
     * Passes the filter addresses through and fixes the second factory argument to false. Callers
     * of this getter cannot choose that flag.
     */
    public SetupPairFragment getNormalSetupPairFragment(
            String[] filterDeviceAddresses) {
        return SetupPairFragment.newInstance(filterDeviceAddresses, false);
    }

    /**
     * Declared to return SetupCompletionFragment but builds a NormalSetupCompletionFragment. That
     * type must be assignable to the base class for this to compile. Account, accepted terms
     * version, scanned BLE devices and signOutOnFailure are forwarded to its factory.
     */
    public SetupCompletionFragment getNormalSetupCompletionFragment(
            Account account,
            String acceptedTosVersion,
            ScannedBluetoothDevice[] scannedBleDevices,
            ScannedBluetoothDevice[] scannedBtClassicDevices,
            boolean signOutOnFailure) {
        return NormalSetupCompletionFragment.newInstance(
                account,
                acceptedTosVersion,
                scannedBleDevices,
                signOutOnFailure);
    }

    /**
     * Returns a new LicensesFragment each call. It is typed as the framework Fragment, so callers
     * see only the base type.
     */
    public Fragment getLicensesFragment() {
        return new LicensesFragment();
    }

    /**
     * Fallback string for a setup failure with no more specific message. Like the getters above,
     * it returns an identifier that still has to be resolved.
     */
    public int stringNormalSetupFailedUnknown() {
        return R.string.normal_setup_failed_unknown;
    }
}
