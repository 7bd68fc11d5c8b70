/*
 * Lets the injection graph use NormalApplicationResourcesModule through plain method calls.
 * getBindings registers one ProvidesBinding for each Resources interface, keyed by that
 * interface's binary class name. Each binding's get() forwards to the matching provides method on
 * the single module instance handed to getBindings. The constructor tells the base ModuleAdapter
 * that the module has no entry points, static injections or included modules, and passes its
 * library and completeness flags. Every binding is created as non-singleton, so each lookup calls
 * the module again and receives a new NormalApplicationResources object.
 */
package com.google.googlex.pancetta.mobilehost.apps.normal.app;

import com.google.googlex.pancetta.mobilehost.core.bletime.BleTimeService;
import com.google.googlex.pancetta.mobilehost.core.feedback.FeedbackHelper;
import com.google.googlex.pancetta.mobilehost.core.model.BluetoothGattErrorStates;
import com.google.googlex.pancetta.mobilehost.core.normal.about.AboutFragment;
import com.google.googlex.pancetta.mobilehost.core.normal.activity.CoreActivity;
import com.google.googlex.pancetta.mobilehost.core.normal.licenses.LicensesFragment;
import com.google.googlex.pancetta.mobilehost.core.normal.services.BleDevicesTableCheckService;
import com.google.googlex.pancetta.mobilehost.core.normal.services.MainService;
import com.google.googlex.pancetta.mobilehost.core.normal.setup2.SetupAuthorizeFragment;
import com.google.googlex.pancetta.mobilehost.core.normal.setup2.SetupCheckWhitelistFragment;
import com.google.googlex.pancetta.mobilehost.core.normal.setup2.SetupFragment;
import com.google.googlex.pancetta.mobilehost.core.normal.setup2.SetupPairFragment;
import com.google.googlex.pancetta.mobilehost.core.normal.setup2.SetupPrerequisitesFragment;
import com.google.googlex.pancetta.mobilehost.core.normal.setup2.SetupTosFragment;
import com.google.googlex.pancetta.mobilehost.core.normal.setup2.completion.SetupCompletionFragment;
import com.google.googlex.pancetta.mobilehost.core.normal.setup2.completion.SetupCompletionService;
import com.google.googlex.pancetta.mobilehost.core.normal.setup2.welcome.SetupWelcomeFragment;
import com.google.googlex.pancetta.mobilehost.core.normal.signout.SignOutFragment;
import com.google.googlex.pancetta.mobilehost.core.normal.status.NormalDeviceStatusFragment;
import com.google.googlex.pancetta.mobilehost.core.normal.status.widget.NormalDeviceStatusWidgetInfoActivity;
import com.google.googlex.pancetta.mobilehost.core.normal.status.widget.NormalDeviceStatusWidgetService;

import dagger.internal.BindingsGroup;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import javax.inject.Provider;

/**
 * A manager of modules and provides type-safe access to provider and injection methods.
 */
public final class NormalApplicationResourcesModule$$ModuleAdapter extends ModuleAdapter<NormalApplicationResourcesModule> {
  /**
   * Empty, so the module pulls in no other modules, and every binding it offers comes from the
   * adapter classes below.
   */
  private static final Class<?>[] INCLUDES = new Class<?>[] { };
  /**
   * No entry-point type names are declared, so this module adds bindings to a graph but names no
   * type of its own to be injected.
   */
  private static final String[] INJECTS = new String[] { };
  /**
   * No class receives static field injection through this module.
   */
  private static final Class<?>[] STATIC_INJECTIONS = new Class<?>[] { };

  public NormalApplicationResourcesModule$$ModuleAdapter() {
    // The first false says the module does not override other bindings. The trailing false and
    // true match complete = false and library = true on the module's annotation. Changing them
    // here without changing the annotation makes the two disagree.
    super(NormalApplicationResourcesModule.class, INJECTS, STATIC_INJECTIONS, false ,INCLUDES, false, true);
  }

