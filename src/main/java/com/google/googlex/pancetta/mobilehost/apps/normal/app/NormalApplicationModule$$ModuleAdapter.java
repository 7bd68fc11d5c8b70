/*
 * Registers each @Provides method of NormalApplicationModule with the Dagger 1 runtime without
 * reflection. getBindings hands the graph one ProvidesBinding per method, keyed by a string made
 * of an optional "@Qualifier()/" part followed by the type name. Every adapter follows the same
 * life cycle: it is built holding the shared module instance, the Linker calls attach so the
 * adapter can look up the bindings for its parameters by key, getDependencies reports those
 * bindings for graph checks, and get calls the module method with each parameter binding's get
 * result. Adapters whose method takes no parameters skip attach and getDependencies. The static
 * arrays and constructor flags repeat the module annotation's injects, includes, complete and
 * library settings.
 */
package com.google.googlex.pancetta.mobilehost.apps.normal.app;

import android.accounts.AccountManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.android.libraries.bluetoothle.bluetooth.assignednumbers.MoreBluetoothAssignedNumbers;
import com.google.android.libraries.bluetoothle.dagger.DaggerApplicationModule;
import com.google.android.libraries.bluetoothle.database.Database;
import com.google.android.libraries.bluetoothle.database.DatabaseOpenHelper;
import com.google.api.client.googleapis.extensions.android.accounts.GoogleAccountManager;
import com.google.common.base.Supplier;
import com.google.googlex.pancetta.mobilehost.core.host.HostModule;
import com.google.googlex.pancetta.mobilehost.core.normal.database.BleDevicesTable;
import com.google.googlex.pancetta.mobilehost.core.normal.database.BleDevicesTableInterface;
import com.google.googlex.pancetta.mobilehost.core.normal.database.EncryptedSensorDataFramesV0Table;
import com.google.googlex.pancetta.mobilehost.core.normal.database.RegisteredSensorDeviceIdsTable;
import com.google.googlex.pancetta.mobilehost.core.normal.database.RegisteredSensorDeviceIdsTableInterface;
import com.google.googlex.pancetta.mobilehost.core.normal.database.SettingsTable;
import com.google.googlex.pancetta.mobilehost.core.normal.sensordata.BootCompletedService;
import com.google.googlex.pancetta.mobilehost.core.normal.sensorupload.SensorPostServiceUploader;
import com.google.googlex.pancetta.mobilehost.core.normal.sensorupload.SensorRpcClient;
import com.google.googlex.pancetta.mobilehost.core.normal.services.controllers.MainServiceController;
import com.google.googlex.pancetta.mobilehost.core.normal.services.controllers.NormalDeviceStatusWidgetServiceController;
import com.google.googlex.pancetta.mobilehost.core.normal.setup2.SetupPairFragment;
import com.google.googlex.pancetta.mobilehost.core.normal.signout.ClearDataSignOut;
import com.google.googlex.pancetta.mobilehost.core.normal.signout.SignOut;
import com.google.googlex.pancetta.mobilehost.core.rpc.RpcModule;

import dagger.Lazy;
import dagger.internal.Binding;
import dagger.internal.BindingsGroup;
import dagger.internal.Linker;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.logging.Level;

import javax.inject.Provider;

/**
 * A {@link ModuleAdapter} for {@link
 * com.google.googlex.pancetta.mobilehost.apps.normal.app.NormalApplicationModule}.
 */
