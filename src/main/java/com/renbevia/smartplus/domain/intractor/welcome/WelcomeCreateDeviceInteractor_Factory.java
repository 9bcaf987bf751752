/*
 * Supplies WelcomeCreateDeviceInteractor objects to the dependency graph. One static factory
 * instance is returned by create, and each get call builds a separate interactor with its
 * no-argument constructor.
 */
package com.renbevia.smartplus.domain.intractor.welcome;

import dagger.internal.Factory;

public final class WelcomeCreateDeviceInteractor_Factory implements Factory<WelcomeCreateDeviceInteractor> {
  private static final WelcomeCreateDeviceInteractor_Factory INSTANCE = new WelcomeCreateDeviceInteractor_Factory();

  @Override
  public WelcomeCreateDeviceInteractor get() {
    return new WelcomeCreateDeviceInteractor();
  }

  public static Factory<WelcomeCreateDeviceInteractor> create() {
    return INSTANCE;
  }
}