  /**
   * The module declares no constructor and no fields, so the implicit no-argument constructor is
   * enough, and every instance it makes behaves the same.
   */
  @Override
  public NormalApplicationResourcesModule newModule() {
    return new NormalApplicationResourcesModule();
  }

  /**
   * Registers 21 bindings, one for each provides method of the module, and all of them share the
   * module instance given as the second argument. A provides method that has no registration line
   * here is not offered through this adapter.
   */
  @Override
  public void getBindings(BindingsGroup map, NormalApplicationResourcesModule module) {
    // Keys are strings that use the binary name, with '$' before the nested Resources type, as in
    // CoreActivity$Resources. The method serving this key is named provideNormalActivityResources,
    // so the key follows the return type, not the method name.
    map.contributeProvidesBinding("com.google.googlex.pancetta.mobilehost.core.normal.activity.CoreActivity$Resources", new ProvideNormalActivityResourcesProvidesAdapter(module));
    // Each key here must stay equal to the key passed in the super call of the adapter it
    // registers, so that both describe the same binding.
    map.contributeProvidesBinding("com.google.googlex.pancetta.mobilehost.core.normal.setup2.SetupFragment$Resources", new ProvideSetupFragmentResourcesProvidesAdapter(module));
    map.contributeProvidesBinding("com.google.googlex.pancetta.mobilehost.core.normal.setup2.SetupPrerequisitesFragment$Resources", new ProvideSetupPrerequisitesFragmentResourcesProvidesAdapter(module));
    map.contributeProvidesBinding("com.google.googlex.pancetta.mobilehost.core.normal.setup2.welcome.SetupWelcomeFragment$Resources", new ProvideSetupWelcomeFragmentResourcesProvidesAdapter(module));
    map.contributeProvidesBinding("com.google.googlex.pancetta.mobilehost.core.normal.setup2.SetupCheckWhitelistFragment$Resources", new ProvideSetupCheckWhitelistFragmentResourcesProvidesAdapter(module));
    map.contributeProvidesBinding("com.google.googlex.pancetta.mobilehost.core.normal.setup2.SetupAuthorizeFragment$Resources", new ProvideSetupAuthorizeFragmentResourcesProvidesAdapter(module));
    map.contributeProvidesBinding("com.google.googlex.pancetta.mobilehost.core.normal.setup2.SetupTosFragment$Resources", new ProvideSetupTosFragmentResourcesProvidesAdapter(module));
    map.contributeProvidesBinding("com.google.googlex.pancetta.mobilehost.core.normal.setup2.SetupPairFragment$Resources", new ProvideSetupPairFragmentResourcesProvidesAdapter(module));
    // SetupCompletionFragment and SetupCompletionService share a package but get separate keys and
    // separate adapters, because their Resources types differ.
    map.contributeProvidesBinding("com.google.googlex.pancetta.mobilehost.core.normal.setup2.completion.SetupCompletionFragment$Resources", new ProvideSetupCompletionFragmentResourcesProvidesAdapter(module));
    map.contributeProvidesBinding("com.google.googlex.pancetta.mobilehost.core.normal.setup2.completion.SetupCompletionService$Resources", new ProvideSetupCompletionServiceResourcesProvidesAdapter(module));
    map.contributeProvidesBinding("com.google.googlex.pancetta.mobilehost.core.normal.status.NormalDeviceStatusFragment$Resources", new ProvideNormalDeviceStatusFragmentResourcesProvidesAdapter(module));
    map.contributeProvidesBinding("com.google.googlex.pancetta.mobilehost.core.normal.status.widget.NormalDeviceStatusWidgetService$Resources", new ProvideNormalDeviceStatusWidgetServiceResourcesProvidesAdapter(module));
    map.contributeProvidesBinding("com.google.googlex.pancetta.mobilehost.core.normal.status.widget.NormalDeviceStatusWidgetInfoActivity$Resources", new ProvideNormalDeviceStatusWidgetInfoActivityResourcesProvidesAdapter(module));
    map.contributeProvidesBinding("com.google.googlex.pancetta.mobilehost.core.normal.signout.SignOutFragment$Resources", new ProvideSignOutFragmentResourcesProvidesAdapter(module));
    map.contributeProvidesBinding("com.google.googlex.pancetta.mobilehost.core.normal.about.AboutFragment$Resources", new ProvideAboutFragmentResourcesProvidesAdapter(module));
    map.contributeProvidesBinding("com.google.googlex.pancetta.mobilehost.core.normal.licenses.LicensesFragment$Resources", new ProvideLicensesFragmentResourcesProvidesAdapter(module));
    map.contributeProvidesBinding("com.google.googlex.pancetta.mobilehost.core.normal.services.MainService$Resources", new ProvideMainServiceResourcesProvidesAdapter(module));
    map.contributeProvidesBinding("com.google.googlex.pancetta.mobilehost.core.normal.services.BleDevicesTableCheckService$Resources", new ProvideBleDevicesTableCheckServiceResourcesProvidesAdapter(module));
    // The last three keys name types from core packages outside the normal subpackages, yet the
    // same module binds them as well.
    map.contributeProvidesBinding("com.google.googlex.pancetta.mobilehost.core.bletime.BleTimeService$Resources", new ProvideBleTimeServiceResourcesProvidesAdapter(module));
    map.contributeProvidesBinding("com.google.googlex.pancetta.mobilehost.core.model.BluetoothGattErrorStates$Resources", new ProvideBluetoothGattErrorStatesResourcesProvidesAdapter(module));
    map.contributeProvidesBinding("com.google.googlex.pancetta.mobilehost.core.feedback.FeedbackHelper$Resources", new ProvideFeedbackHelperResourcesProvidesAdapter(module));
  }

