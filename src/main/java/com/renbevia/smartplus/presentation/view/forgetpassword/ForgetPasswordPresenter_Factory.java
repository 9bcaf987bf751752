/*
 * Builds ForgetPasswordPresenter objects from the forgot-password and verify-forgot-password
 * interactor providers, passing one value from each to the presenter's constructor on every get
 * call.
 */
package com.renbevia.smartplus.presentation.view.forgetpassword;

import com.renbevia.smartplus.domain.intractor.login.ForgotPasswordInteractor;
import com.renbevia.smartplus.domain.intractor.login.VerifyForgotPasswordInteractor;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ForgetPasswordPresenter_Factory implements Factory<ForgetPasswordPresenter> {
  private final Provider<ForgotPasswordInteractor> forgotPasswordInteractorProvider;

  private final Provider<VerifyForgotPasswordInteractor> verifyForgotPasswordInteractorProvider;

  public ForgetPasswordPresenter_Factory(
      Provider<ForgotPasswordInteractor> forgotPasswordInteractorProvider,
      Provider<VerifyForgotPasswordInteractor> verifyForgotPasswordInteractorProvider) {
    this.forgotPasswordInteractorProvider = forgotPasswordInteractorProvider;
    this.verifyForgotPasswordInteractorProvider = verifyForgotPasswordInteractorProvider;
  }

  @Override
  public ForgetPasswordPresenter get() {
    // Arguments go in the constructor's order, forgot then verify; both providers are asked on
    // every call, so nothing is cached at this level.
    return new ForgetPasswordPresenter(
        forgotPasswordInteractorProvider.get(), verifyForgotPasswordInteractorProvider.get());
  }

  /**
   * Static shortcut that only forwards both providers to the constructor, in the same order.
   */
  public static Factory<ForgetPasswordPresenter> create(
      Provider<ForgotPasswordInteractor> forgotPasswordInteractorProvider,
      Provider<VerifyForgotPasswordInteractor> verifyForgotPasswordInteractorProvider) {
    return new ForgetPasswordPresenter_Factory(
        forgotPasswordInteractorProvider, verifyForgotPasswordInteractorProvider);
  }
}
