/*
 * Dagger binding that builds NotificationHelper through its injectable constructor. The linker
 * calls attach first to resolve the two dependency bindings by key, and getDependencies then
 * reports them for graph validation. get pulls one value from each binding and constructs a new
 * helper on every call.
 */
package com.google.googlex.pancetta.mobilehost.core.blelivesensor;

import android.app.Activity;

import com.google.googlex.pancetta.mobilehost.core.model.BluetoothGattErrorStates;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class NotificationHelper$$InjectAdapter extends Binding<NotificationHelper>
    implements Provider<NotificationHelper> {
  private Binding<Class<? extends Activity>> mainActivityClazz;
  private Binding<BluetoothGattErrorStates> bluetoothGattErrorStates;

  public NotificationHelper$$InjectAdapter() {
    super("com.google.googlex.pancetta.mobilehost.core.blelivesensor.NotificationHelper", "members/com.google.googlex.pancetta.mobilehost.core.blelivesensor.NotificationHelper", false, NotificationHelper.class);

  }

  @Override
  public void attach(Linker linker) {
    // The key includes the ForMainActivity qualifier, so only an Activity class bound under that
    // qualifier satisfies this dependency.
    mainActivityClazz = (Binding<Class<? extends Activity>>) linker.requestBinding("@com.google.googlex.pancetta.mobilehost.core.app.Qualifiers$ForMainActivity()/java.lang.Class<? extends android.app.Activity>", NotificationHelper.class, getClass().getClassLoader());
    bluetoothGattErrorStates = (Binding<BluetoothGattErrorStates>) linker.requestBinding("com.google.googlex.pancetta.mobilehost.core.model.BluetoothGattErrorStates", NotificationHelper.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(mainActivityClazz);
    getBindings.add(bluetoothGattErrorStates);
  }

  @Override
  public NotificationHelper get() {
    // Arguments follow the constructor's parameter order, and each call yields a new instance
    // rather than a shared one.
    NotificationHelper result = new NotificationHelper(mainActivityClazz.get(), bluetoothGattErrorStates.get());
    return result;
  }

}