  /**
   * A provides method that binds into the mapping set.
   */
  public static final class ProvideNormalActivityResourcesProvidesAdapter extends ProvidesBinding<CoreActivity.Resources> implements Provider<CoreActivity.Resources> {
    /**
     * Holds the module shared by all adapters built in the same getBindings call. get() uses it
     * without a null check, so a null module would surface as a NullPointerException only when
     * this binding is first resolved.
     */
    private final NormalApplicationResourcesModule module;

    public ProvideNormalActivityResourcesProvidesAdapter(NormalApplicationResourcesModule module) {
      // Arguments in order: the binding key, the singleton flag, the module class name and the
      // provides method name. Because the flag is false, the graph does not keep the result, so
      // every get() reaches the module.
      super("com.google.googlex.pancetta.mobilehost.core.normal.activity.CoreActivity$Resources", false, "com.google.googlex.pancetta.mobilehost.apps.normal.app.NormalApplicationResourcesModule", "provideNormalActivityResources");
      this.module = module;
      // Marks this binding as belonging to a library module, consistent with the library flag
      // passed for the whole module.
      setLibrary(true);
    }

    @Override
    public CoreActivity.Resources get() {
      // Returns a new NormalApplicationResources typed as CoreActivity.Resources, so two
      // injections of this type receive two different objects.
      return module.provideNormalActivityResources();
    }
  }

  /**
   * A provides method that binds into the mapping set.
   */
  public static final class ProvideSetupFragmentResourcesProvidesAdapter extends ProvidesBinding<SetupFragment.Resources> implements Provider<SetupFragment.Resources> {
    /**
     * Same shared module instance as in every sibling adapter. It is final, so the target of
     * delegation is fixed once the adapter is built.
     */
    private final NormalApplicationResourcesModule module;

