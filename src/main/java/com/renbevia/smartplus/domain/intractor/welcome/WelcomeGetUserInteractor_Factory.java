/*
 * Provides WelcomeGetUserInteractor objects to the dependency graph. create always returns the one
 * static factory, and each get call constructs a separate new interactor.
 */
package com.renbevia.smartplus.domain.intractor.welcome;

import dagger.internal.Factory;

public final class WelcomeGetUserInteractor_Factory implements Factory<WelcomeGetUserInteractor> {
  private static final WelcomeGetUserInteractor_Factory INSTANCE = new WelcomeGetUserInteractor_Factory();

  @Override
  public WelcomeGetUserInteractor get() {
    return new WelcomeGetUserInteractor();
  }

  public static Factory<WelcomeGetUserInteractor> create() {
    return INSTANCE;
  }
}
