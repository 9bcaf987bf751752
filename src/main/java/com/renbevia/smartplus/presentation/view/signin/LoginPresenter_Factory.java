/*
 * Builds LoginPresenter objects in two stages. First the presenter is constructed from the login
 * and resend-code interactor providers. Then a members injector fills its remaining fields. Each
 * get() asks both providers and the injector again and returns a new presenter.
 */
package com.renbevia.smartplus.presentation.view.signin;

import com.renbevia.smartplus.domain.intractor.login.LoginInteractor;
import com.renbevia.smartplus.domain.intractor.login.ResendCodeInteractor;

import dagger.MembersInjector;
import dagger.internal.Factory;

import javax.inject.Provider;

public final class LoginPresenter_Factory implements Factory<LoginPresenter> {
  private final MembersInjector<LoginPresenter> loginPresenterMembersInjector;
  private final Provider<LoginInteractor> loginInteractorProvider;
  private final Provider<ResendCodeInteractor> resendCodeInteractorProvider;

  public LoginPresenter_Factory(
      MembersInjector<LoginPresenter> loginPresenterMembersInjector,
      Provider<LoginInteractor> loginInteractorProvider,
      Provider<ResendCodeInteractor> resendCodeInteractorProvider) {
    this.loginPresenterMembersInjector = loginPresenterMembersInjector;
    this.loginInteractorProvider = loginInteractorProvider;
    this.resendCodeInteractorProvider = resendCodeInteractorProvider;
  }

  @Override
  public LoginPresenter get() {
    // The providers are read in the constructor's parameter order: the login interactor first,
    // then the resend-code interactor.
    LoginPresenter instance = new LoginPresenter(
            loginInteractorProvider.get(), resendCodeInteractorProvider.get());
    // Field injection only runs after the constructor returns, so the constructor cannot use any
    // field this injector writes.
    loginPresenterMembersInjector.injectMembers(instance);
    return instance;
  }

  /**
   * Only wraps the constructor. The result is returned as Factory<LoginPresenter>, so callers do
   * not depend on the concrete class.
   */
  public static Factory<LoginPresenter> create(
      MembersInjector<LoginPresenter> loginPresenterMembersInjector,
      Provider<LoginInteractor> loginInteractorProvider,
      Provider<ResendCodeInteractor> resendCodeInteractorProvider) {
    return new LoginPresenter_Factory(
        loginPresenterMembersInjector,
        loginInteractorProvider,
        resendCodeInteractorProvider);
  }
}
