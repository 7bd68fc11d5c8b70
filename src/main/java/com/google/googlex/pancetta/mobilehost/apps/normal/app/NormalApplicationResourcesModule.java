/*
 * Supplies each Resources interface used by the normal app's activities, fragments, services and
 * helpers from one implementation class. Each of the 21 provides methods returns a new
 * NormalApplicationResources, so that class must implement all 21 interfaces for these returns to
 * compile. The module has no fields and takes no dependencies, so its methods can be called in any
 * order and any number of times.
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

import dagger.Provides;

/**
 * Resources module for the Normal app.
 */
@dagger.Module(library = true, complete = false)
public class NormalApplicationResourcesModule {

  /**
   * Bound under CoreActivity.Resources even though the method name says NormalActivity, because
   * the return type, not the name, decides the key.
   */
  @Provides
  CoreActivity.Resources provideNormalActivityResources() {
    // A fresh object on each call; nothing here holds on to it.
    return new NormalApplicationResources();
  }

  /**
   * The setup fragment gets its own instance, not one shared with the activity.
   */
  @Provides
  SetupFragment.Resources provideSetupFragmentResources() {
    return new NormalApplicationResources();
  }

  @Provides
  SetupPrerequisitesFragment.Resources provideSetupPrerequisitesFragmentResources() {
    return new NormalApplicationResources();
  }

  /**
   * The welcome step's interface lives in a subpackage but is served by the same class.
   */
  @Provides
  SetupWelcomeFragment.Resources provideSetupWelcomeFragmentResources() {
    return new NormalApplicationResources();
  }

  @Provides
  SetupCheckWhitelistFragment.Resources provideSetupCheckWhitelistFragmentResources() {
    return new NormalApplicationResources();
  }

  /**
   * Authorize and terms steps each get a separate instance on every injection.
   */
  @Provides
  SetupAuthorizeFragment.Resources provideSetupAuthorizeFragmentResources() {
    return new NormalApplicationResources();
  }

  @Provides
  SetupTosFragment.Resources provideSetupTosFragmentResources() {
    return new NormalApplicationResources();
  }

  @Provides
  SetupPairFragment.Resources provideSetupPairFragmentResources() {
    return new NormalApplicationResources();
  }

  /**
   * Completion fragment and completion service receive different objects, even from the same
   * class.
   */
  @Provides
  SetupCompletionFragment.Resources provideSetupCompletionFragmentResources() {
    return new NormalApplicationResources();
  }

  @Provides
  SetupCompletionService.Resources provideSetupCompletionServiceResources() {
    return new NormalApplicationResources();
  }

  /**
   * The status screen and the two widget types below each get their own object.
   */
  @Provides
  NormalDeviceStatusFragment.Resources provideNormalDeviceStatusFragmentResources() {
    return new NormalApplicationResources();
  }

  @Provides
  NormalDeviceStatusWidgetService.Resources provideNormalDeviceStatusWidgetServiceResources() {
    return new NormalApplicationResources();
  }

  @Provides
  NormalDeviceStatusWidgetInfoActivity.Resources provideNormalDeviceStatusWidgetInfoActivityResources() {
    return new NormalApplicationResources();
  }

  /**
   * Sign-out, about and licenses follow the same pattern: one new object per call.
   */
  @Provides
  SignOutFragment.Resources provideSignOutFragmentResources() {
    return new NormalApplicationResources();
  }

  @Provides
  AboutFragment.Resources provideAboutFragmentResources() {
    return new NormalApplicationResources();
  }

  @Provides
  LicensesFragment.Resources provideLicensesFragmentResources() {
    return new NormalApplicationResources();
  }

  /**
   * Services get the same implementation class as the screens.
   */
  @Provides
  MainService.Resources provideMainServiceResources() {
    return new NormalApplicationResources();
  }

  @Provides
  BleDevicesTableCheckService.Resources provideBleDevicesTableCheckServiceResources() {
    return new NormalApplicationResources();
  }

  /**
   * These methods bind core types outside the normal packages as well.
   */
  @Provides
  BleTimeService.Resources provideBleTimeServiceResources() {
    return new NormalApplicationResources();
  }

  /**
   * A model class's Resources is also served by NormalApplicationResources.
   */
  @Provides
  BluetoothGattErrorStates.Resources provideBluetoothGattErrorStatesResources() {
    return new NormalApplicationResources();
  }
  
  /**
   * The last binding; the module adapter has a matching adapter and registration for it.
   */
  @Provides
  FeedbackHelper.Resources provideFeedbackHelperResources() {
    return new NormalApplicationResources();
  }
}
