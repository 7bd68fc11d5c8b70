/*
 * Builds WeightCacher for the Dagger 1 graph from two bindings looked up by key: the sensor RPC
 * client and the cached samples table. Both are plain provision dependencies, and get dereferences
 * both fields, so the linker must have called attach first.
 */
package com.google.googlex.pancetta.mobilehost.core.normal.sensorupload;

import com.google.googlex.pancetta.mobilehost.core.normal.database.CachedSensorSamplesTable;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * ProvisioningBinding for {@link WeightCacher}.
 */
public final class WeightCacher$$InjectAdapter extends Binding<WeightCacher> implements Provider<WeightCacher> {
  private Binding<SensorRpcClient> sensorRpcClient;
  private Binding<CachedSensorSamplesTable> cachedSensorSamplesTable;
  
  public WeightCacher$$InjectAdapter() {
    // The false flag leaves this binding unscoped, so each get call constructs a separate
    // WeightCacher instead of reusing one.
    super("com.google.googlex.pancetta.mobilehost.core.normal.sensorupload.WeightCacher", "members/com.google.googlex.pancetta.mobilehost.core.normal.sensorupload.WeightCacher", false, WeightCacher.class);
  }
  
  @Override public void attach(Linker linker) {
    sensorRpcClient = (Binding<SensorRpcClient>) linker.requestBinding("com.google.googlex.pancetta.mobilehost.core.normal.sensorupload.SensorRpcClient", WeightCacher.class, getClass().getClassLoader());
    cachedSensorSamplesTable = (Binding<CachedSensorSamplesTable>) linker.requestBinding("com.google.googlex.pancetta.mobilehost.core.normal.database.CachedSensorSamplesTable", WeightCacher.class, getClass().getClassLoader());
  }
  
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(sensorRpcClient);
    getBindings.add(cachedSensorSamplesTable);
  }
  
  @Override public WeightCacher get() {
    // Arguments follow the constructor's parameter order. Each dependency's get runs once per
    // construction, so whether the client and table are shared depends on their own bindings'
    // scoping.
    WeightCacher result = new WeightCacher(sensorRpcClient.get(), cachedSensorSamplesTable.get());
    return result;
  }
}
