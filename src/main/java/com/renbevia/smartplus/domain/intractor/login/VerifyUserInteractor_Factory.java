/*
 * Static-singleton Dagger factory for VerifyUserInteractor that needs no dependencies and
 * constructs a new interactor every time get is called.
 */
package com.renbevia.smartplus.domain.intractor.login;

import dagger.internal.Factory;

public final class VerifyUserInteractor_Factory implements Factory<VerifyUserInteractor> {
  private static final VerifyUserInteractor_Factory INSTANCE = new VerifyUserInteractor_Factory();

  @Override
  public VerifyUserInteractor get() {
    return new VerifyUserInteractor();
  }

  public static Factory<VerifyUserInteractor> create() {
    return INSTANCE;
  }
}
