/*
 * Fills a CoreActivity's injected fields through Dagger's Binding and MembersInjector contract.
 * The linker first calls attach, which resolves one binding per field by its fully qualified type
 * name and has the ancestor adapter resolve its own bindings. getDependencies then reports those
 * same bindings for graph checking. injectMembers copies each binding's value into the matching
 * CoreActivity field and then passes the object to the ancestor adapter. Every binding field stays
 * null until attach runs, so the other two methods rely on that call order.
 */
package com.google.googlex.pancetta.mobilehost.lib.studykit.activity;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.googlex.pancetta.mobilehost.core.app.AbstractPancettaActivity$$ParentAdapter$$com_google_googlex_pancetta_mobilehost_lib_studykit_activity_CoreActivity;
import com.google.googlex.pancetta.mobilehost.core.feedback.FeedbackHelper;
import com.google.googlex.pancetta.mobilehost.core.host.HostConfiguration;
import com.google.googlex.pancetta.mobilehost.core.normal.database.BleDevicesTable;
import com.google.googlex.pancetta.mobilehost.core.normal.database.HrmDevicesTable;
import com.google.googlex.pancetta.mobilehost.core.normal.database.SettingsTable;
import com.google.googlex.pancetta.mobilehost.core.normal.sensorupload.TosNotificationHelper;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class CoreActivity$$InjectAdapter extends Binding<CoreActivity>
        implements MembersInjector<CoreActivity> {

    /**
     * Set only by attach; injectMembers or getDependencies called before attach would throw
     * NullPointerException or add nulls.
     */
    private Binding<HostConfiguration> hostConfiguration;
    private Binding<BleDevicesTable> bleDevicesTable;
    private Binding<HrmDevicesTable> hrmDevicesTable;
    private Binding<SettingsTable> settingsTable;
    private Binding<FeedbackHelper> feedbackHelper;
    private Binding<GoogleAnalytics> analytics;
    private Binding<Tracker> tracker;
    private Binding<TosNotificationHelper> tosNotificationHelper;

    /**
     * Covers the fields declared on the AbstractPancettaActivity side, so one CoreActivity
     * injection fills both levels of the hierarchy.
     */
    private AbstractPancettaActivity$$ParentAdapter$$com_google_googlex_pancetta_mobilehost_lib_studykit_activity_CoreActivity nextInjectableAncestor;

    public CoreActivity$$InjectAdapter() {
        // A null provide key means this binding can only inject members into an existing instance
        // and never constructs a CoreActivity; false marks it as not a singleton, and
        // CoreActivity.class is recorded as what requires it.
        super(null, "members/com.google.googlex.pancetta.mobilehost.lib.studykit." +
                "activity.CoreActivity", false, CoreActivity.class);
        nextInjectableAncestor = new AbstractPancettaActivity$$ParentAdapter$$com_google_googlex_pancetta_mobilehost_lib_studykit_activity_CoreActivity();
    }

    @SuppressWarnings("unchecked")
    @Override
    public void attach(Linker linker) {
        // The ancestor resolves its bindings in the same linker pass, so a missing ancestor
        // dependency is reported together with this class's own.
        nextInjectableAncestor.attach(linker);
        // Each request names CoreActivity.class as the requirer, and the adapter's own class
        // loader is used to load the requested type by name.
        hostConfiguration = (Binding<HostConfiguration>) linker.requestBinding(
                "com.google.googlex.pancetta.mobilehost.core.host.HostConfiguration",
                CoreActivity.class, getClass().getClassLoader());
        bleDevicesTable = (Binding<BleDevicesTable>) linker.requestBinding(
                "com.google.googlex.pancetta.mobilehost.core.normal.database.BleDevicesTable",
                CoreActivity.class, getClass().getClassLoader());
        hrmDevicesTable = (Binding<HrmDevicesTable>) linker.requestBinding(
                "com.google.googlex.pancetta.mobilehost.core.normal.database.HrmDevicesTable",
                CoreActivity.class, getClass().getClassLoader());
        settingsTable = (Binding<SettingsTable>) linker.requestBinding(
                "com.google.googlex.pancetta.mobilehost.core.normal.database.SettingsTable",
                CoreActivity.class, getClass().getClassLoader());
        feedbackHelper = (Binding<FeedbackHelper>) linker.requestBinding(
                "com.google.googlex.pancetta.mobilehost.core.feedback.FeedbackHelper",
                CoreActivity.class, getClass().getClassLoader());
        analytics = (Binding<GoogleAnalytics>) linker.requestBinding(
                "com.google.android.gms.analytics.GoogleAnalytics",
                CoreActivity.class, getClass().getClassLoader());
        tracker = (Binding<Tracker>) linker.requestBinding(
                "com.google.android.gms.analytics.Tracker",
                CoreActivity.class, getClass().getClassLoader());
        tosNotificationHelper = (Binding<TosNotificationHelper>) linker.
            requestBinding("com.google.googlex.pancetta.mobilehost.core.normal." +
                "sensorupload.TosNotificationHelper",
                CoreActivity.class, getClass().getClassLoader());
    }

  @Override
    public void getDependencies(Set<Binding<?>> getBindings,
                                Set<Binding<?>> injectMembersBindings) {
        // Every binding goes into the members-injection set and none into getBindings, matching
        // the members-only role set in the constructor.
        injectMembersBindings.add(hostConfiguration);
        injectMembersBindings.add(bleDevicesTable);
        injectMembersBindings.add(hrmDevicesTable);
        injectMembersBindings.add(settingsTable);
        injectMembersBindings.add(feedbackHelper);
        injectMembersBindings.add(analytics);
        injectMembersBindings.add(tracker);
        injectMembersBindings.add(tosNotificationHelper);
        // The ancestor gets null for getBindings, so it can add only to injectMembersBindings
        // without a NullPointerException.
        nextInjectableAncestor.getDependencies(null, injectMembersBindings);
    }

    @Override
    public void injectMembers(CoreActivity object) {
        // Fields are assigned in declaration order from each binding's get(); they are
        // package-visible fields of CoreActivity, so this adapter must stay in the same package.
        object.hostConfiguration = hostConfiguration.get();
        object.bleDevicesTable = bleDevicesTable.get();
        object.hrmDevicesTable = hrmDevicesTable.get();
        object.settingsTable = settingsTable.get();
        object.feedbackHelper = feedbackHelper.get();
        object.analytics = analytics.get();
        object.tracker = tracker.get();
        object.tosNotificationHelper = tosNotificationHelper.get();
        // The ancestor's fields are filled last, after all eight CoreActivity fields are set.
        nextInjectableAncestor.injectMembers(object);
    }
}