public final class NormalApplicationModule$$ModuleAdapter
    extends ModuleAdapter<NormalApplicationModule> {
  /**
   * Keys of the classes whose members the graph may inject, one per entry in the annotation's
   * injects list and in the same order. The "members/" prefix marks a members-injection key, as
   * opposed to the key of a provided type. The runtime reads this array rather than the
   * annotation, so a class added to the annotation's injects list needs its key added here too.
   */
  private static final String[] INJECTS = {
    "members/com.google.googlex.pancetta.mobilehost.apps.normal.app.NormalApplication",
    "members/com.google.googlex.pancetta.mobilehost.core.normal.activity.NormalActivity",
    "members/com.google.googlex.pancetta.mobilehost.core.normal.setup2.SetupFragment",
    "members/com.google.googlex.pancetta.mobilehost.core.normal.setup2.SetupPrerequisitesFragment",
    "members/com.google.googlex.pancetta.mobilehost.core.normal.setup2.welcome.SetupWelcomeFragment",
    "members/com.google.googlex.pancetta.mobilehost.core.normal.setup2.SetupCheckWhitelistFragment",
    "members/com.google.googlex.pancetta.mobilehost.core.normal.setup2.SetupAuthorizeFragment",
    "members/com.google.googlex.pancetta.mobilehost.core.normal.setup2.SetupTosFragment",
    "members/com.google.googlex.pancetta.mobilehost.core.normal.setup2.BleSetupPairFragment",
    "members/com.google.googlex.pancetta.mobilehost.core.normal.setup2.BtClassicSetupPairFragment",
    "members/com.google.googlex.pancetta.mobilehost.core.normal.setup2.completion.NormalSetupCompletionFragment",
    "members/com.google.googlex.pancetta.mobilehost.core.normal.setup2.completion.NormalSetupCompletionService",
    "members/com.google.googlex.pancetta.mobilehost.core.normal.status.NormalDeviceStatusFragment",
    "members/com.google.googlex.pancetta.mobilehost.core.normal.status.widget.NormalDeviceStatusWidgetService",
    "members/com.google.googlex.pancetta.mobilehost.core.normal.status.widget.NormalDeviceStatusWidgetInfoActivity",
    "members/com.google.googlex.pancetta.mobilehost.core.normal.receiver.NormalBroadcastReceiver",
    "members/com.google.googlex.pancetta.mobilehost.core.normal.signout.SignOutFragment",
    "members/com.google.googlex.pancetta.mobilehost.core.normal.signout.SignOutService",
    "members/com.google.googlex.pancetta.mobilehost.core.normal.about.AboutFragment",
    "members/com.google.googlex.pancetta.mobilehost.core.normal.licenses.LicensesFragment",
    "members/com.google.googlex.pancetta.mobilehost.core.normal.services.MainService",
    "members/com.google.googlex.pancetta.mobilehost.core.normal.services.BleDevicesTableCheckService",
    "members/com.google.android.libraries.bluetoothle.bluetooth.service.BluetoothAdapterWrapperService",
    "members/com.google.googlex.pancetta.mobilehost.core.blefileservice.SensorDataFrameService",
    "members/com.google.googlex.pancetta.mobilehost.core.normal.sensordata.SensorDataService",
    "members/com.google.googlex.pancetta.mobilehost.core.normal.sensorupload.SensorPostService",
    "members/com.google.googlex.pancetta.mobilehost.core.blefileservice.FirmwareService",
    "members/com.google.googlex.pancetta.mobilehost.core.normal.sensordata.BootCompletedService",
    "members/com.google.googlex.pancetta.mobilehost.core.bletime.BleTimeService",
  };
  /**
   * Empty because the module requests no static field injection.
   */
  private static final Class<?>[] STATIC_INJECTIONS = {
  };
  /**
   * Modules merged into the same graph, matching the annotation's includes. Keys this file
   * requests but never contributes, such as the ApplicationContext-qualified Context, the database
   * tables and SensorRpcClient, must be bound by these modules or be classes the linker can
   * construct itself, or linking fails.
   */
  private static final Class<?>[] INCLUDES = {
    DaggerApplicationModule.class,
    HostModule.class,
    RpcModule.class,
    NormalApplicationResourcesModule.class,
  };

  public NormalApplicationModule$$ModuleAdapter() {
    super(NormalApplicationModule.class, INJECTS, STATIC_INJECTIONS,
          false /*overrides*/,
          INCLUDES,
          true /*complete*/,
          false /*library*/);
  }

  /**
   * The runtime uses this when no module instance is supplied. NormalApplicationModule declares no
   * fields and no constructor, so a plain new instance is equivalent to any other instance.
   */
  @Override public NormalApplicationModule newModule() {
    return new NormalApplicationModule();
  }

  @Override public void getBindings(BindingsGroup bindings,
      NormalApplicationModule module) {
    bindings.contributeProvidesBinding("@com.google.android.libraries.bluetoothle.database.DatabaseName()/java.lang.String", new ProvideDatabaseNameProvidesAdapter(module));
    // The module method returns a primitive int, but the key names java.lang.Integer because
    // bindings are keyed by the boxed type. A request for this qualifier with either int or
    // Integer therefore resolves to this binding.
    bindings.contributeProvidesBinding("@com.google.android.libraries.bluetoothle.database.DatabaseSchemaVersion()/java.lang.Integer", new ProvideDatabaseSchemaVersionProvidesAdapter(module));
    bindings.contributeProvidesBinding("com.google.android.gms.analytics.GoogleAnalytics", new ProvideGoogleAnalyticsProvidesAdapter(module));
    bindings.contributeProvidesBinding("com.google.android.gms.analytics.Tracker", new ProvideTrackerProvidesAdapter(module));
    bindings.contributeProvidesBinding("@com.google.googlex.pancetta.mobilehost.core.app.AndroidLogLevel()/java.lang.Integer", new ProvideAndroidLogLevelProvidesAdapter(module));
    bindings.contributeProvidesBinding("@com.google.googlex.pancetta.mobilehost.core.app.LoggingLevel()/java.util.logging.Level", new ProvideLoggingLevelProvidesAdapter(module));
    bindings.contributeProvidesBinding("android.support.v4.content.LocalBroadcastManager", new ProvideLocalBroadcastManagerProvidesAdapter(module));
    bindings.contributeProvidesBinding("android.accounts.AccountManager", new ProvideAccountManagerProvidesAdapter(module));
    bindings.contributeProvidesBinding("com.google.api.client.googleapis.extensions.android.accounts.GoogleAccountManager", new ProvideGoogleAccountManagerProvidesAdapter(module));
    bindings.contributeProvidesBinding("android.bluetooth.BluetoothManager", new ProvideBluetoothManagerProvidesAdapter(module));
    bindings.contributeProvidesBinding("android.bluetooth.BluetoothAdapter", new ProvideBluetoothAdapterProvidesAdapter(module));
    // The same boxing rule applies here: the long returned by
    // provideBluetoothGattWrapperTimeoutMillis is keyed as java.lang.Long.
    bindings.contributeProvidesBinding("@com.google.android.libraries.bluetoothle.bluetooth.wrapper.BluetoothGattWrapperTimeoutMillis()/java.lang.Long", new ProvideBluetoothGattWrapperTimeoutMillisProvidesAdapter(module));
    // Type arguments are part of the key text, so a requester must spell
    // Supplier<java.util.concurrent.ExecutorService> together with this qualifier for the lookup
    // to match.
    bindings.contributeProvidesBinding("@com.google.android.libraries.bluetoothle.bluetooth.wrapper.BluetoothGattWrapperExecutorServiceSupplier()/com.google.common.base.Supplier<java.util.concurrent.ExecutorService>", new ProvideBluetoothGattWrapperExecutorServiceProvidesAdapter(module));
    bindings.contributeProvidesBinding("com.google.android.libraries.bluetoothle.database.DatabaseOpenHelper", new ProvideDatabaseOpenHelperProvidesAdapter(module));
    // A nested type is keyed by its binary name, Database$Listener, not by the source spelling
    // Database.Listener.
    bindings.contributeProvidesBinding("com.google.android.libraries.bluetoothle.database.Database$Listener", new ProvideDatabaseListenerProvidesAdapter(module));
    bindings.contributeProvidesBinding("com.google.googlex.pancetta.mobilehost.core.normal.database.BleDevicesTableInterface", new ProvideBleDevicesTableInterfaceProvidesAdapter(module));
    bindings.contributeProvidesBinding("@com.google.googlex.pancetta.mobilehost.core.normal.setup2.SetupPairFragmentSelectorSupplier()/com.google.common.base.Supplier<com.google.googlex.pancetta.mobilehost.core.normal.setup2.SetupPairFragment$Selector>", new ProvideSetupPairFragmentSelectorSupplierProvidesAdapter(module));
    bindings.contributeProvidesBinding("com.google.android.libraries.bluetoothle.bluetooth.assignednumbers.MoreBluetoothAssignedNumbers", new ProvideMoreBluetoothAssignedNumbersProvidesAdapter(module));
    bindings.contributeProvidesBinding("com.google.googlex.pancetta.mobilehost.core.normal.services.controllers.MainServiceController", new ProvideMainServiceControllerProvidesAdapter(module));
    bindings.contributeProvidesBinding("com.google.googlex.pancetta.mobilehost.core.normal.sensorupload.SensorPostServiceUploader", new ProvideSensorPostServiceUploaderProvidesAdapter(module));
    bindings.contributeProvidesBinding("com.google.googlex.pancetta.mobilehost.core.normal.sensordata.BootCompletedService$Controller", new ProvideBootCompletedServiceControllerProvidesAdapter(module));
    bindings.contributeProvidesBinding("com.google.googlex.pancetta.mobilehost.core.normal.signout.SignOut", new ProvideSignOutProvidesAdapter(module));
    bindings.contributeProvidesBinding("com.google.googlex.pancetta.mobilehost.core.normal.services.controllers.NormalDeviceStatusWidgetServiceController", new ProvideNormalDeviceStatusWidgetServiceControllerProvidesAdapter(module));
    bindings.contributeProvidesBinding("com.google.googlex.pancetta.mobilehost.core.normal.database.RegisteredSensorDeviceIdsTableInterface", new ProvideRegisteredSensorDeviceIdsTableInterfaceProvidesAdapter(module));
  }

  /**
   * Binds the interface by passing the RegisteredSensorDeviceIdsTable binding's value through the
   * module method. The false flag in the constructor leaves this binding unscoped, so the module
   * is called on every get. Whether callers share one table object depends only on the table's own
   * binding.
   */
  public static final class ProvideRegisteredSensorDeviceIdsTableInterfaceProvidesAdapter extends ProvidesBinding<RegisteredSensorDeviceIdsTableInterface> implements Provider<RegisteredSensorDeviceIdsTableInterface> {
    private final NormalApplicationModule module;
    /**
     * Null until attach runs, and get dereferences it, so get is valid only after the linker has
     * attached this binding.
     */
    private Binding<RegisteredSensorDeviceIdsTable> registeredSensorDeviceIdsTable;

    public ProvideRegisteredSensorDeviceIdsTableInterfaceProvidesAdapter(NormalApplicationModule module) {
      super("com.google.googlex.pancetta.mobilehost.core.normal.database.RegisteredSensorDeviceIdsTableInterface", false, "com.google.googlex.pancetta.mobilehost.apps.normal.app.NormalApplicationModule", "provideRegisteredSensorDeviceIdsTableInterface");
      this.module = module;
      setLibrary(false);
    }

    /**
     * Looks up the dependency by key and names the module class as the requester, which the linker
     * uses when it reports a failure. It also passes this class's loader so the linker can load
     * any adapter for the requested type.
     */
    @Override
    public void attach(Linker linker) {
      registeredSensorDeviceIdsTable = (Binding<RegisteredSensorDeviceIdsTable>) linker.requestBinding("com.google.googlex.pancetta.mobilehost.core.normal.database.RegisteredSensorDeviceIdsTable", NormalApplicationModule.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(registeredSensorDeviceIdsTable);
    }

    /**
     * Fetches the table from its binding on each request, and the module returns that same object
     * typed as the interface.
     */
    @Override
    public RegisteredSensorDeviceIdsTableInterface get() {
      return module.provideRegisteredSensorDeviceIdsTableInterface(registeredSensorDeviceIdsTable.get());
    }
  }

  /**
   * This binding has no dependencies, so attach and getDependencies are not overridden. Each get
   * asks the module, which builds a new controller every time.
   */
  public static final class ProvideNormalDeviceStatusWidgetServiceControllerProvidesAdapter extends ProvidesBinding<NormalDeviceStatusWidgetServiceController> implements Provider<NormalDeviceStatusWidgetServiceController> {
    private final NormalApplicationModule module;

    public ProvideNormalDeviceStatusWidgetServiceControllerProvidesAdapter(NormalApplicationModule module) {
      super("com.google.googlex.pancetta.mobilehost.core.normal.services.controllers.NormalDeviceStatusWidgetServiceController", false, "com.google.googlex.pancetta.mobilehost.apps.normal.app.NormalApplicationModule", "provideNormalDeviceStatusWidgetServiceController");
      this.module = module;
      setLibrary(false);
    }

    @Override
    public NormalDeviceStatusWidgetServiceController get() {
      return module.provideNormalDeviceStatusWidgetServiceController();
    }
  }

  /**
   * Builds SignOut from four bindings: the application Context, the boot-completed controller, the
   * main service controller and ClearDataSignOut.
   */
  public static final class ProvideSignOutProvidesAdapter extends ProvidesBinding<SignOut> implements Provider<SignOut> {
    private final NormalApplicationModule module;
    private Binding<Context> applicationContext;
    /**
     * BootCompletedService.Controller is itself bound in this module and depends on
     * MainServiceController. MainServiceController is therefore reached twice: once directly
     * through the next field, and once inside the controller.
     */
    private Binding<BootCompletedService.Controller> bootCompletedService;
    private Binding<MainServiceController> mainService;
    private Binding<ClearDataSignOut> clearDataSignOut;

    public ProvideSignOutProvidesAdapter(NormalApplicationModule module) {
      super("com.google.googlex.pancetta.mobilehost.core.normal.signout.SignOut", false, "com.google.googlex.pancetta.mobilehost.apps.normal.app.NormalApplicationModule", "provideSignOut");
      this.module = module;
      setLibrary(false);
    }

    @Override
    public void attach(Linker linker) {
      applicationContext = (Binding<Context>) linker.requestBinding("@com.google.android.libraries.bluetoothle.annotations.ApplicationContext()/android.content.Context", NormalApplicationModule.class, getClass().getClassLoader());
      bootCompletedService = (Binding<BootCompletedService.Controller>) linker.requestBinding("com.google.googlex.pancetta.mobilehost.core.normal.sensordata.BootCompletedService$Controller", NormalApplicationModule.class, getClass().getClassLoader());
      mainService = (Binding<MainServiceController>) linker.requestBinding("com.google.googlex.pancetta.mobilehost.core.normal.services.controllers.MainServiceController", NormalApplicationModule.class, getClass().getClassLoader());
      clearDataSignOut = (Binding<ClearDataSignOut>) linker.requestBinding("com.google.googlex.pancetta.mobilehost.core.normal.signout.ClearDataSignOut", NormalApplicationModule.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(applicationContext);
      getBindings.add(bootCompletedService);
      getBindings.add(mainService);
      getBindings.add(clearDataSignOut);
    }

    @Override
    public SignOut get() {
      // Arguments are fetched in the module method's parameter order, and get must keep that order
      // because the call is positional. MainServiceController is unscoped, so the controller
      // passed here and the one held inside the BootCompletedService.Controller are separate
      // MainServiceControllerImpl instances.
      return module.provideSignOut(applicationContext.get(), bootCompletedService.get(), mainService.get(), clearDataSignOut.get());
    }
  }

  /**
   * Neither this binding nor MainServiceController is scoped. Every get therefore yields a new
   * NormalBootCompletedServiceController wrapping a new MainServiceControllerImpl.
   */
  public static final class ProvideBootCompletedServiceControllerProvidesAdapter extends ProvidesBinding<BootCompletedService.Controller> implements Provider<BootCompletedService.Controller> {
    private final NormalApplicationModule module;
    private Binding<MainServiceController> mainService;

    public ProvideBootCompletedServiceControllerProvidesAdapter(NormalApplicationModule module) {
      super("com.google.googlex.pancetta.mobilehost.core.normal.sensordata.BootCompletedService$Controller", false, "com.google.googlex.pancetta.mobilehost.apps.normal.app.NormalApplicationModule", "provideBootCompletedServiceController");
      this.module = module;
      setLibrary(false);
    }

    @Override
    public void attach(Linker linker) {
      mainService = (Binding<MainServiceController>) linker.requestBinding("com.google.googlex.pancetta.mobilehost.core.normal.services.controllers.MainServiceController", NormalApplicationModule.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(mainService);
    }

    @Override
    public BootCompletedService.Controller get() {
      return module.provideBootCompletedServiceController(mainService.get());
    }
  }

  /**
   * Gathers five dependencies for the uploader. attach, getDependencies and get list them in the
   * order of the module method's parameters, and get must keep that order because the call is
   * positional.
   */
  public static final class ProvideSensorPostServiceUploaderProvidesAdapter extends ProvidesBinding<SensorPostServiceUploader> implements Provider<SensorPostServiceUploader> {
    private final NormalApplicationModule module;
    private Binding<Database> database;
    private Binding<SettingsTable> settingsTable;
    private Binding<SensorRpcClient> sensorRpcClient;
    /**
     * Requested under the interface key, which this module binds back to BleDevicesTable. The
     * uploader therefore receives the BleDevicesTable binding's object through one extra hop.
     */
    private Binding<BleDevicesTableInterface> bleDevicesTable;
    private Binding<EncryptedSensorDataFramesV0Table> encryptedSensorDataFramesV0Table;

    public ProvideSensorPostServiceUploaderProvidesAdapter(NormalApplicationModule module) {
      super("com.google.googlex.pancetta.mobilehost.core.normal.sensorupload.SensorPostServiceUploader", false, "com.google.googlex.pancetta.mobilehost.apps.normal.app.NormalApplicationModule", "provideSensorPostServiceUploader");
      this.module = module;
      setLibrary(false);
    }

    @Override
    public void attach(Linker linker) {
      database = (Binding<Database>) linker.requestBinding("com.google.android.libraries.bluetoothle.database.Database", NormalApplicationModule.class, getClass().getClassLoader());
      settingsTable = (Binding<SettingsTable>) linker.requestBinding("com.google.googlex.pancetta.mobilehost.core.normal.database.SettingsTable", NormalApplicationModule.class, getClass().getClassLoader());
      sensorRpcClient = (Binding<SensorRpcClient>) linker.requestBinding("com.google.googlex.pancetta.mobilehost.core.normal.sensorupload.SensorRpcClient", NormalApplicationModule.class, getClass().getClassLoader());
      bleDevicesTable = (Binding<BleDevicesTableInterface>) linker.requestBinding("com.google.googlex.pancetta.mobilehost.core.normal.database.BleDevicesTableInterface", NormalApplicationModule.class, getClass().getClassLoader());
      encryptedSensorDataFramesV0Table = (Binding<EncryptedSensorDataFramesV0Table>) linker.requestBinding("com.google.googlex.pancetta.mobilehost.core.normal.database.EncryptedSensorDataFramesV0Table", NormalApplicationModule.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(database);
      getBindings.add(settingsTable);
      getBindings.add(sensorRpcClient);
      getBindings.add(bleDevicesTable);
      getBindings.add(encryptedSensorDataFramesV0Table);
    }

    @Override
    public SensorPostServiceUploader get() {
      // Each get fetches all five dependencies and asks the module for a new
      // EncryptedSensorDataFramesV0Uploader.
      return module.provideSensorPostServiceUploader(database.get(), settingsTable.get(), sensorRpcClient.get(), bleDevicesTable.get(), encryptedSensorDataFramesV0Table.get());
    }
  }

  /**
   * This binding has no dependencies and no scope, so every get produces a new controller.
   */
  public static final class ProvideMainServiceControllerProvidesAdapter extends ProvidesBinding<MainServiceController> implements Provider<MainServiceController> {
    private final NormalApplicationModule module;

    public ProvideMainServiceControllerProvidesAdapter(NormalApplicationModule module) {
      super("com.google.googlex.pancetta.mobilehost.core.normal.services.controllers.MainServiceController", false, "com.google.googlex.pancetta.mobilehost.apps.normal.app.NormalApplicationModule", "provideMainServiceController");
      this.module = module;
      setLibrary(false);
    }

    @Override
    public MainServiceController get() {
      return module.provideMainServiceController();
    }
  }

  public static final class ProvideMoreBluetoothAssignedNumbersProvidesAdapter extends ProvidesBinding<MoreBluetoothAssignedNumbers> implements Provider<MoreBluetoothAssignedNumbers> {
    private final NormalApplicationModule module;

    public ProvideMoreBluetoothAssignedNumbersProvidesAdapter(NormalApplicationModule module) {
      // The true flag marks the binding as singleton, matching @Singleton on the module method.
      // The runtime then calls provideMoreBluetoothAssignedNumbers once per graph and returns that
      // same instance for every later request.
      super("com.google.android.libraries.bluetoothle.bluetooth.assignednumbers.MoreBluetoothAssignedNumbers", true, "com.google.googlex.pancetta.mobilehost.apps.normal.app.NormalApplicationModule", "provideMoreBluetoothAssignedNumbers");
      this.module = module;
      setLibrary(false);
    }

    @Override
    public MoreBluetoothAssignedNumbers get() {
      return module.provideMoreBluetoothAssignedNumbers();
    }
  }

  /**
   * This binding has no dependencies and no scope. Each get returns a new selector factory object
   * typed as Supplier<SetupPairFragment.Selector>.
   */
  public static final class ProvideSetupPairFragmentSelectorSupplierProvidesAdapter extends ProvidesBinding<Supplier<SetupPairFragment.Selector>> implements Provider<Supplier<SetupPairFragment.Selector>> {
    private final NormalApplicationModule module;

    public ProvideSetupPairFragmentSelectorSupplierProvidesAdapter(NormalApplicationModule module) {
      super("@com.google.googlex.pancetta.mobilehost.core.normal.setup2.SetupPairFragmentSelectorSupplier()/com.google.common.base.Supplier<com.google.googlex.pancetta.mobilehost.core.normal.setup2.SetupPairFragment$Selector>", false, "com.google.googlex.pancetta.mobilehost.apps.normal.app.NormalApplicationModule", "provideSetupPairFragmentSelectorSupplier");
      this.module = module;
      setLibrary(false);
    }

    @Override
    public Supplier<SetupPairFragment.Selector> get() {
      return module.provideSetupPairFragmentSelectorSupplier();
    }
  }

  /**
   * Binds the interface by returning the BleDevicesTable binding's object unchanged. Both the
   * uploader adapter and any other requester of the interface end up with whatever that binding
   * supplies.
   */
  public static final class ProvideBleDevicesTableInterfaceProvidesAdapter extends ProvidesBinding<BleDevicesTableInterface> implements Provider<BleDevicesTableInterface> {
    private final NormalApplicationModule module;
    private Binding<BleDevicesTable> bleDevicesTable;

    public ProvideBleDevicesTableInterfaceProvidesAdapter(NormalApplicationModule module) {
      super("com.google.googlex.pancetta.mobilehost.core.normal.database.BleDevicesTableInterface", false, "com.google.googlex.pancetta.mobilehost.apps.normal.app.NormalApplicationModule", "provideBleDevicesTableInterface");
      this.module = module;
      setLibrary(false);
    }

    @Override
    public void attach(Linker linker) {
      bleDevicesTable = (Binding<BleDevicesTable>) linker.requestBinding("com.google.googlex.pancetta.mobilehost.core.normal.database.BleDevicesTable", NormalApplicationModule.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(bleDevicesTable);
    }

    @Override
    public BleDevicesTableInterface get() {
      return module.provideBleDevicesTableInterface(bleDevicesTable.get());
    }
  }

  public static final class ProvideDatabaseListenerProvidesAdapter extends ProvidesBinding<Database.Listener> implements Provider<Database.Listener> {
    private final NormalApplicationModule module;
    /**
     * Typed as Lazy<String>. The value injected is a Lazy that computes the mobile host id on its
     * first get and keeps the result, so requesting the listener does not by itself force the id
     * to be produced.
     */
    private Binding<Lazy<String>> mobileHostId;

    public ProvideDatabaseListenerProvidesAdapter(NormalApplicationModule module) {
      super("com.google.android.libraries.bluetoothle.database.Database$Listener", false, "com.google.googlex.pancetta.mobilehost.apps.normal.app.NormalApplicationModule", "provideDatabaseListener");
      this.module = module;
      setLibrary(false);
    }

    @Override
    public void attach(Linker linker) {
      // The key wraps String in dagger.Lazy under the MobileHostId qualifier. The linker serves a
      // Lazy key from the plain qualified String binding, so no separate Lazy binding needs to be
      // contributed.
      mobileHostId = (Binding<Lazy<String>>) linker.requestBinding("@com.google.googlex.pancetta.mobilehost.core.host.MobileHostId()/dagger.Lazy<java.lang.String>", NormalApplicationModule.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(mobileHostId);
    }

    @Override
    public Database.Listener get() {
      return module.provideDatabaseListener(mobileHostId.get());
    }
  }

  /**
   * Builds the database open helper from three bindings. Both the name and the version are
   * contributed by this same module.
   */
  public static final class ProvideDatabaseOpenHelperProvidesAdapter extends ProvidesBinding<DatabaseOpenHelper> implements Provider<DatabaseOpenHelper> {
    private final NormalApplicationModule module;
    private Binding<Context> context;
    private Binding<String> databaseName;
    private Binding<Integer> databaseSchemaVersion;

    public ProvideDatabaseOpenHelperProvidesAdapter(NormalApplicationModule module) {
      super("com.google.android.libraries.bluetoothle.database.DatabaseOpenHelper", false, "com.google.googlex.pancetta.mobilehost.apps.normal.app.NormalApplicationModule", "provideDatabaseOpenHelper");
      this.module = module;
      setLibrary(false);
    }

    @Override
    public void attach(Linker linker) {
      context = (Binding<Context>) linker.requestBinding("@com.google.android.libraries.bluetoothle.annotations.ApplicationContext()/android.content.Context", NormalApplicationModule.class, getClass().getClassLoader());
      databaseName = (Binding<String>) linker.requestBinding("@com.google.android.libraries.bluetoothle.database.DatabaseName()/java.lang.String", NormalApplicationModule.class, getClass().getClassLoader());
      // Requested as Integer and unboxed when get passes it to the module's int parameter. With
      // the module's value of 9, the helper is built with version 9.
      databaseSchemaVersion = (Binding<Integer>) linker.requestBinding("@com.google.android.libraries.bluetoothle.database.DatabaseSchemaVersion()/java.lang.Integer", NormalApplicationModule.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(context);
      getBindings.add(databaseName);
      getBindings.add(databaseSchemaVersion);
    }

    @Override
    public DatabaseOpenHelper get() {
      // The binding is unscoped and the module constructs a new NormalDatabaseOpenHelper on every
      // call, so each request gets a new helper.
      return module.provideDatabaseOpenHelper(context.get(), databaseName.get(), databaseSchemaVersion.get());
    }
  }

  /**
   * This binding has no dependencies. Each get returns a new
   * BluetoothGattWrapperExecutorServiceFactory typed as a Supplier of ExecutorService.
   */
  public static final class ProvideBluetoothGattWrapperExecutorServiceProvidesAdapter extends ProvidesBinding<Supplier<ExecutorService>> implements Provider<Supplier<ExecutorService>> {
    private final NormalApplicationModule module;

    public ProvideBluetoothGattWrapperExecutorServiceProvidesAdapter(NormalApplicationModule module) {
      super("@com.google.android.libraries.bluetoothle.bluetooth.wrapper.BluetoothGattWrapperExecutorServiceSupplier()/com.google.common.base.Supplier<java.util.concurrent.ExecutorService>", false, "com.google.googlex.pancetta.mobilehost.apps.normal.app.NormalApplicationModule", "provideBluetoothGattWrapperExecutorService");
      this.module = module;
      setLibrary(false);
    }

    @Override
    public Supplier<ExecutorService> get() {
      return module.provideBluetoothGattWrapperExecutorService();
    }
  }

  /**
   * This binding has no dependencies. get boxes the module's long to Long: 5 * 1000 becomes 5000.
   */
  public static final class ProvideBluetoothGattWrapperTimeoutMillisProvidesAdapter extends ProvidesBinding<Long> implements Provider<Long> {
    private final NormalApplicationModule module;

    public ProvideBluetoothGattWrapperTimeoutMillisProvidesAdapter(NormalApplicationModule module) {
      super("@com.google.android.libraries.bluetoothle.bluetooth.wrapper.BluetoothGattWrapperTimeoutMillis()/java.lang.Long", false, "com.google.googlex.pancetta.mobilehost.apps.normal.app.NormalApplicationModule", "provideBluetoothGattWrapperTimeoutMillis");
      this.module = module;
      setLibrary(false);
    }

    @Override
    public Long get() {
      return module.provideBluetoothGattWrapperTimeoutMillis();
    }
  }

  /**
   * Depends on the BluetoothManager binding below, which in turn depends on the application
   * Context. Requesting the adapter therefore walks Context to BluetoothManager to getAdapter on
   * every get.
   */
  public static final class ProvideBluetoothAdapterProvidesAdapter extends ProvidesBinding<BluetoothAdapter> implements Provider<BluetoothAdapter> {
    private final NormalApplicationModule module;
    private Binding<BluetoothManager> bluetoothManager;

    public ProvideBluetoothAdapterProvidesAdapter(NormalApplicationModule module) {
      super("android.bluetooth.BluetoothAdapter", false, "com.google.googlex.pancetta.mobilehost.apps.normal.app.NormalApplicationModule", "provideBluetoothAdapter");
      this.module = module;
      setLibrary(false);
    }

    @Override
    public void attach(Linker linker) {
      bluetoothManager = (Binding<BluetoothManager>) linker.requestBinding("android.bluetooth.BluetoothManager", NormalApplicationModule.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(bluetoothManager);
    }

    @Override
    public BluetoothAdapter get() {
      return module.provideBluetoothAdapter(bluetoothManager.get());
    }
  }

  /**
   * Looks up the Bluetooth system service from the ApplicationContext-qualified Context on each
   * request.
   */
  public static final class ProvideBluetoothManagerProvidesAdapter extends ProvidesBinding<BluetoothManager> implements Provider<BluetoothManager> {
    private final NormalApplicationModule module;
    private Binding<Context> applicationContext;

    public ProvideBluetoothManagerProvidesAdapter(NormalApplicationModule module) {
      super("android.bluetooth.BluetoothManager", false, "com.google.googlex.pancetta.mobilehost.apps.normal.app.NormalApplicationModule", "provideBluetoothManager");
      this.module = module;
      setLibrary(false);
    }

    @Override
    public void attach(Linker linker) {
      applicationContext = (Binding<Context>) linker.requestBinding("@com.google.android.libraries.bluetoothle.annotations.ApplicationContext()/android.content.Context", NormalApplicationModule.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(applicationContext);
    }

    @Override
    public BluetoothManager get() {
      return module.provideBluetoothManager(applicationContext.get());
    }
  }

  /**
   * Wraps the AccountManager binding, so each get first fetches an AccountManager through its own
   * adapter and then constructs a new GoogleAccountManager around it.
   */
  public static final class ProvideGoogleAccountManagerProvidesAdapter extends ProvidesBinding<GoogleAccountManager> implements Provider<GoogleAccountManager> {
    private final NormalApplicationModule module;
    private Binding<AccountManager> accountManager;

    public ProvideGoogleAccountManagerProvidesAdapter(NormalApplicationModule module) {
      super("com.google.api.client.googleapis.extensions.android.accounts.GoogleAccountManager", false, "com.google.googlex.pancetta.mobilehost.apps.normal.app.NormalApplicationModule", "provideGoogleAccountManager");
      this.module = module;
      setLibrary(false);
    }

    @Override
    public void attach(Linker linker) {
      accountManager = (Binding<AccountManager>) linker.requestBinding("android.accounts.AccountManager", NormalApplicationModule.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(accountManager);
    }

    @Override
    public GoogleAccountManager get() {
      return module.provideGoogleAccountManager(accountManager.get());
    }
  }

  /**
   * Obtains the AccountManager for the application Context on each request.
   */
  public static final class ProvideAccountManagerProvidesAdapter extends ProvidesBinding<AccountManager> implements Provider<AccountManager> {
    private final NormalApplicationModule module;
    private Binding<Context> applicationContext;

    public ProvideAccountManagerProvidesAdapter(NormalApplicationModule module) {
      super("android.accounts.AccountManager", false, "com.google.googlex.pancetta.mobilehost.apps.normal.app.NormalApplicationModule", "provideAccountManager");
      this.module = module;
      setLibrary(false);
    }

    @Override
    public void attach(Linker linker) {
      applicationContext = (Binding<Context>) linker.requestBinding("@com.google.android.libraries.bluetoothle.annotations.ApplicationContext()/android.content.Context", NormalApplicationModule.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(applicationContext);
    }

    @Override
    public AccountManager get() {
      return module.provideAccountManager(applicationContext.get());
    }
  }

  /**
   * Needs only the application Context. The module returns LocalBroadcastManager.getInstance for
   * that Context.
   */
  public static final class ProvideLocalBroadcastManagerProvidesAdapter extends ProvidesBinding<LocalBroadcastManager> implements Provider<LocalBroadcastManager> {
    private final NormalApplicationModule module;
    private Binding<Context> applicationContext;

    public ProvideLocalBroadcastManagerProvidesAdapter(NormalApplicationModule module) {
      super("android.support.v4.content.LocalBroadcastManager", false, "com.google.googlex.pancetta.mobilehost.apps.normal.app.NormalApplicationModule", "provideLocalBroadcastManager");
      this.module = module;
      setLibrary(false);
    }

    @Override
    public void attach(Linker linker) {
      applicationContext = (Binding<Context>) linker.requestBinding("@com.google.android.libraries.bluetoothle.annotations.ApplicationContext()/android.content.Context", NormalApplicationModule.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(applicationContext);
    }

    @Override
    public LocalBroadcastManager get() {
      return module.provideLocalBroadcastManager(applicationContext.get());
    }
  }

  /**
   * This binding has no dependencies. It supplies the Level under the LoggingLevel qualifier,
   * which is Level.CONFIG from the module.
   */
  public static final class ProvideLoggingLevelProvidesAdapter extends ProvidesBinding<Level> implements Provider<Level> {
    private final NormalApplicationModule module;

    public ProvideLoggingLevelProvidesAdapter(NormalApplicationModule module) {
      super("@com.google.googlex.pancetta.mobilehost.core.app.LoggingLevel()/java.util.logging.Level", false, "com.google.googlex.pancetta.mobilehost.apps.normal.app.NormalApplicationModule", "provideLoggingLevel");
      this.module = module;
      setLibrary(false);
    }

    @Override
    public Level get() {
      return module.provideLoggingLevel();
    }
  }

  /**
   * This binding has no dependencies. The module's int is boxed to Integer to match the key.
   */
  public static final class ProvideAndroidLogLevelProvidesAdapter extends ProvidesBinding<Integer> implements Provider<Integer> {
    private final NormalApplicationModule module;

    public ProvideAndroidLogLevelProvidesAdapter(NormalApplicationModule module) {
      super("@com.google.googlex.pancetta.mobilehost.core.app.AndroidLogLevel()/java.lang.Integer", false, "com.google.googlex.pancetta.mobilehost.apps.normal.app.NormalApplicationModule", "provideAndroidLogLevel");
      this.module = module;
      setLibrary(false);
    }

    @Override
    public Integer get() {
      return module.provideAndroidLogLevel();
    }
  }

  /**
   * A singleton binding that depends on the GoogleAnalytics binding.
   */
  public static final class ProvideTrackerProvidesAdapter extends ProvidesBinding<Tracker> implements Provider<Tracker> {
    private final NormalApplicationModule module;
    private Binding<GoogleAnalytics> ga;

    public ProvideTrackerProvidesAdapter(NormalApplicationModule module) {
      // The true flag matches @Singleton on provideTracker. Only the first request calls
      // newTracker, and later requests get that same Tracker.
      super("com.google.android.gms.analytics.Tracker", true, "com.google.googlex.pancetta.mobilehost.apps.normal.app.NormalApplicationModule", "provideTracker");
      this.module = module;
      setLibrary(false);
    }

    @Override
    public void attach(Linker linker) {
      ga = (Binding<GoogleAnalytics>) linker.requestBinding("com.google.android.gms.analytics.GoogleAnalytics", NormalApplicationModule.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(ga);
    }

    @Override
    public Tracker get() {
      // Because the binding is singleton, ga.get() runs only when the Tracker is first created.
      return module.provideTracker(ga.get());
    }
  }

  /**
   * Supplies the analytics instance for the application Context; the Tracker binding above is the
   * one in this file that requests it.
   */
  public static final class ProvideGoogleAnalyticsProvidesAdapter extends ProvidesBinding<GoogleAnalytics> implements Provider<GoogleAnalytics> {
    private final NormalApplicationModule module;
    private Binding<Context> applicationContext;

    public ProvideGoogleAnalyticsProvidesAdapter(NormalApplicationModule module) {
      super("com.google.android.gms.analytics.GoogleAnalytics", false, "com.google.googlex.pancetta.mobilehost.apps.normal.app.NormalApplicationModule", "provideGoogleAnalytics");
      this.module = module;
      setLibrary(false);
    }

    @Override
    public void attach(Linker linker) {
      applicationContext = (Binding<Context>) linker.requestBinding("@com.google.android.libraries.bluetoothle.annotations.ApplicationContext()/android.content.Context", NormalApplicationModule.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(applicationContext);
    }

    @Override
    public GoogleAnalytics get() {
      return module.provideGoogleAnalytics(applicationContext.get());
    }
  }

  /**
   * This binding has no dependencies. It returns the schema version boxed to Integer, and the
   * DatabaseOpenHelper adapter consumes it.
   */
  public static final class ProvideDatabaseSchemaVersionProvidesAdapter extends ProvidesBinding<Integer> implements Provider<Integer> {
    private final NormalApplicationModule module;

    public ProvideDatabaseSchemaVersionProvidesAdapter(NormalApplicationModule module) {
      super("@com.google.android.libraries.bluetoothle.database.DatabaseSchemaVersion()/java.lang.Integer", false, "com.google.googlex.pancetta.mobilehost.apps.normal.app.NormalApplicationModule", "provideDatabaseSchemaVersion");
      this.module = module;
      setLibrary(false);
    }

    @Override
    public Integer get() {
      return module.provideDatabaseSchemaVersion();
    }
  }

  /**
   * This binding has no dependencies. It supplies the database file name under the DatabaseName
   * qualifier, which the DatabaseOpenHelper adapter consumes.
   */
  public static final class ProvideDatabaseNameProvidesAdapter extends ProvidesBinding<String> implements Provider<String> {
    private final NormalApplicationModule module;

    public ProvideDatabaseNameProvidesAdapter(NormalApplicationModule module) {
      super("@com.google.android.libraries.bluetoothle.database.DatabaseName()/java.lang.String", false, "com.google.googlex.pancetta.mobilehost.apps.normal.app.NormalApplicationModule", "provideDatabaseName");
      this.module = module;
      setLibrary(false);
    }

    @Override
    public String get() {
      return module.provideDatabaseName();
    }
  }
}
