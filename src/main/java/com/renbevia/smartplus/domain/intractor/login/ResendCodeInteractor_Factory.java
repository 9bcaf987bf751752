/*
 * Hands Dagger a single ResendCodeInteractor_Factory from create; its get calls the no-argument
 * constructor each time, so callers never share an interactor.
 */
package com.renbevia.smartplus.domain.intractor.login;

import dagger.internal.Factory;

public final class ResendCodeInteractor_Factory implements Factory<ResendCodeInteractor> {
  private static final ResendCodeInteractor_Factory INSTANCE = new ResendCodeInteractor_Factory();

  @Override
  public ResendCodeInteractor get() {
    return new ResendCodeInteractor();
  }

  public static Factory<ResendCodeInteractor> create() {
    return INSTANCE;
  }
}