    public ProvideSetupFragmentResourcesProvidesAdapter(NormalApplicationResourcesModule module) {
      // The key repeats the one used for this adapter in getBindings. The method name string must
      // name an existing provides method, provideSetupFragmentResources.
      super("com.google.googlex.pancetta.mobilehost.core.normal.setup2.SetupFragment$Resources", false, "com.google.googlex.pancetta.mobilehost.apps.normal.app.NormalApplicationResourcesModule", "provideSetupFragmentResources");
      this.module = module;
      // Library flag, set per binding after construction, because the super call takes no such
      // argument.
      setLibrary(true);
    }

    @Override
    public SetupFragment.Resources get() {
      // The module method has no state, so calls made in any order or from several adapters do not
      // affect each other.
      return module.provideSetupFragmentResources();
    }
  }

  /**
   * A provides method that binds into the mapping set.
   */
  public static final class ProvideSetupPrerequisitesFragmentResourcesProvidesAdapter extends ProvidesBinding<SetupPrerequisitesFragment.Resources> implements Provider<SetupPrerequisitesFragment.Resources> {
    private final NormalApplicationResourcesModule module;

    public ProvideSetupPrerequisitesFragmentResourcesProvidesAdapter(NormalApplicationResourcesModule module) {
      // Key for the prerequisites step's Resources interface; the method name string matches the
      // module method exactly, including case.
      super("com.google.googlex.pancetta.mobilehost.core.normal.setup2.SetupPrerequisitesFragment$Resources", false, "com.google.googlex.pancetta.mobilehost.apps.normal.app.NormalApplicationResourcesModule", "provideSetupPrerequisitesFragmentResources");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public SetupPrerequisitesFragment.Resources get() {
      // Each call yields a fresh NormalApplicationResources, because the binding is non-singleton
      // and the module caches nothing.
      return module.provideSetupPrerequisitesFragmentResources();
    }
  }

  /**
   * A provides method that binds into the mapping set.
   */
  public static final class ProvideSetupWelcomeFragmentResourcesProvidesAdapter extends ProvidesBinding<SetupWelcomeFragment.Resources> implements Provider<SetupWelcomeFragment.Resources> {
    private final NormalApplicationResourcesModule module;

    public ProvideSetupWelcomeFragmentResourcesProvidesAdapter(NormalApplicationResourcesModule module) {
      // The key contains the extra welcome package segment, so it differs from the other setup
      // keys and must keep that segment to match its registration.
      super("com.google.googlex.pancetta.mobilehost.core.normal.setup2.welcome.SetupWelcomeFragment$Resources", false, "com.google.googlex.pancetta.mobilehost.apps.normal.app.NormalApplicationResourcesModule", "provideSetupWelcomeFragmentResources");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public SetupWelcomeFragment.Resources get() {
      // Forwards with no arguments, because the module method needs no dependencies from the
      // graph.
      return module.provideSetupWelcomeFragmentResources();
    }
  }

  /**
   * A provides method that binds into the mapping set.
   */
  public static final class ProvideSetupCheckWhitelistFragmentResourcesProvidesAdapter extends ProvidesBinding<SetupCheckWhitelistFragment.Resources> implements Provider<SetupCheckWhitelistFragment.Resources> {
    private final NormalApplicationResourcesModule module;

    public ProvideSetupCheckWhitelistFragmentResourcesProvidesAdapter(NormalApplicationResourcesModule module) {
      // The key and the method name both spell CheckWhitelist, and they must stay in step with the
      // nested type and the module method if either is renamed.
      super("com.google.googlex.pancetta.mobilehost.core.normal.setup2.SetupCheckWhitelistFragment$Resources", false, "com.google.googlex.pancetta.mobilehost.apps.normal.app.NormalApplicationResourcesModule", "provideSetupCheckWhitelistFragmentResources");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public SetupCheckWhitelistFragment.Resources get() {
      // Returns the shared implementation class viewed as SetupCheckWhitelistFragment.Resources.
      return module.provideSetupCheckWhitelistFragmentResources();
    }
  }

  /**
   * A provides method that binds into the mapping set.
   */
  public static final class ProvideSetupAuthorizeFragmentResourcesProvidesAdapter extends ProvidesBinding<SetupAuthorizeFragment.Resources> implements Provider<SetupAuthorizeFragment.Resources> {
    private final NormalApplicationResourcesModule module;

