/*
 * Dagger factory for HomeUpdateDeviceWithIDInteractor; with nothing to inject it holds no state,
 * so create hands out one shared INSTANCE while get still builds a new interactor per call.
 */
package com.renbevia.smartplus.domain.intractor.home;

import dagger.internal.Factory;

public final class HomeUpdateDeviceWithIDInteractor_Factory
    implements Factory<HomeUpdateDeviceWithIDInteractor> {
  private static final HomeUpdateDeviceWithIDInteractor_Factory INSTANCE =
      new HomeUpdateDeviceWithIDInteractor_Factory();

  @Override
  public HomeUpdateDeviceWithIDInteractor get() {
    return new HomeUpdateDeviceWithIDInteractor();
  }

  public static Factory<HomeUpdateDeviceWithIDInteractor> create() {
    return INSTANCE;
  }
}
