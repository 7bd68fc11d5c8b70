/*
 * Connects CoreActivity to Dagger's members injection. The constructor registers the binding under
 * the "members/" key and builds an adapter for the AbstractPancettaActivity fields. attach looks
 * up one binding per injected field by fully qualified class name, and also attaches that parent
 * adapter. getDependencies reports the same bindings so the graph can check them. injectMembers
 * copies each binding's value into the activity's package-visible fields, then hands the object to
 * the parent adapter. attach must run before getDependencies or injectMembers, because the binding
 * fields stay null until then.
 */
package com.google.googlex.pancetta.mobilehost.core.normal.activity;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.googlex.pancetta.mobilehost.core.app.AbstractPancettaActivity$$ParentAdapter$$com_google_googlex_pancetta_mobilehost_core_normal_activity_CoreActivity;
import com.google.googlex.pancetta.mobilehost.core.feedback.FeedbackHelper;
import com.google.googlex.pancetta.mobilehost.core.host.HostConfiguration;
import com.google.googlex.pancetta.mobilehost.core.normal.database.BleDevicesTable;
import com.google.googlex.pancetta.mobilehost.core.normal.database.SettingsTable;
import com.google.googlex.pancetta.mobilehost.core.normal.signout.SignOut;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class CoreActivity$$InjectAdapter extends Binding<CoreActivity> implements MembersInjector<CoreActivity> {
  private  Binding<HostConfiguration> hostConfiguration;
  private  Binding<BleDevicesTable> bleDevicesTable;
  private  Binding<SettingsTable> settingsTable;
  private  Binding<FeedbackHelper> feedbackHelper;
  private  Binding<GoogleAnalytics> analytics;
  private  Binding<Tracker> tracker;
  private  Binding<CoreActivity.Resources> r;
  private  Binding<SignOut> signOut;
  /**
   * Handles the fields declared in AbstractPancettaActivity, so this adapter only sets the fields
   * CoreActivity declares itself.
   */
  private AbstractPancettaActivity$$ParentAdapter$$com_google_googlex_pancetta_mobilehost_core_normal_activity_CoreActivity nextInjectableAncestor;

  public CoreActivity$$InjectAdapter() {
    // There is no provides key, only the members key, so this binding can inject an existing
    // instance but cannot construct one; it is not a singleton, and requiredBy is
    // CoreActivity.class.
    super(null, "members/com.google.googlex.pancetta.mobilehost.core.normal.activity.CoreActivity", false, CoreActivity.class);
    nextInjectableAncestor = new AbstractPancettaActivity$$ParentAdapter$$com_google_googlex_pancetta_mobilehost_core_normal_activity_CoreActivity();
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    // The parent adapter is attached first, so its bindings are requested from the same linker
    // before this class's own.
    nextInjectableAncestor.attach(linker);
    hostConfiguration = (Binding<HostConfiguration>)linker.requestBinding("com.google.googlex.pancetta.mobilehost.core.host.HostConfiguration", CoreActivity.class, getClass().getClassLoader());
    bleDevicesTable = (Binding<BleDevicesTable>)linker.requestBinding("com.google.googlex.pancetta.mobilehost.core.normal.database.BleDevicesTable", CoreActivity.class, getClass().getClassLoader());
    settingsTable = (Binding<SettingsTable>)linker.requestBinding("com.google.googlex.pancetta.mobilehost.core.normal.database.SettingsTable", CoreActivity.class, getClass().getClassLoader());
    feedbackHelper = (Binding<FeedbackHelper>)linker.requestBinding("com.google.googlex.pancetta.mobilehost.core.feedback.FeedbackHelper", CoreActivity.class, getClass().getClassLoader());
    analytics = (Binding<GoogleAnalytics>)linker.requestBinding("com.google.android.gms.analytics.GoogleAnalytics", CoreActivity.class, getClass().getClassLoader());
    tracker = (Binding<Tracker>)linker.requestBinding("com.google.android.gms.analytics.Tracker", CoreActivity.class, getClass().getClassLoader());
    // Nested types are requested by their binary name, with '$' between CoreActivity and
    // Resources, not '.'.
    r = (Binding<CoreActivity.Resources>)linker.requestBinding("com.google.googlex.pancetta.mobilehost.core.normal.activity.CoreActivity$Resources", CoreActivity.class, getClass().getClassLoader());
    signOut = (Binding<SignOut>)linker.requestBinding("com.google.googlex.pancetta.mobilehost.core.normal.signout.SignOut", CoreActivity.class, getClass().getClassLoader());
  }

  /**
   * Returns the binding's member injector dependencies.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All eight bindings go into the members set and the first set is left untouched, since this
    // binding only injects members.
    injectMembersBindings.add(hostConfiguration);
    injectMembersBindings.add(bleDevicesTable);
    injectMembersBindings.add(settingsTable);
    injectMembersBindings.add(feedbackHelper);
    injectMembersBindings.add(analytics);
    injectMembersBindings.add(tracker);
    injectMembersBindings.add(r);
    injectMembersBindings.add(signOut);
    // The parent adapter gets null as its first set; only the members set is passed on and shared.
    nextInjectableAncestor.getDependencies(null, injectMembersBindings);
  }

  /**
   * Injects any {@literal @}{@code Inject} annotated fields in the given instance,
   * recursively injecting all of its superclasses until {@code Object}.
   */
  @Override
  public void injectMembers(CoreActivity object) {
    // Each get() reads a binding assigned in attach, so injecting before attach would throw a
    // NullPointerException here.
    object.hostConfiguration = hostConfiguration.get();
    object.bleDevicesTable = bleDevicesTable.get();
    object.settingsTable = settingsTable.get();
    object.feedbackHelper = feedbackHelper.get();
    object.analytics = analytics.get();
    object.tracker = tracker.get();
    object.r = r.get();
    object.signOut = signOut.get();
    // CoreActivity's fields are set first, then the parent adapter fills the superclass fields of
    // the same object.
    nextInjectableAncestor.injectMembers(object);
  }

}