    public ProvideSetupAuthorizeFragmentResourcesProvidesAdapter(NormalApplicationResourcesModule module) {
      // The non-singleton flag again: the authorize step gets a new object on each injection, not
      // one reused across the graph.
      super("com.google.googlex.pancetta.mobilehost.core.normal.setup2.SetupAuthorizeFragment$Resources", false, "com.google.googlex.pancetta.mobilehost.apps.normal.app.NormalApplicationResourcesModule", "provideSetupAuthorizeFragmentResources");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public SetupAuthorizeFragment.Resources get() {
      // The return compiles only because NormalApplicationResources implements
      // SetupAuthorizeFragment.Resources.
      return module.provideSetupAuthorizeFragmentResources();
    }
  }

  /**
   * A provides method that binds into the mapping set.
   */
  public static final class ProvideSetupTosFragmentResourcesProvidesAdapter extends ProvidesBinding<SetupTosFragment.Resources> implements Provider<SetupTosFragment.Resources> {
    private final NormalApplicationResourcesModule module;

    public ProvideSetupTosFragmentResourcesProvidesAdapter(NormalApplicationResourcesModule module) {
      // Key and method name for the terms step, registered by the getBindings line that uses the
      // same key.
      super("com.google.googlex.pancetta.mobilehost.core.normal.setup2.SetupTosFragment$Resources", false, "com.google.googlex.pancetta.mobilehost.apps.normal.app.NormalApplicationResourcesModule", "provideSetupTosFragmentResources");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public SetupTosFragment.Resources get() {
      // Delegates directly, with no wrapping or checks, so whatever the module method returns is
      // handed to the injection target as is.
      return module.provideSetupTosFragmentResources();
    }
  }

  /**
   * A provides method that binds into the mapping set.
   */
  public static final class ProvideSetupPairFragmentResourcesProvidesAdapter extends ProvidesBinding<SetupPairFragment.Resources> implements Provider<SetupPairFragment.Resources> {
    private final NormalApplicationResourcesModule module;

    public ProvideSetupPairFragmentResourcesProvidesAdapter(NormalApplicationResourcesModule module) {
      // Key and method for the pair step, with the same flags as every other adapter in this
      // class.
      super("com.google.googlex.pancetta.mobilehost.core.normal.setup2.SetupPairFragment$Resources", false, "com.google.googlex.pancetta.mobilehost.apps.normal.app.NormalApplicationResourcesModule", "provideSetupPairFragmentResources");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public SetupPairFragment.Resources get() {
      // A new instance per call, so state placed on one SetupPairFragment.Resources object is not
      // seen by another injection.
      return module.provideSetupPairFragmentResources();
    }
  }

  /**
   * A provides method that binds into the mapping set.
   */
  public static final class ProvideSetupCompletionFragmentResourcesProvidesAdapter extends ProvidesBinding<SetupCompletionFragment.Resources> implements Provider<SetupCompletionFragment.Resources> {
    private final NormalApplicationResourcesModule module;

    public ProvideSetupCompletionFragmentResourcesProvidesAdapter(NormalApplicationResourcesModule module) {
      // The key includes the completion package segment, shared with the service adapter below but
      // ending in a different type name.
      super("com.google.googlex.pancetta.mobilehost.core.normal.setup2.completion.SetupCompletionFragment$Resources", false, "com.google.googlex.pancetta.mobilehost.apps.normal.app.NormalApplicationResourcesModule", "provideSetupCompletionFragmentResources");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public SetupCompletionFragment.Resources get() {
      // Forwards to the module method that builds the completion fragment's resources object.
      return module.provideSetupCompletionFragmentResources();
    }
  }

