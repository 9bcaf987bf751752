/*
 * Shared, stateless Dagger factory that returns a newly constructed LoginInteractor on each get
 * call, with no fields injected.
 */
package com.renbevia.smartplus.domain.intractor.login;

import dagger.internal.Factory;

public final class LoginInteractor_Factory implements Factory<LoginInteractor> {
  private static final LoginInteractor_Factory INSTANCE = new LoginInteractor_Factory();

  @Override
  public LoginInteractor get() {
    return new LoginInteractor();
  }

  public static Factory<LoginInteractor> create() {
    return INSTANCE;
  }
}
