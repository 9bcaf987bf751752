/*
 * Returns a new AddDeviceUpdateDeviceIDInteractor on each get, with no dependencies. create always
 * hands back the same shared factory, because the factory holds no state.
 */
package com.renbevia.smartplus.domain.intractor.adddevice;

import dagger.internal.Factory;

public final class AddDeviceUpdateDeviceIDInteractor_Factory
    implements Factory<AddDeviceUpdateDeviceIDInteractor> {
  private static final AddDeviceUpdateDeviceIDInteractor_Factory INSTANCE =
      new AddDeviceUpdateDeviceIDInteractor_Factory();

  @Override
  public AddDeviceUpdateDeviceIDInteractor get() {
    return new AddDeviceUpdateDeviceIDInteractor();
  }

  public static Factory<AddDeviceUpdateDeviceIDInteractor> create() {
    return INSTANCE;
  }
}
