/*
 * Supplies WelcomePutNetworkFileInteractor objects to the dependency graph. One shared, stateless
 * factory is returned by create, and each get call constructs a new interactor without field
 * injection.
 */
package com.renbevia.smartplus.domain.intractor.welcome;

import dagger.internal.Factory;

public final class WelcomePutNetworkFileInteractor_Factory implements Factory<WelcomePutNetworkFileInteractor> {
  private static final WelcomePutNetworkFileInteractor_Factory INSTANCE = new WelcomePutNetworkFileInteractor_Factory();

  @Override
  public WelcomePutNetworkFileInteractor get() {
    return new WelcomePutNetworkFileInteractor();
  }

  public static Factory<WelcomePutNetworkFileInteractor> create() {
    return INSTANCE;
  }
}