  /**
   * A provides method that binds into the mapping set.
   */
  public static final class ProvideSetupCompletionServiceResourcesProvidesAdapter extends ProvidesBinding<SetupCompletionService.Resources> implements Provider<SetupCompletionService.Resources> {
    private final NormalApplicationResourcesModule module;

    public ProvideSetupCompletionServiceResourcesProvidesAdapter(NormalApplicationResourcesModule module) {
      // A service key in the same package as the completion fragment; the separate key keeps the
      // fragment and the service resolving independently.
      super("com.google.googlex.pancetta.mobilehost.core.normal.setup2.completion.SetupCompletionService$Resources", false, "com.google.googlex.pancetta.mobilehost.apps.normal.app.NormalApplicationResourcesModule", "provideSetupCompletionServiceResources");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public SetupCompletionService.Resources get() {
      // Gives the completion service its own NormalApplicationResources object, separate from the
      // one the fragment receives.
      return module.provideSetupCompletionServiceResources();
    }
  }

  /**
   * A provides method that binds into the mapping set.
   */
  public static final class ProvideNormalDeviceStatusFragmentResourcesProvidesAdapter extends ProvidesBinding<NormalDeviceStatusFragment.Resources> implements Provider<NormalDeviceStatusFragment.Resources> {
    private final NormalApplicationResourcesModule module;

    public ProvideNormalDeviceStatusFragmentResourcesProvidesAdapter(NormalApplicationResourcesModule module) {
      // The status fragment's key sits in the status package, one level above the two widget keys
      // that follow.
      super("com.google.googlex.pancetta.mobilehost.core.normal.status.NormalDeviceStatusFragment$Resources", false, "com.google.googlex.pancetta.mobilehost.apps.normal.app.NormalApplicationResourcesModule", "provideNormalDeviceStatusFragmentResources");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public NormalDeviceStatusFragment.Resources get() {
      // Returns the shared implementation class as NormalDeviceStatusFragment.Resources.
      return module.provideNormalDeviceStatusFragmentResources();
    }
  }

  /**
   * A provides method that binds into the mapping set.
   */
  public static final class ProvideNormalDeviceStatusWidgetServiceResourcesProvidesAdapter extends ProvidesBinding<NormalDeviceStatusWidgetService.Resources> implements Provider<NormalDeviceStatusWidgetService.Resources> {
    private final NormalApplicationResourcesModule module;

    public ProvideNormalDeviceStatusWidgetServiceResourcesProvidesAdapter(NormalApplicationResourcesModule module) {
      // The widget service key includes the widget package segment and must keep it to match its
      // getBindings registration.
      super("com.google.googlex.pancetta.mobilehost.core.normal.status.widget.NormalDeviceStatusWidgetService$Resources", false, "com.google.googlex.pancetta.mobilehost.apps.normal.app.NormalApplicationResourcesModule", "provideNormalDeviceStatusWidgetServiceResources");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public NormalDeviceStatusWidgetService.Resources get() {
      // Another non-singleton delivery, so the widget service and the status fragment never share
      // one resources object through these bindings.
      return module.provideNormalDeviceStatusWidgetServiceResources();
    }
  }

  /**
   * A provides method that binds into the mapping set.
   */
  public static final class ProvideNormalDeviceStatusWidgetInfoActivityResourcesProvidesAdapter extends ProvidesBinding<NormalDeviceStatusWidgetInfoActivity.Resources> implements Provider<NormalDeviceStatusWidgetInfoActivity.Resources> {
    private final NormalApplicationResourcesModule module;

    public ProvideNormalDeviceStatusWidgetInfoActivityResourcesProvidesAdapter(NormalApplicationResourcesModule module) {
      // Key for the widget info activity, in the same package as the widget service key but for a
      // different nested type.
      super("com.google.googlex.pancetta.mobilehost.core.normal.status.widget.NormalDeviceStatusWidgetInfoActivity$Resources", false, "com.google.googlex.pancetta.mobilehost.apps.normal.app.NormalApplicationResourcesModule", "provideNormalDeviceStatusWidgetInfoActivityResources");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public NormalDeviceStatusWidgetInfoActivity.Resources get() {
      // Forwards to the module with no caching, so repeated resolutions each get a new object.
      return module.provideNormalDeviceStatusWidgetInfoActivityResources();
    }
  }

