/*
 * Supplies WelcomeDeleteDeviceInteractor objects to the dependency graph. create always returns
 * the single stateless factory, and each get call constructs a new interactor with no field
 * injection.
 */
package com.renbevia.smartplus.domain.intractor.welcome;

import dagger.internal.Factory;

public final class WelcomeDeleteDeviceInteractor_Factory implements Factory<WelcomeDeleteDeviceInteractor> {
  private static final WelcomeDeleteDeviceInteractor_Factory INSTANCE = new WelcomeDeleteDeviceInteractor_Factory();

  @Override
  public WelcomeDeleteDeviceInteractor get() {
    return new WelcomeDeleteDeviceInteractor();
  }

  public static Factory<WelcomeDeleteDeviceInteractor> create() {
    return INSTANCE;
  }
}
