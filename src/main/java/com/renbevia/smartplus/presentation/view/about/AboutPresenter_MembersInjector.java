/*
 * Sets the mesh navigator field of an already constructed AboutPresenter from a provider.
 * AboutPresenter_Factory relies on it by calling injectMembers straight after construction.
 */
package com.renbevia.smartplus.presentation.view.about;

import com.renbevia.smartplus.meshbridge.MeshNavigator;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AboutPresenter_MembersInjector implements MembersInjector<AboutPresenter> {
  private final Provider<MeshNavigator> mMeshNavigatorProvider;

  public AboutPresenter_MembersInjector(Provider<MeshNavigator> mMeshNavigatorProvider) {
    this.mMeshNavigatorProvider = mMeshNavigatorProvider;
  }

  public static MembersInjector<AboutPresenter> create(
      Provider<MeshNavigator> mMeshNavigatorProvider) {
    return new AboutPresenter_MembersInjector(mMeshNavigatorProvider);
  }

  @Override
  public void injectMembers(AboutPresenter instance) {
    // A null target is rejected with a NullPointerException before the provider is touched, so no
    // navigator is requested when there is nothing to receive it.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.mMeshNavigator = mMeshNavigatorProvider.get();
  }
}
