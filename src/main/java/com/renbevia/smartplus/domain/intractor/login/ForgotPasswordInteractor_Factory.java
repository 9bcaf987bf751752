/*
 * Dependency-free Dagger factory for ForgotPasswordInteractor: create always returns the same
 * shared factory, and get returns a fresh interactor on every call.
 */
package com.renbevia.smartplus.domain.intractor.login;

import dagger.internal.Factory;

public final class ForgotPasswordInteractor_Factory implements Factory<ForgotPasswordInteractor> {
  private static final ForgotPasswordInteractor_Factory INSTANCE =
      new ForgotPasswordInteractor_Factory();

  @Override
  public ForgotPasswordInteractor get() {
    return new ForgotPasswordInteractor();
  }

  public static Factory<ForgotPasswordInteractor> create() {
    return INSTANCE;
  }
}
