/*
 * Supplies VerifyForgotPasswordInteractor objects through one static factory instance; holding no
 * fields, the factory can be shared, while each get call yields a separate interactor.
 */
package com.renbevia.smartplus.domain.intractor.login;

import dagger.internal.Factory;

public final class VerifyForgotPasswordInteractor_Factory
    implements Factory<VerifyForgotPasswordInteractor> {
  private static final VerifyForgotPasswordInteractor_Factory INSTANCE =
      new VerifyForgotPasswordInteractor_Factory();

  @Override
  public VerifyForgotPasswordInteractor get() {
    return new VerifyForgotPasswordInteractor();
  }

  public static Factory<VerifyForgotPasswordInteractor> create() {
    return INSTANCE;
  }
}
