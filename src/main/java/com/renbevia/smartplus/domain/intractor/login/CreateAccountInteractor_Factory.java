/*
 * Provides CreateAccountInteractor through Dagger using a single stateless factory object; each
 * get constructs a new interactor with no dependencies injected.
 */
package com.renbevia.smartplus.domain.intractor.login;

import dagger.internal.Factory;

public final class CreateAccountInteractor_Factory implements Factory<CreateAccountInteractor> {
  private static final CreateAccountInteractor_Factory INSTANCE =
      new CreateAccountInteractor_Factory();

  @Override
  public CreateAccountInteractor get() {
    return new CreateAccountInteractor();
  }

  public static Factory<CreateAccountInteractor> create() {
    return INSTANCE;
  }
}
