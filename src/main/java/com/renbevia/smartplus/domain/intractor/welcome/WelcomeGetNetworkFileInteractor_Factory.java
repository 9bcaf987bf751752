/*
 * Supplies WelcomeGetNetworkFileInteractor objects to the dependency graph. create returns one
 * static factory instance, and each get call builds a fresh interactor with its no-argument
 * constructor.
 */
package com.renbevia.smartplus.domain.intractor.welcome;

import dagger.internal.Factory;

public final class WelcomeGetNetworkFileInteractor_Factory implements Factory<WelcomeGetNetworkFileInteractor> {
  private static final WelcomeGetNetworkFileInteractor_Factory INSTANCE = new WelcomeGetNetworkFileInteractor_Factory();

  @Override
  public WelcomeGetNetworkFileInteractor get() {
    return new WelcomeGetNetworkFileInteractor();
  }

  public static Factory<WelcomeGetNetworkFileInteractor> create() {
    return INSTANCE;
  }
}
