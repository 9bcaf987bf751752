/*
 * Sets the one injectable field of an existing OnBoardingPresenter, the mesh navigator, from a
 * provider held since construction. It fits the members-injector argument that
 * OnBoardingPresenter_Factory runs after calling the presenter's constructor.
 */
package com.renbevia.smartplus.presentation.view.onboarding;

import com.renbevia.smartplus.meshbridge.MeshNavigator;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class OnBoardingPresenter_MembersInjector implements MembersInjector<OnBoardingPresenter> {
  private final Provider<MeshNavigator> mMeshNavigatorProvider;

  public OnBoardingPresenter_MembersInjector(Provider<MeshNavigator> mMeshNavigatorProvider) {
    this.mMeshNavigatorProvider = mMeshNavigatorProvider;
  }

  public static MembersInjector<OnBoardingPresenter> create(Provider<MeshNavigator> mMeshNavigatorProvider) {
    return new OnBoardingPresenter_MembersInjector(mMeshNavigatorProvider);
  }

  @Override
  public void injectMembers(OnBoardingPresenter instance) {
    // A null target fails here, before the provider is asked, so no navigator is obtained for it.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.mMeshNavigator = mMeshNavigatorProvider.get();
  }
}
