/*
 * Provider for BleWrapper that obtains a Context from its provider on every get and passes it to
 * BluetoothModule.providesBleWrapper.
 */
package com.renbevia.smartplus.di.modules;

import android.content.Context;
import com.renbevia.smartplus.ble.BleWrapper;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class BluetoothModule_ProvidesBleWrapperFactory implements Factory<BleWrapper> {
  private final BluetoothModule module;

  private final Provider<Context> contextProvider;

  public BluetoothModule_ProvidesBleWrapperFactory(
      BluetoothModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public BleWrapper get() {
    // Stores no BleWrapper, so each call returns the module's result anew. If the module returns
    // null, NullPointerException is thrown with the message below.
    return Preconditions.checkNotNull(
        module.providesBleWrapper(contextProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<BleWrapper> create(BluetoothModule module, Provider<Context> contextProvider) {
    return new BluetoothModule_ProvidesBleWrapperFactory(module, contextProvider);
  }
}
