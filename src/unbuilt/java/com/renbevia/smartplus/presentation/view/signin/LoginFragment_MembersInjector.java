/*
 * Sets the presenter and router fields of an existing LoginFragment from two providers held since
 * construction. Each injectMembers call rejects a null fragment, then asks the presenter provider
 * before the router provider.
 */
package com.renbevia.smartplus.presentation.view.signin;

import com.renbevia.smartplus.domain.router.LoginRouter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LoginFragment_MembersInjector implements MembersInjector<LoginFragment> {
  private final Provider<LoginPresenter> mLoginPresenterProvider;

  private final Provider<LoginRouter> loginRouterProvider;

  public LoginFragment_MembersInjector(Provider<LoginPresenter> mLoginPresenterProvider,
      Provider<LoginRouter> loginRouterProvider) {
    this.mLoginPresenterProvider = mLoginPresenterProvider;
    this.loginRouterProvider = loginRouterProvider;
  }

  public static MembersInjector<LoginFragment> create(
      Provider<LoginPresenter> mLoginPresenterProvider,
      Provider<LoginRouter> loginRouterProvider) {
    // The arguments are passed in constructor order: presenter provider first, router provider
    // second.
    return new LoginFragment_MembersInjector(mLoginPresenterProvider, loginRouterProvider);
  }

  @Override
  public void injectMembers(LoginFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The presenter arrives ready-made from its provider; this injector does not build or
    // configure it.
    instance.mLoginPresenter = mLoginPresenterProvider.get();
    // If the presenter provider throws, this line is never reached and loginRouter stays
    // unwritten.
    instance.loginRouter = loginRouterProvider.get();
  }
}
