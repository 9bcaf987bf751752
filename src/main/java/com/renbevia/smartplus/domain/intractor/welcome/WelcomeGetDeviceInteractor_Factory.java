/*
 * Provides WelcomeGetDeviceInteractor objects to the dependency graph. The shared factory from
 * create holds no state, so every get call simply constructs a new interactor.
 */
package com.renbevia.smartplus.domain.intractor.welcome;

import dagger.internal.Factory;

public final class WelcomeGetDeviceInteractor_Factory implements Factory<WelcomeGetDeviceInteractor> {
  private static final WelcomeGetDeviceInteractor_Factory INSTANCE = new WelcomeGetDeviceInteractor_Factory();

  @Override
  public WelcomeGetDeviceInteractor get() {
    return new WelcomeGetDeviceInteractor();
  }

  public static Factory<WelcomeGetDeviceInteractor> create() {
    return INSTANCE;
  }
}
