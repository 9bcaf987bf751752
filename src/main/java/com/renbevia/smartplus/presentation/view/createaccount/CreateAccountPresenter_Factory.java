/*
 * Builds CreateAccountPresenter objects by passing the interactor from its provider to the
 * presenter's constructor; create only wraps the constructor.
 */
package com.renbevia.smartplus.presentation.view.createaccount;

import com.renbevia.smartplus.domain.intractor.login.CreateAccountInteractor;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CreateAccountPresenter_Factory implements Factory<CreateAccountPresenter> {
  private final Provider<CreateAccountInteractor> createAccountInteractorProvider;

  public CreateAccountPresenter_Factory(
      Provider<CreateAccountInteractor> createAccountInteractorProvider) {
    this.createAccountInteractorProvider = createAccountInteractorProvider;
  }

  @Override
  public CreateAccountPresenter get() {
    // Each get call asks the interactor provider anew, so whether presenters share an interactor
    // depends on how that provider is bound.
    return new CreateAccountPresenter(createAccountInteractorProvider.get());
  }

  public static Factory<CreateAccountPresenter> create(
      Provider<CreateAccountInteractor> createAccountInteractorProvider) {
    return new CreateAccountPresenter_Factory(createAccountInteractorProvider);
  }
}