  /**
   * A provides method that binds into the mapping set.
   */
  public static final class ProvideSignOutFragmentResourcesProvidesAdapter extends ProvidesBinding<SignOutFragment.Resources> implements Provider<SignOutFragment.Resources> {
    private final NormalApplicationResourcesModule module;

    public ProvideSignOutFragmentResourcesProvidesAdapter(NormalApplicationResourcesModule module) {
      // Key and method name for sign-out, passed in the same order as every other adapter: key,
      // singleton flag, module class, method.
      super("com.google.googlex.pancetta.mobilehost.core.normal.signout.SignOutFragment$Resources", false, "com.google.googlex.pancetta.mobilehost.apps.normal.app.NormalApplicationResourcesModule", "provideSignOutFragmentResources");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public SignOutFragment.Resources get() {
      // Returns a fresh SignOutFragment.Resources view of NormalApplicationResources.
      return module.provideSignOutFragmentResources();
    }
  }

  /**
   * A provides method that binds into the mapping set.
   */
  public static final class ProvideAboutFragmentResourcesProvidesAdapter extends ProvidesBinding<AboutFragment.Resources> implements Provider<AboutFragment.Resources> {
    private final NormalApplicationResourcesModule module;

    public ProvideAboutFragmentResourcesProvidesAdapter(NormalApplicationResourcesModule module) {
      // Key and method name for the about screen; the library flag below is set the same way as
      // for all siblings.
      super("com.google.googlex.pancetta.mobilehost.core.normal.about.AboutFragment$Resources", false, "com.google.googlex.pancetta.mobilehost.apps.normal.app.NormalApplicationResourcesModule", "provideAboutFragmentResources");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public AboutFragment.Resources get() {
      // Delegates to provideAboutFragmentResources, which builds a new object on each call.
      return module.provideAboutFragmentResources();
    }
  }

  /**
   * A provides method that binds into the mapping set.
   */
  public static final class ProvideLicensesFragmentResourcesProvidesAdapter extends ProvidesBinding<LicensesFragment.Resources> implements Provider<LicensesFragment.Resources> {
    private final NormalApplicationResourcesModule module;

    public ProvideLicensesFragmentResourcesProvidesAdapter(NormalApplicationResourcesModule module) {
      // Key for the licenses screen's Resources, registered under the same string in getBindings.
      super("com.google.googlex.pancetta.mobilehost.core.normal.licenses.LicensesFragment$Resources", false, "com.google.googlex.pancetta.mobilehost.apps.normal.app.NormalApplicationResourcesModule", "provideLicensesFragmentResources");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public LicensesFragment.Resources get() {
      // Returns the shared implementation class typed as LicensesFragment.Resources.
      return module.provideLicensesFragmentResources();
    }
  }

  /**
   * A provides method that binds into the mapping set.
   */
  public static final class ProvideMainServiceResourcesProvidesAdapter extends ProvidesBinding<MainService.Resources> implements Provider<MainService.Resources> {
    private final NormalApplicationResourcesModule module;

    public ProvideMainServiceResourcesProvidesAdapter(NormalApplicationResourcesModule module) {
      // Key for MainService's Resources. It is a service key, but it is still non-singleton, like
      // every binding here.
      super("com.google.googlex.pancetta.mobilehost.core.normal.services.MainService$Resources", false, "com.google.googlex.pancetta.mobilehost.apps.normal.app.NormalApplicationResourcesModule", "provideMainServiceResources");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public MainService.Resources get() {
      // Each resolution makes a new object, so MainService gets the same kind of resources object
      // as the other targets, but not the same instance.
      return module.provideMainServiceResources();
    }
  }

