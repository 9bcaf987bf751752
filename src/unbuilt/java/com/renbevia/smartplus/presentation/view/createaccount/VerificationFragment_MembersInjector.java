/*
 * Fills two fields of a VerificationFragment, its presenter and its verification router, from the
 * providers stored at construction; create only wraps the constructor.
 */
package com.renbevia.smartplus.presentation.view.createaccount;

import com.renbevia.smartplus.domain.router.VerificationRouter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class VerificationFragment_MembersInjector
    implements MembersInjector<VerificationFragment> {
  private final Provider<VerificationPresenter> mPresenterProvider;

  private final Provider<VerificationRouter> verificationRouterProvider;

  public VerificationFragment_MembersInjector(
      Provider<VerificationPresenter> mPresenterProvider,
      Provider<VerificationRouter> verificationRouterProvider) {
    this.mPresenterProvider = mPresenterProvider;
    this.verificationRouterProvider = verificationRouterProvider;
  }

  public static MembersInjector<VerificationFragment> create(
      Provider<VerificationPresenter> mPresenterProvider,
      Provider<VerificationRouter> verificationRouterProvider) {
    return new VerificationFragment_MembersInjector(mPresenterProvider, verificationRouterProvider);
  }

  @Override
  public void injectMembers(VerificationFragment instance) {
    // The null check comes first so that a null fragment throws before either provider is asked.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The presenter is set before the router; if the router provider throws, the presenter field
    // is already assigned. Both fields are written directly, so they must stay visible from this
    // package.
    instance.mPresenter = mPresenterProvider.get();
    instance.verificationRouter = verificationRouterProvider.get();
  }
}
