/*
 * Registers the provider methods of StudyKitApplicationModule with a Dagger 1 object graph.
 * getBindings hands the BindingsGroup one ProvidesBinding per provider method, under a string key
 * made of the optional qualifier and the fully qualified type. Every adapter follows the same life
 * cycle: the linker calls attach to look up the bindings of the method's parameters by key,
 * getDependencies reports those bindings so the graph can check them, and get pulls each
 * dependency and calls the module method. All adapters share the one module instance passed to
 * getBindings, and the static arrays describe the module's injects and includes to the graph.
 */
package com.google.googlex.pancetta.mobilehost.core.app.studykit;

import android.accounts.AccountManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.android.libraries.bluetoothle.bluetooth.assignednumbers.MoreBluetoothAssignedNumbers;
import com.google.android.libraries.bluetoothle.bluetooth.wrapper.BluetoothGattWrapperExecutorServiceFactory;
import com.google.android.libraries.bluetoothle.dagger.DaggerApplicationModule;
import com.google.api.client.googleapis.extensions.android.accounts.GoogleAccountManager;
import com.google.common.base.Supplier;
import com.google.googlex.pancetta.mobilehost.core.assignednumbers.PancettaAssignedNumbers;
import com.google.googlex.pancetta.mobilehost.core.blelivesensor.LiveSensorModule;
import com.google.googlex.pancetta.mobilehost.core.blelivesensor.recording.RecordingLiveSensorOverrideModule;
import com.google.googlex.pancetta.mobilehost.core.host.HostModule;
import com.google.googlex.pancetta.mobilehost.core.normal.database.DatabaseModule;
import com.google.googlex.pancetta.mobilehost.core.normal.sensordata.BootCompletedService;
import com.google.googlex.pancetta.mobilehost.core.normal.sensorupload.EncryptedSensorDataFramesV0Uploader;
import com.google.googlex.pancetta.mobilehost.core.normal.sensorupload.SensorPostServiceUploader;
import com.google.googlex.pancetta.mobilehost.core.normal.sensorupload.StreamUploader;
import com.google.googlex.pancetta.mobilehost.core.normal.services.NormalBootCompletedServiceController;
import com.google.googlex.pancetta.mobilehost.core.normal.services.ServicesModule;
import com.google.googlex.pancetta.mobilehost.core.normal.signout.FullSignOut;
import com.google.googlex.pancetta.mobilehost.core.normal.signout.SignOut;
import com.google.googlex.pancetta.mobilehost.core.rpc.RpcModule;
import com.google.googlex.pancetta.mobilehost.lib.studykit.licenses.LicensesModule;
import com.google.googlex.pancetta.mobilehost.lib.studykit.setup2.SetupPairCapicolaSelector;
import com.google.googlex.pancetta.mobilehost.lib.studykit.setup2.SetupPairFragment;
import com.google.googlex.pancetta.mobilehost.lib.studykit.setup2.SetupPairHrmSelector;
import com.google.googlex.pancetta.mobilehost.lib.studykit.setup2.SetupPairUnionSelector;
import com.google.googlex.pancetta.mobilehost.lib.studykit.widget.WidgetModule;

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
 * The {@link ModuleAdapter} for {@link StudyKitApplicationModule}, which contributes
 * its provider bindings.
 */
public final class StudyKitApplicationModule$$ModuleAdapter extends ModuleAdapter<StudyKitApplicationModule> {

