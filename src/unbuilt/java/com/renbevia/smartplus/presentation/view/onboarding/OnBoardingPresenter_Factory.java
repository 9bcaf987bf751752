package com.renbevia.smartplus.presentation.view.onboarding;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

public final class OnBoardingPresenter_Factory implements Factory<OnBoardingPresenter> {
  private final MembersInjector<OnBoardingPresenter> onBoardingPresenterMembersInjector;

  public OnBoardingPresenter_Factory(
      MembersInjector<OnBoardingPresenter> onBoardingPresenterMembersInjector) {
    this.onBoardingPresenterMembersInjector = onBoardingPresenterMembersInjector;
  }

  @Override
  public OnBoardingPresenter get() {
    return MembersInjectors.injectMembers(
        onBoardingPresenterMembersInjector, new OnBoardingPresenter());
  }

  public static Factory<OnBoardingPresenter> create(
      MembersInjector<OnBoardingPresenter> onBoardingPresenterMembersInjector) {
    return new OnBoardingPresenter_Factory(onBoardingPresenterMembersInjector);
  }
}
