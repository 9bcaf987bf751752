/*
 * Builds VerificationPresenter objects from the login, verify-user and resend-code interactor
 * providers. The providers are stored at construction, and each get call pulls one value from
 * every provider and passes all three to the presenter's constructor.
 */
package com.renbevia.smartplus.presentation.view.createaccount;

import com.renbevia.smartplus.domain.intractor.login.LoginInteractor;
import com.renbevia.smartplus.domain.intractor.login.ResendCodeInteractor;
import com.renbevia.smartplus.domain.intractor.login.VerifyUserInteractor;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class VerificationPresenter_Factory implements Factory<VerificationPresenter> {
  private final Provider<LoginInteractor> loginInteractorProvider;

  private final Provider<VerifyUserInteractor> verifyUserInteractorProvider;

  private final Provider<ResendCodeInteractor> resendCodeInteractorProvider;

  public VerificationPresenter_Factory(
      Provider<LoginInteractor> loginInteractorProvider,
      Provider<VerifyUserInteractor> verifyUserInteractorProvider,
      Provider<ResendCodeInteractor> resendCodeInteractorProvider) {
    this.loginInteractorProvider = loginInteractorProvider;
    this.verifyUserInteractorProvider = verifyUserInteractorProvider;
    this.resendCodeInteractorProvider = resendCodeInteractorProvider;
  }

  @Override
  public VerificationPresenter get() {
    // Arguments are positional and follow the constructor's order of login, verify, resend; the
    // three interactor types differ, so a swapped order fails to compile rather than mixing them
    // up at run time.
    return new VerificationPresenter(
        loginInteractorProvider.get(),
        verifyUserInteractorProvider.get(),
        resendCodeInteractorProvider.get());
  }

  public static Factory<VerificationPresenter> create(
      Provider<LoginInteractor> loginInteractorProvider,
      Provider<VerifyUserInteractor> verifyUserInteractorProvider,
      Provider<ResendCodeInteractor> resendCodeInteractorProvider) {
    // Create forwards the three providers unchanged and in the constructor's order.
    return new VerificationPresenter_Factory(
        loginInteractorProvider, verifyUserInteractorProvider, resendCodeInteractorProvider);
  }
}
