package com.google.googlex.pancetta.mobilehost.core.normal.sensorupload;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.NotificationManagerCompat;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * Binds the constructor arguments with the corresponding object instances.
 */
public final class TosNotificationHelper$$InjectAdapter extends Binding<TosNotificationHelper> implements Provider<TosNotificationHelper> {
  private Binding<Class<? extends Activity>> mainActivityClazz;
  private Binding<NotificationManagerCompat> notificationManager;
  private Binding<Context> context;

  /**
   * Not a singleton: every get creates a new helper.
   */
  public TosNotificationHelper$$InjectAdapter() {
    super("com.google.googlex.pancetta.mobilehost.core.normal.sensorupload.TosNotificationHelper", "members/com.google.googlex.pancetta.mobilehost.core.normal.sensorupload.TosNotificationHelper", NOT_SINGLETON, TosNotificationHelper.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // The qualifier annotation is part of the key, so only the ForMainActivity Class binding
    // matches. The context key likewise requires the ApplicationContext qualifier.
    mainActivityClazz = (Binding<Class<? extends Activity>>) linker.requestBinding("@com.google.googlex.pancetta.mobilehost.core.app.Qualifiers$ForMainActivity()/java.lang.Class<? extends android.app.Activity>", TosNotificationHelper.class, getClass().getClassLoader());
    notificationManager = (Binding<NotificationManagerCompat>) linker.requestBinding("android.support.v4.app.NotificationManagerCompat", TosNotificationHelper.class, getClass().getClassLoader());
    context = (Binding<Context>) linker.requestBinding("@com.google.android.libraries.bluetoothle.annotations.ApplicationContext()/android.content.Context", TosNotificationHelper.class, getClass().getClassLoader());
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(mainActivityClazz);
    getBindings.add(notificationManager);
    getBindings.add(context);
  }

  /**
   * Returns the fully-injected instance.
   *
   * @return A fully injected instance of TosNotificationHelper.
   */
  @Override
  public TosNotificationHelper get() {
    TosNotificationHelper result = new TosNotificationHelper(mainActivityClazz.get(), notificationManager.get(), context.get());
    return result;
  }

}