  /**
   * A provides method that binds into the mapping set.
   */
  public static final class ProvideBleDevicesTableCheckServiceResourcesProvidesAdapter extends ProvidesBinding<BleDevicesTableCheckService.Resources> implements Provider<BleDevicesTableCheckService.Resources> {
    private final NormalApplicationResourcesModule module;

    public ProvideBleDevicesTableCheckServiceResourcesProvidesAdapter(NormalApplicationResourcesModule module) {
      // Key and method for the devices-table check service, in the services package shared with
      // MainService.
      super("com.google.googlex.pancetta.mobilehost.core.normal.services.BleDevicesTableCheckService$Resources", false, "com.google.googlex.pancetta.mobilehost.apps.normal.app.NormalApplicationResourcesModule", "provideBleDevicesTableCheckServiceResources");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public BleDevicesTableCheckService.Resources get() {
      // Forwards to provideBleDevicesTableCheckServiceResources with no further logic.
      return module.provideBleDevicesTableCheckServiceResources();
    }
  }

  /**
   * A provides method that binds into the mapping set.
   */
  public static final class ProvideBleTimeServiceResourcesProvidesAdapter extends ProvidesBinding<BleTimeService.Resources> implements Provider<BleTimeService.Resources> {
    private final NormalApplicationResourcesModule module;

    public ProvideBleTimeServiceResourcesProvidesAdapter(NormalApplicationResourcesModule module) {
      // The key comes from the bletime package in core, outside the normal subpackages, yet it is
      // bound by this module all the same.
      super("com.google.googlex.pancetta.mobilehost.core.bletime.BleTimeService$Resources", false, "com.google.googlex.pancetta.mobilehost.apps.normal.app.NormalApplicationResourcesModule", "provideBleTimeServiceResources");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public BleTimeService.Resources get() {
      // Returns a new NormalApplicationResources typed as BleTimeService.Resources.
      return module.provideBleTimeServiceResources();
    }
  }

  /**
   * A provides method that binds into the mapping set.
   */
  public static final class ProvideBluetoothGattErrorStatesResourcesProvidesAdapter extends ProvidesBinding<BluetoothGattErrorStates.Resources> implements Provider<BluetoothGattErrorStates.Resources> {
    private final NormalApplicationResourcesModule module;

    public ProvideBluetoothGattErrorStatesResourcesProvidesAdapter(NormalApplicationResourcesModule module) {
      // The key names a nested type of BluetoothGattErrorStates in the model package, so it binds
      // a model class's Resources, not a screen's.
      super("com.google.googlex.pancetta.mobilehost.core.model.BluetoothGattErrorStates$Resources", false, "com.google.googlex.pancetta.mobilehost.apps.normal.app.NormalApplicationResourcesModule", "provideBluetoothGattErrorStatesResources");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public BluetoothGattErrorStates.Resources get() {
      // Forwards to the module method; the result is not cached, since the binding is
      // non-singleton.
      return module.provideBluetoothGattErrorStatesResources();
    }
  }

  /**
   * A provides method that binds into the mapping set.
   */
  public static final class ProvideFeedbackHelperResourcesProvidesAdapter extends ProvidesBinding<FeedbackHelper.Resources> implements Provider<FeedbackHelper.Resources> {
    private final NormalApplicationResourcesModule module;

    public ProvideFeedbackHelperResourcesProvidesAdapter(NormalApplicationResourcesModule module) {
      // The last key, for FeedbackHelper's Resources from the feedback package, matches the final
      // registration in getBindings.
      super("com.google.googlex.pancetta.mobilehost.core.feedback.FeedbackHelper$Resources", false, "com.google.googlex.pancetta.mobilehost.apps.normal.app.NormalApplicationResourcesModule", "provideFeedbackHelperResources");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public FeedbackHelper.Resources get() {
      // Returns a new NormalApplicationResources typed as FeedbackHelper.Resources.
      return module.provideFeedbackHelperResources();
    }
  }
}
