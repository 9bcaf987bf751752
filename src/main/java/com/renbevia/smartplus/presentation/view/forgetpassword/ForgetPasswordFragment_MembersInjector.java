/*
 * Fills the presenter field of a ForgetPasswordFragment; the constructor stores the presenter
 * provider, create wraps it, and injectMembers writes one provider value into the fragment per
 * call.
 */
package com.renbevia.smartplus.presentation.view.forgetpassword;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ForgetPasswordFragment_MembersInjector
    implements MembersInjector<ForgetPasswordFragment> {
  private final Provider<ForgetPasswordPresenter> mForgetPasswordPresenterProvider;

  public ForgetPasswordFragment_MembersInjector(
      Provider<ForgetPasswordPresenter> mForgetPasswordPresenterProvider) {
    this.mForgetPasswordPresenterProvider = mForgetPasswordPresenterProvider;
  }

  public static MembersInjector<ForgetPasswordFragment> create(
      Provider<ForgetPasswordPresenter> mForgetPasswordPresenterProvider) {
    return new ForgetPasswordFragment_MembersInjector(mForgetPasswordPresenterProvider);
  }

  @Override
  public void injectMembers(ForgetPasswordFragment instance) {
    // A null fragment throws here, before the provider is asked for anything.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Overwrites any presenter already held in the field.
    instance.mForgetPasswordPresenter = mForgetPasswordPresenterProvider.get();
  }
}
