/*
 * Dagger binding that constructs an RpcRetryer. attach asks the linker for the ThreadWrapper
 * binding, getDependencies reports it, and get builds a new RpcRetryer from it on each call, so
 * attach must run before get.
 */
package com.google.googlex.pancetta.mobilehost.core.rpc;

import com.google.android.libraries.bluetoothle.java.lang.ThreadWrapper;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@link Binding} that refers to RpcRetryer's constructor.
 */
public final class RpcRetryer$$InjectAdapter extends Binding<RpcRetryer> implements Provider<RpcRetryer> {
  private Binding<ThreadWrapper> threadWrapper;

  public RpcRetryer$$InjectAdapter() {
    // Registers the provide key and members key for RpcRetryer; false marks the binding as not a
    // singleton.
    super("com.google.googlex.pancetta.mobilehost.core.rpc.RpcRetryer", "members/com.google.googlex.pancetta.mobilehost.core.rpc.RpcRetryer", false, RpcRetryer.class);
  }

  /**
   * {@inheritDoc}
   */
  @Override public void attach(Linker linker) {
    String name = "com.google.android.libraries.bluetoothle.java.lang.ThreadWrapper";
    threadWrapper = (Binding<ThreadWrapper>) linker.requestBinding(name, RpcRetryer.class, getClass().getClassLoader());
  }

  /**
   * {@inheritDoc}
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Only the constructor dependency is reported; no member-injection bindings are added.
    getBindings.add(threadWrapper);
  }

  @Override public RpcRetryer get() {
    RpcRetryer result = new RpcRetryer(
        threadWrapper.get());
    return result;
  }
}
