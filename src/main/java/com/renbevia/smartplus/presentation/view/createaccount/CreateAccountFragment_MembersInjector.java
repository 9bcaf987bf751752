/*
 * Fills the presenter field of a CreateAccountFragment from a stored provider; create only wraps
 * the constructor, and each injectMembers call asks the provider once for a presenter and writes
 * it into the fragment.
 */
package com.renbevia.smartplus.presentation.view.createaccount;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CreateAccountFragment_MembersInjector
    implements MembersInjector<CreateAccountFragment> {
  private final Provider<CreateAccountPresenter> createAccountPresenterProvider;

  public CreateAccountFragment_MembersInjector(
      Provider<CreateAccountPresenter> createAccountPresenterProvider) {
    this.createAccountPresenterProvider = createAccountPresenterProvider;
  }

  public static MembersInjector<CreateAccountFragment> create(
      Provider<CreateAccountPresenter> createAccountPresenterProvider) {
    return new CreateAccountFragment_MembersInjector(createAccountPresenterProvider);
  }

  @Override
  public void injectMembers(CreateAccountFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The field is assigned directly, so it must stay non-private and visible from this package,
    // and any presenter already there is overwritten.
    instance.createAccountPresenter = createAccountPresenterProvider.get();
  }
}
