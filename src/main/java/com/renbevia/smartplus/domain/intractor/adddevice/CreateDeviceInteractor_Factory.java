/*
 * Returns a new CreateDeviceInteractor on every get. create always hands back one shared,
 * stateless factory instance.
 */
package com.renbevia.smartplus.domain.intractor.adddevice;

import dagger.internal.Factory;

public final class CreateDeviceInteractor_Factory implements Factory<CreateDeviceInteractor> {
  private static final CreateDeviceInteractor_Factory INSTANCE =
      new CreateDeviceInteractor_Factory();

  @Override
  public CreateDeviceInteractor get() {
    return new CreateDeviceInteractor();
  }

  public static Factory<CreateDeviceInteractor> create() {
    return INSTANCE;
  }
}