  /**
   * Member-injection keys, each formed as "members/" plus the fully qualified class name; these
   * are the types the graph may inject into. The list mirrors the module's injects attribute, so a
   * class added there must appear here with the same spelling or injecting it fails.
   */
  private static final String[] INJECTS = {
      "members/com.google.googlex.pancetta.mobilehost.lib.studykit.activity.NormalActivity",
      "members/com.google.googlex.pancetta.mobilehost.lib.studykit.setup2.SetupFragment",
      "members/com.google.googlex.pancetta.mobilehost.lib.studykit.setup2.SetupPrerequisitesFragment",
      "members/com.google.googlex.pancetta.mobilehost.lib.studykit.setup2.welcome.SetupWelcomeFragment",
      "members/com.google.googlex.pancetta.mobilehost.lib.studykit.setup2.SetupCheckWhitelistFragment",
      "members/com.google.googlex.pancetta.mobilehost.lib.studykit.setup2.SetupAuthorizeFragment",
      "members/com.google.googlex.pancetta.mobilehost.lib.studykit.setup2.SetupTosFragment",
      "members/com.google.googlex.pancetta.mobilehost.lib.studykit.setup2.BleSetupPairFragment",
      "members/com.google.googlex.pancetta.mobilehost.lib.studykit.setup2.BtClassicSetupPairFragment",
      "members/com.google.googlex.pancetta.mobilehost.lib.studykit.setup2.completion.NormalSetupCompletionFragment",
      "members/com.google.googlex.pancetta.mobilehost.lib.studykit.setup2.completion.NormalSetupCompletionService",
      "members/com.google.googlex.pancetta.mobilehost.lib.studykit.manualentry.BodyWeightEntryFragment",
      "members/com.google.googlex.pancetta.mobilehost.lib.studykit.manualentry.BloodPressureEntryFragment",
      "members/com.google.googlex.pancetta.mobilehost.core.normal.receiver.NormalBroadcastReceiver",
      "members/com.google.googlex.pancetta.mobilehost.core.normal.signout.SignOutFragment",
      "members/com.google.googlex.pancetta.mobilehost.core.normal.signout.SignOutService",
      "members/com.google.googlex.pancetta.mobilehost.lib.studykit.about.AboutFragment",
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
   * Empty because the module asks for no static field injection.
   */
  private static final Class<?>[] STATIC_INJECTIONS = {

  };

  private static final Class<?>[] INCLUDES = {
      DaggerApplicationModule.class,
      HostModule.class,
      RpcModule.class,
      LicensesModule.class,
      LiveSensorModule.class,
      RecordingLiveSensorOverrideModule.class,
      WidgetModule.class,
      ServicesModule.class,
      DatabaseModule.class,
  };

  /**
   * Takes no arguments, so the framework can create the adapter by itself.
   */
  public StudyKitApplicationModule$$ModuleAdapter() {
    // Arguments after the arrays are, in order: overrides = false (these bindings may not replace
    // others), complete = false (unresolved dependencies are allowed at module level) and library
    // = true (unused bindings are not reported), matching the @Module attributes.
    super(StudyKitApplicationModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, false, true);
  }

  /**
   * Used when the graph is built from the module class rather than an instance; the module keeps
   * no state, so a fresh instance behaves the same as any other.
   */
  @Override public StudyKitApplicationModule newModule() {
    return new StudyKitApplicationModule();
  }

  /**
   * Contributes 19 bindings, one per provider method, all built on the same module instance. Each
   * key must equal, character for character, the key a consumer requests: the BluetoothAdapter
   * adapter asks for "android.bluetooth.BluetoothManager", which is exactly the key given to the
   * BluetoothManager adapter two lines above it.
   */
  @Override public void getBindings(BindingsGroup map, StudyKitApplicationModule module) {
    map.contributeProvidesBinding("com.google.android.gms.analytics.GoogleAnalytics", new ProvideGoogleAnalyticsProvidesAdapter(module));
    map.contributeProvidesBinding("com.google.android.gms.analytics.Tracker", new ProvideTrackerProvidesAdapter(module));
    // Primitive return types are keyed by their boxed type, so the int provider is registered
    // under java.lang.Integer behind its qualifier.
    map.contributeProvidesBinding("@com.google.googlex.pancetta.mobilehost.core.app.AndroidLogLevel()/java.lang.Integer", new ProvideAndroidLogLevelProvidesAdapter(module));
    map.contributeProvidesBinding("@com.google.googlex.pancetta.mobilehost.core.app.LoggingLevel()/java.util.logging.Level", new ProvideLoggingLevelProvidesAdapter(module));
    map.contributeProvidesBinding("android.support.v4.content.LocalBroadcastManager", new ProvideLocalBroadcastManagerProvidesAdapter(module));
    map.contributeProvidesBinding("android.accounts.AccountManager", new ProvideAccountManagerProvidesAdapter(module));
    map.contributeProvidesBinding("com.google.api.client.googleapis.extensions.android.accounts.GoogleAccountManager", new ProvideGoogleAccountManagerProvidesAdapter(module));
    map.contributeProvidesBinding("android.bluetooth.BluetoothManager", new ProvideBluetoothManagerProvidesAdapter(module));
    map.contributeProvidesBinding("android.bluetooth.BluetoothAdapter", new ProvideBluetoothAdapterProvidesAdapter(module));
    map.contributeProvidesBinding("@com.google.android.libraries.bluetoothle.bluetooth.wrapper.BluetoothGattWrapperTimeoutMillis()/java.lang.Long", new ProvideBluetoothGattWrapperTimeoutMillisProvidesAdapter(module));
    map.contributeProvidesBinding("@com.google.android.libraries.bluetoothle.bluetooth.wrapper.BluetoothGattWrapperExecutorServiceSupplier()/com.google.common.base.Supplier<java.util.concurrent.ExecutorService>", new ProvideBluetoothGattWrapperExecutorServiceProvidesAdapter(module));
    map.contributeProvidesBinding("com.google.googlex.pancetta.mobilehost.lib.studykit.setup2.SetupPairUnionSelector", new ProvideSetupPairUnionSelectorProvidesAdapter(module));
    map.contributeProvidesBinding("@com.google.googlex.pancetta.mobilehost.lib.studykit.setup2.SetupPairFragmentSelectorSupplier()/com.google.common.base.Supplier<com.google.googlex.pancetta.mobilehost.lib.studykit.setup2.SetupPairFragment$Selector>", new ProvideSetupPairFragmentSelectorSupplierProvidesAdapter(module));
    map.contributeProvidesBinding("com.google.android.libraries.bluetoothle.bluetooth.assignednumbers.MoreBluetoothAssignedNumbers", new ProvideMoreBluetoothAssignedNumbersProvidesAdapter(module));
    map.contributeProvidesBinding("com.google.googlex.pancetta.mobilehost.core.normal.sensorupload.SensorPostServiceUploader", new ProvideSensorPostServiceUploaderProvidesAdapter(module));
    map.contributeProvidesBinding("com.google.googlex.pancetta.mobilehost.core.normal.sensordata.BootCompletedService$Controller", new ProvideBootCompletedServiceControllerProvidesAdapter(module));
    map.contributeProvidesBinding("android.support.v4.app.NotificationManagerCompat", new ProvideNotificationManagerCompatProvidesAdapter(module));
    map.contributeProvidesBinding("com.google.googlex.pancetta.mobilehost.core.normal.signout.SignOut", new ProvideSignOutProvidesAdapter(module));
    // Qualified keys take the form "@Annotation()/type"; the wildcard generic type is part of the
    // key text and must match exactly what the injection site declares.
    map.contributeProvidesBinding("@com.google.googlex.pancetta.mobilehost.core.app.Qualifiers$ForMainActivity()/java.lang.Class<? extends android.app.Activity>", new ProvideMainActivityProvidesAdapter(module));
  }

  /**
   * A {@link ProvidesBinding} for {@link StudyKitApplicationModule#provideMainActivity()}
   */
  public static final class ProvideMainActivityProvidesAdapter extends ProvidesBinding<Class<? extends android.app.Activity>> implements Provider<Class<? extends android.app.Activity>> {
    /**
     * Module whose provideMainActivity is called on every get; it has no dependencies, so there is
     * no attach step.
     */
    private final StudyKitApplicationModule module;

    public ProvideMainActivityProvidesAdapter(StudyKitApplicationModule module) {
      // Arguments: key, singleton flag (false, so each get calls the module again), declaring
      // class name and method name; the last two are used only to describe the binding.
      super("@com.google.googlex.pancetta.mobilehost.core.app.Qualifiers$ForMainActivity()/java.lang.Class<? extends android.app.Activity>", false, "com.google.googlex.pancetta.mobilehost.core.app.studykit.StudyKitApplicationModule", "provideMainActivity");
      this.module = module;
      // Marks the binding as library, so the graph does not flag it when nothing injects it.
      setLibrary(true);
    }

    /**
     * Returns a Class object rather than an instance, so consumers decide when and how to start
     * the activity.
     */
    @Override public Class<? extends android.app.Activity> get() {
      return module.provideMainActivity();
    }
  }

  /**
   * A {@link ProvidesBinding} for {@link StudyKitApplicationModule#provideSignOut(FullSignOut)}
   */
  public static final class ProvideSignOutProvidesAdapter extends ProvidesBinding<SignOut> implements Provider<SignOut> {
    private final StudyKitApplicationModule module;
    /**
     * Set in attach; get must not run before the linker has called attach, or this field is still
     * null.
     */
    private Binding<FullSignOut> fullSignOut;

    public ProvideSignOutProvidesAdapter(StudyKitApplicationModule module) {
      super("com.google.googlex.pancetta.mobilehost.core.normal.signout.SignOut", false, "com.google.googlex.pancetta.mobilehost.core.app.studykit.StudyKitApplicationModule", "provideSignOut");
      this.module = module;
      setLibrary(true);
    }

    @Override public void attach(Linker linker) {
      // Asks the linker for the FullSignOut binding; StudyKitApplicationModule.class is passed as
      // the requester so a failed lookup names this module, and the adapter's own class loader is
      // used to load the class named by the key.
      fullSignOut = (Binding<FullSignOut>) linker.requestBinding("com.google.googlex.pancetta.mobilehost.core.normal.signout.FullSignOut", StudyKitApplicationModule.class, getClass().getClassLoader());
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      // Reports FullSignOut as a provisioning dependency (injectMembersBindings is left alone),
      // letting the graph validate and link it before this binding is used.
      getBindings.add(fullSignOut);
    }

    @Override public SignOut get() {
      // Resolves FullSignOut anew on each call and passes it to the module, which returns it
      // unchanged as the SignOut.
      return module.provideSignOut(fullSignOut.get());
    }
  }

  /**
   * A {@link ProvidesBinding} for {@link StudyKitApplicationModule#provideNotificationManagerCompat(Context)}
   */
  public static final class ProvideNotificationManagerCompatProvidesAdapter extends ProvidesBinding<NotificationManagerCompat> implements Provider<NotificationManagerCompat> {
    private final StudyKitApplicationModule module;
    /**
     * Bound to the qualified application Context, not to a plain Context key.
     */
    private Binding<Context> context;

    public ProvideNotificationManagerCompatProvidesAdapter(StudyKitApplicationModule module) {
      super("android.support.v4.app.NotificationManagerCompat", false, "com.google.googlex.pancetta.mobilehost.core.app.studykit.StudyKitApplicationModule", "provideNotificationManagerCompat");
      this.module = module;
      setLibrary(true);
    }

    @Override public void attach(Linker linker) {
      // The qualifier is part of the key; a request for "android.content.Context" without it would
      // look up a different binding.
      context = (Binding<Context>) linker.requestBinding("@com.google.android.libraries.bluetoothle.annotations.ApplicationContext()/android.content.Context", StudyKitApplicationModule.class, getClass().getClassLoader());
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(context);
    }

    @Override public NotificationManagerCompat get() {
      // Builds a NotificationManagerCompat from the application Context on every request, since
      // the binding is not a singleton.
      return module.provideNotificationManagerCompat(context.get());
    }
  }

  /**
   * A {@link ProvidesBinding} for {@link StudyKitApplicationModule#provideBootCompletedServiceController(NormalBootCompletedServiceController)}
   */
  public static final class ProvideBootCompletedServiceControllerProvidesAdapter extends ProvidesBinding<BootCompletedService.Controller> implements Provider<BootCompletedService.Controller> {
    private final StudyKitApplicationModule module;
    /**
     * Holds the implementation binding that the module aliases to BootCompletedService.Controller.
     */
    private Binding<NormalBootCompletedServiceController> normalBootCompletedServiceController;

    public ProvideBootCompletedServiceControllerProvidesAdapter(StudyKitApplicationModule module) {
      // The nested interface appears in the key with a '$' separator, not a dot, so it matches
      // what consumers of BootCompletedService.Controller request.
      super("com.google.googlex.pancetta.mobilehost.core.normal.sensordata.BootCompletedService$Controller", false, "com.google.googlex.pancetta.mobilehost.core.app.studykit.StudyKitApplicationModule", "provideBootCompletedServiceController");
      this.module = module;
      setLibrary(true);
    }

    @Override public void attach(Linker linker) {
      normalBootCompletedServiceController = (Binding<NormalBootCompletedServiceController>) linker.requestBinding("com.google.googlex.pancetta.mobilehost.core.normal.services.NormalBootCompletedServiceController", StudyKitApplicationModule.class, getClass().getClassLoader());
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(normalBootCompletedServiceController);
    }

    @Override public BootCompletedService.Controller get() {
      // Returns the NormalBootCompletedServiceController instance itself, typed as the Controller
      // interface.
      return module.provideBootCompletedServiceController(normalBootCompletedServiceController.get());
    }
  }

  /**
   * A {@link ProvidesBinding} for {@link StudyKitApplicationModule#provideSensorPostServiceUploader(EncryptedSensorDataFramesV0Uploader, StreamUploader)}
   */
  public static final class ProvideSensorPostServiceUploaderProvidesAdapter extends ProvidesBinding<SensorPostServiceUploader> implements Provider<SensorPostServiceUploader> {
    private final StudyKitApplicationModule module;
    /**
     * Two dependencies here, both resolved in attach and both listed in getDependencies.
     */
    private Binding<EncryptedSensorDataFramesV0Uploader> encryptedSensorDataFramesV0Uploader;
    private Binding<StreamUploader> streamUploader;

    public ProvideSensorPostServiceUploaderProvidesAdapter(StudyKitApplicationModule module) {
      super("com.google.googlex.pancetta.mobilehost.core.normal.sensorupload.SensorPostServiceUploader", false, "com.google.googlex.pancetta.mobilehost.core.app.studykit.StudyKitApplicationModule", "provideSensorPostServiceUploader");
      this.module = module;
      setLibrary(true);
    }

    @Override public void attach(Linker linker) {
      // Requests are made in parameter order, but order does not matter to the linker; what
      // matters is that both fields are set before get runs.
      encryptedSensorDataFramesV0Uploader = (Binding<EncryptedSensorDataFramesV0Uploader>) linker.requestBinding("com.google.googlex.pancetta.mobilehost.core.normal.sensorupload.EncryptedSensorDataFramesV0Uploader", StudyKitApplicationModule.class, getClass().getClassLoader());
      streamUploader = (Binding<StreamUploader>) linker.requestBinding("com.google.googlex.pancetta.mobilehost.core.normal.sensorupload.StreamUploader", StudyKitApplicationModule.class, getClass().getClassLoader());
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(encryptedSensorDataFramesV0Uploader);
      getBindings.add(streamUploader);
    }

    @Override public SensorPostServiceUploader get() {
      // Argument order matters: the module places the encrypted-frames uploader first and the
      // stream uploader second in the array it builds.
      return module.provideSensorPostServiceUploader(encryptedSensorDataFramesV0Uploader.get(), streamUploader.get());
    }
  }

  /**
   * A {@link ProvidesBinding} for {@link StudyKitApplicationModule#provideMoreBluetoothAssignedNumbers(PancettaAssignedNumbers)}
   */
  public static final class ProvideMoreBluetoothAssignedNumbersProvidesAdapter extends ProvidesBinding<MoreBluetoothAssignedNumbers> implements Provider<MoreBluetoothAssignedNumbers> {
    private final StudyKitApplicationModule module;
    /**
     * The only dependency of a singleton binding; it is resolved once, when the singleton is first
     * created.
     */
    private Binding<PancettaAssignedNumbers> pancettaAssignedNumbers;

    public ProvideMoreBluetoothAssignedNumbersProvidesAdapter(StudyKitApplicationModule module) {
      // The singleton flag is true, matching @Singleton on the module method, so the linker keeps
      // the first result and later requests get that same object.
      super("com.google.android.libraries.bluetoothle.bluetooth.assignednumbers.MoreBluetoothAssignedNumbers", true, "com.google.googlex.pancetta.mobilehost.core.app.studykit.StudyKitApplicationModule", "provideMoreBluetoothAssignedNumbers");
      this.module = module;
      setLibrary(true);
    }

    @Override public void attach(Linker linker) {
      pancettaAssignedNumbers = (Binding<PancettaAssignedNumbers>) linker.requestBinding("com.google.googlex.pancetta.mobilehost.core.assignednumbers.PancettaAssignedNumbers", StudyKitApplicationModule.class, getClass().getClassLoader());
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(pancettaAssignedNumbers);
    }

    @Override public MoreBluetoothAssignedNumbers get() {
      // Hands the PancettaAssignedNumbers instance to the module, which returns it as the
      // library's MoreBluetoothAssignedNumbers.
      return module.provideMoreBluetoothAssignedNumbers(pancettaAssignedNumbers.get());
    }
  }

  /**
   * A {@link ProvidesBinding} for {@link StudyKitApplicationModule#provideSetupPairFragmentSelectorSupplier(SetupPairUnionSelector)}
   */
  public static final class ProvideSetupPairFragmentSelectorSupplierProvidesAdapter extends ProvidesBinding<Supplier<SetupPairFragment.Selector>> implements Provider<Supplier<SetupPairFragment.Selector>> {
    private final StudyKitApplicationModule module;
    /**
     * Depends on the unqualified SetupPairUnionSelector key, which this module also contributes,
     * so one binding here feeds another.
     */
    private Binding<SetupPairUnionSelector> unionSelector;

    public ProvideSetupPairFragmentSelectorSupplierProvidesAdapter(StudyKitApplicationModule module) {
      // Qualified key for the Supplier, kept apart from any other
      // Supplier<SetupPairFragment.Selector> binding by the SetupPairFragmentSelectorSupplier
      // qualifier.
      super("@com.google.googlex.pancetta.mobilehost.lib.studykit.setup2.SetupPairFragmentSelectorSupplier()/com.google.common.base.Supplier<com.google.googlex.pancetta.mobilehost.lib.studykit.setup2.SetupPairFragment$Selector>", false, "com.google.googlex.pancetta.mobilehost.core.app.studykit.StudyKitApplicationModule", "provideSetupPairFragmentSelectorSupplier");
      this.module = module;
      setLibrary(true);
    }

    @Override public void attach(Linker linker) {
      unionSelector = (Binding<SetupPairUnionSelector>) linker.requestBinding("com.google.googlex.pancetta.mobilehost.lib.studykit.setup2.SetupPairUnionSelector", StudyKitApplicationModule.class, getClass().getClassLoader());
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(unionSelector);
    }

    @Override public Supplier<SetupPairFragment.Selector> get() {
      // Neither this binding nor the union-selector binding is a singleton, so each call builds a
      // new union selector and wraps it in a new Supplier.
      return module.provideSetupPairFragmentSelectorSupplier(unionSelector.get());
    }
  }

  /**
   * A {@link ProvidesBinding} for {@link StudyKitApplicationModule#provideSetupPairUnionSelector(SetupPairCapicolaSelector, SetupPairHrmSelector)}
   */
  public static final class ProvideSetupPairUnionSelectorProvidesAdapter extends ProvidesBinding<SetupPairUnionSelector> implements Provider<SetupPairUnionSelector> {
    private final StudyKitApplicationModule module;
    /**
     * Each selector binding is resolved separately; neither is provided by this module.
     */
    private Binding<SetupPairCapicolaSelector> capicolaSelector;
    private Binding<SetupPairHrmSelector> hrmSelector;

    public ProvideSetupPairUnionSelectorProvidesAdapter(StudyKitApplicationModule module) {
      super("com.google.googlex.pancetta.mobilehost.lib.studykit.setup2.SetupPairUnionSelector", false, "com.google.googlex.pancetta.mobilehost.core.app.studykit.StudyKitApplicationModule", "provideSetupPairUnionSelector");
      this.module = module;
      setLibrary(true);
    }

    @Override public void attach(Linker linker) {
      capicolaSelector = (Binding<SetupPairCapicolaSelector>) linker.requestBinding("com.google.googlex.pancetta.mobilehost.lib.studykit.setup2.SetupPairCapicolaSelector", StudyKitApplicationModule.class, getClass().getClassLoader());
      // A missing binding for either selector only shows up when the graph is linked or validated,
      // because the module is declared incomplete.
      hrmSelector = (Binding<SetupPairHrmSelector>) linker.requestBinding("com.google.googlex.pancetta.mobilehost.lib.studykit.setup2.SetupPairHrmSelector", StudyKitApplicationModule.class, getClass().getClassLoader());
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(capicolaSelector);
      getBindings.add(hrmSelector);
    }

    @Override public SetupPairUnionSelector get() {
      // Capicola selector first, HRM selector second; the module keeps that order in the array it
      // passes to the union.
      return module.provideSetupPairUnionSelector(capicolaSelector.get(), hrmSelector.get());
    }
  }

  /**
   * A {@link ProvidesBinding} for {@link StudyKitApplicationModule#provideBluetoothGattWrapperExecutorService(BluetoothGattWrapperExecutorServiceFactory)}
   */
  public static final class ProvideBluetoothGattWrapperExecutorServiceProvidesAdapter extends ProvidesBinding<Supplier<ExecutorService>> implements Provider<Supplier<ExecutorService>> {
    private final StudyKitApplicationModule module;
    /**
     * The factory is handed out as the Supplier<ExecutorService> itself, so this binding depends
     * on the factory's own key.
     */
    private Binding<BluetoothGattWrapperExecutorServiceFactory> executorServiceFactory;

    public ProvideBluetoothGattWrapperExecutorServiceProvidesAdapter(StudyKitApplicationModule module) {
      // Key includes the BluetoothGattWrapperExecutorServiceSupplier qualifier, matching what the
      // Bluetooth wrapper library requests.
      super("@com.google.android.libraries.bluetoothle.bluetooth.wrapper.BluetoothGattWrapperExecutorServiceSupplier()/com.google.common.base.Supplier<java.util.concurrent.ExecutorService>", false, "com.google.googlex.pancetta.mobilehost.core.app.studykit.StudyKitApplicationModule", "provideBluetoothGattWrapperExecutorService");
      this.module = module;
      setLibrary(true);
    }

    @Override public void attach(Linker linker) {
      executorServiceFactory = (Binding<BluetoothGattWrapperExecutorServiceFactory>) linker.requestBinding("com.google.android.libraries.bluetoothle.bluetooth.wrapper.BluetoothGattWrapperExecutorServiceFactory", StudyKitApplicationModule.class, getClass().getClassLoader());
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(executorServiceFactory);
    }

    @Override public Supplier<ExecutorService> get() {
      // Returns the factory object as the Supplier, so each call to get yields whatever the
      // factory binding provides.
      return module.provideBluetoothGattWrapperExecutorService(executorServiceFactory.get());
    }
  }

  /**
   * A {@link ProvidesBinding} for {@link StudyKitApplicationModule#provideBluetoothGattWrapperTimeoutMillis()}
   */
  public static final class ProvideBluetoothGattWrapperTimeoutMillisProvidesAdapter extends ProvidesBinding<Long> implements Provider<Long> {
    /**
     * No dependencies: the value is a constant computed by the module.
     */
    private final StudyKitApplicationModule module;

    public ProvideBluetoothGattWrapperTimeoutMillisProvidesAdapter(StudyKitApplicationModule module) {
      // Keyed as java.lang.Long because the module method returns a primitive long.
      super("@com.google.android.libraries.bluetoothle.bluetooth.wrapper.BluetoothGattWrapperTimeoutMillis()/java.lang.Long", false, "com.google.googlex.pancetta.mobilehost.core.app.studykit.StudyKitApplicationModule", "provideBluetoothGattWrapperTimeoutMillis");
      this.module = module;
      setLibrary(true);
    }

    @Override public Long get() {
      // Autoboxes the module's long; with the module's 15 seconds this is 15000 milliseconds.
      return module.provideBluetoothGattWrapperTimeoutMillis();
    }
  }

  /**
   * A {@link ProvidesBinding} for {@link StudyKitApplicationModule#provideBluetoothAdapter(BluetoothManager)}
   */
  public static final class ProvideBluetoothAdapterProvidesAdapter extends ProvidesBinding<BluetoothAdapter> implements Provider<BluetoothAdapter> {
    private final StudyKitApplicationModule module;
    /**
     * Chains Context to BluetoothManager to BluetoothAdapter through two bindings of this module.
     */
    private Binding<BluetoothManager> bluetoothManager;

    public ProvideBluetoothAdapterProvidesAdapter(StudyKitApplicationModule module) {
      super("android.bluetooth.BluetoothAdapter", false, "com.google.googlex.pancetta.mobilehost.core.app.studykit.StudyKitApplicationModule", "provideBluetoothAdapter");
      this.module = module;
      setLibrary(true);
    }

    @Override public void attach(Linker linker) {
      bluetoothManager = (Binding<BluetoothManager>) linker.requestBinding("android.bluetooth.BluetoothManager", StudyKitApplicationModule.class, getClass().getClassLoader());
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(bluetoothManager);
    }

    @Override public BluetoothAdapter get() {
      // Calls getAdapter on the manager each time, since the binding is not scoped.
      return module.provideBluetoothAdapter(bluetoothManager.get());
    }
  }

  /**
   * A {@link ProvidesBinding} for {@link StudyKitApplicationModule#provideBluetoothManager(Context)}
   */
  public static final class ProvideBluetoothManagerProvidesAdapter extends ProvidesBinding<BluetoothManager> implements Provider<BluetoothManager> {
    private final StudyKitApplicationModule module;
    /**
     * Same application-Context key as the other Context-based adapters.
     */
    private Binding<Context> applicationContext;

    public ProvideBluetoothManagerProvidesAdapter(StudyKitApplicationModule module) {
      super("android.bluetooth.BluetoothManager", false, "com.google.googlex.pancetta.mobilehost.core.app.studykit.StudyKitApplicationModule", "provideBluetoothManager");
      this.module = module;
      setLibrary(true);
    }

    @Override public void attach(Linker linker) {
      applicationContext = (Binding<Context>) linker.requestBinding("@com.google.android.libraries.bluetoothle.annotations.ApplicationContext()/android.content.Context", StudyKitApplicationModule.class, getClass().getClassLoader());
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(applicationContext);
    }

    @Override public BluetoothManager get() {
      // Looks up the Bluetooth system service from the application Context on each request.
      return module.provideBluetoothManager(applicationContext.get());
    }
  }

  /**
   * A {@link ProvidesBinding} for {@link StudyKitApplicationModule#provideGoogleAccountManager(AccountManager)}
   */
  public static final class ProvideGoogleAccountManagerProvidesAdapter extends ProvidesBinding<GoogleAccountManager> implements Provider<GoogleAccountManager> {
    private final StudyKitApplicationModule module;
    /**
     * Chains Context to AccountManager to GoogleAccountManager through two bindings of this
     * module.
     */
    private Binding<AccountManager> accountManager;

    public ProvideGoogleAccountManagerProvidesAdapter(StudyKitApplicationModule module) {
      super("com.google.api.client.googleapis.extensions.android.accounts.GoogleAccountManager", false, "com.google.googlex.pancetta.mobilehost.core.app.studykit.StudyKitApplicationModule", "provideGoogleAccountManager");
      this.module = module;
      setLibrary(true);
    }

    @Override public void attach(Linker linker) {
      accountManager = (Binding<AccountManager>) linker.requestBinding("android.accounts.AccountManager", StudyKitApplicationModule.class, getClass().getClassLoader());
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(accountManager);
    }

    @Override public GoogleAccountManager get() {
      // Wraps a newly resolved AccountManager in a new GoogleAccountManager on every call.
      return module.provideGoogleAccountManager(accountManager.get());
    }
  }

  /**
   * A {@link ProvidesBinding} for {@link StudyKitApplicationModule#provideAccountManager(Context)}
   */
  public static final class ProvideAccountManagerProvidesAdapter extends ProvidesBinding<AccountManager> implements Provider<AccountManager> {
    private final StudyKitApplicationModule module;
    /**
     * Requests the qualified application Context rather than an activity Context.
     */
    private Binding<Context> applicationContext;

    public ProvideAccountManagerProvidesAdapter(StudyKitApplicationModule module) {
      super("android.accounts.AccountManager", false, "com.google.googlex.pancetta.mobilehost.core.app.studykit.StudyKitApplicationModule", "provideAccountManager");
      this.module = module;
      setLibrary(true);
    }

    @Override public void attach(Linker linker) {
      applicationContext = (Binding<Context>) linker.requestBinding("@com.google.android.libraries.bluetoothle.annotations.ApplicationContext()/android.content.Context", StudyKitApplicationModule.class, getClass().getClassLoader());
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(applicationContext);
    }

    @Override public AccountManager get() {
      // Delegates to AccountManager.get with the application Context.
      return module.provideAccountManager(applicationContext.get());
    }
  }

  /**
   * A {@link ProvidesBinding} for {@link StudyKitApplicationModule#provideLocalBroadcastManager(Context)}
   */
  public static final class ProvideLocalBroadcastManagerProvidesAdapter extends ProvidesBinding<LocalBroadcastManager> implements Provider<LocalBroadcastManager> {
    private final StudyKitApplicationModule module;
    /**
     * Application Context again; LocalBroadcastManager.getInstance returns one shared instance per
     * process, so an unscoped binding still yields the same manager.
     */
    private Binding<Context> applicationContext;

    public ProvideLocalBroadcastManagerProvidesAdapter(StudyKitApplicationModule module) {
      super("android.support.v4.content.LocalBroadcastManager", false, "com.google.googlex.pancetta.mobilehost.core.app.studykit.StudyKitApplicationModule", "provideLocalBroadcastManager");
      this.module = module;
      setLibrary(true);
    }

    @Override public void attach(Linker linker) {
      applicationContext = (Binding<Context>) linker.requestBinding("@com.google.android.libraries.bluetoothle.annotations.ApplicationContext()/android.content.Context", StudyKitApplicationModule.class, getClass().getClassLoader());
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(applicationContext);
    }

    @Override public LocalBroadcastManager get() {
      return module.provideLocalBroadcastManager(applicationContext.get());
    }
  }

  /**
   * A {@link ProvidesBinding} for {@link StudyKitApplicationModule#provideLoggingLevel()}
   */
  public static final class ProvideLoggingLevelProvidesAdapter extends ProvidesBinding<Level> implements Provider<Level> {
    /**
     * Constant-valued binding; only the LoggingLevel qualifier separates its key from other
     * java.util.logging.Level bindings.
     */
    private final StudyKitApplicationModule module;

    public ProvideLoggingLevelProvidesAdapter(StudyKitApplicationModule module) {
      super("@com.google.googlex.pancetta.mobilehost.core.app.LoggingLevel()/java.util.logging.Level", false, "com.google.googlex.pancetta.mobilehost.core.app.studykit.StudyKitApplicationModule", "provideLoggingLevel");
      this.module = module;
      setLibrary(true);
    }

    @Override public Level get() {
      // Returns Level.CONFIG (intValue 700), so the java.util.logging messages allowed through are
      // those at CONFIG and above.
      return module.provideLoggingLevel();
    }
  }

  /**
   * A {@link ProvidesBinding} for {@link StudyKitApplicationModule#provideAndroidLogLevel()}
   */
  public static final class ProvideAndroidLogLevelProvidesAdapter extends ProvidesBinding<Integer> implements Provider<Integer> {
    /**
     * Constant-valued binding keyed by the AndroidLogLevel qualifier.
     */
    private final StudyKitApplicationModule module;

    public ProvideAndroidLogLevelProvidesAdapter(StudyKitApplicationModule module) {
      super("@com.google.googlex.pancetta.mobilehost.core.app.AndroidLogLevel()/java.lang.Integer", false, "com.google.googlex.pancetta.mobilehost.core.app.studykit.StudyKitApplicationModule", "provideAndroidLogLevel");
      this.module = module;
      setLibrary(true);
    }

    @Override public Integer get() {
      // Boxes android.util.Log.VERBOSE (value 2), so the threshold is the lowest Android log
      // priority.
      return module.provideAndroidLogLevel();
    }
  }

  /**
   * A {@link ProvidesBinding} for {@link StudyKitApplicationModule#provideTracker(GoogleAnalytics)}
   */
  public static final class ProvideTrackerProvidesAdapter extends ProvidesBinding<Tracker> implements Provider<Tracker> {
    private final StudyKitApplicationModule module;
    /**
     * Dependency on the unqualified GoogleAnalytics key, contributed by this module's
     * ProvideGoogleAnalyticsProvidesAdapter.
     */
    private Binding<GoogleAnalytics> ga;

    public ProvideTrackerProvidesAdapter(StudyKitApplicationModule module) {
      // Singleton flag is true, matching @Singleton on provideTracker, so one Tracker is created
      // and reused.
      super("com.google.android.gms.analytics.Tracker", true, "com.google.googlex.pancetta.mobilehost.core.app.studykit.StudyKitApplicationModule", "provideTracker");
      this.module = module;
      setLibrary(true);
    }

    @Override public void attach(Linker linker) {
      ga = (Binding<GoogleAnalytics>) linker.requestBinding("com.google.android.gms.analytics.GoogleAnalytics", StudyKitApplicationModule.class, getClass().getClassLoader());
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(ga);
    }

    @Override public Tracker get() {
      // Runs only on first use because of the singleton flag; later calls receive the cached
      // Tracker.
      return module.provideTracker(ga.get());
    }
  }

  /**
   * A {@link ProvidesBinding} for {@link StudyKitApplicationModule#provideGoogleAnalytics(Context)}
   */
  public static final class ProvideGoogleAnalyticsProvidesAdapter extends ProvidesBinding<GoogleAnalytics> implements Provider<GoogleAnalytics> {
    private final StudyKitApplicationModule module;
    /**
     * Application Context for GoogleAnalytics.getInstance.
     */
    private Binding<Context> applicationContext;

    public ProvideGoogleAnalyticsProvidesAdapter(StudyKitApplicationModule module) {
      super("com.google.android.gms.analytics.GoogleAnalytics", false, "com.google.googlex.pancetta.mobilehost.core.app.studykit.StudyKitApplicationModule", "provideGoogleAnalytics");
      this.module = module;
      setLibrary(true);
    }

    @Override public void attach(Linker linker) {
      applicationContext = (Binding<Context>) linker.requestBinding("@com.google.android.libraries.bluetoothle.annotations.ApplicationContext()/android.content.Context", StudyKitApplicationModule.class, getClass().getClassLoader());
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(applicationContext);
    }

    @Override public GoogleAnalytics get() {
      // Not a singleton here, but GoogleAnalytics.getInstance returns a process-wide instance, so
      // consumers still share one object.
      return module.provideGoogleAnalytics(applicationContext.get());
    }
  }
}
