/*
 * Builds OnBoardingPresenter objects for Dagger. Each get() call makes a new presenter with the
 * no-argument constructor, then hands it to the stored members injector to fill its fields.
 * Because of this order, the presenter's constructor runs before any injected field is set.
 */
package com.renbevia.smartplus.presentation.view.onboarding;

import dagger.MembersInjector;
import dagger.internal.Factory;

public final class OnBoardingPresenter_Factory implements Factory<OnBoardingPresenter> {
  private final MembersInjector<OnBoardingPresenter> onBoardingPresenterMembersInjector;

  public OnBoardingPresenter_Factory(
      MembersInjector<OnBoardingPresenter> onBoardingPresenterMembersInjector) {
    this.onBoardingPresenterMembersInjector = onBoardingPresenterMembersInjector;
  }

  @Override
  public OnBoardingPresenter get() {
    OnBoardingPresenter instance = new OnBoardingPresenter();
    // The injector runs on the freshly built presenter, never on one from an earlier get() call.
    onBoardingPresenterMembersInjector.injectMembers(instance);
    return instance;
  }

  public static Factory<OnBoardingPresenter> create(
      MembersInjector<OnBoardingPresenter> onBoardingPresenterMembersInjector) {
    return new OnBoardingPresenter_Factory(onBoardingPresenterMembersInjector);
  }
}
