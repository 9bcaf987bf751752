/*
 * Sets the mesh navigator field on an existing PresetPresenter from a provider held since
 * construction. It matches the members-injector argument that PresetPresenter_Factory runs after
 * calling the presenter's constructor.
 */
package com.renbevia.smartplus.presentation.view.preset;

import com.renbevia.smartplus.meshbridge.MeshNavigator;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PresetPresenter_MembersInjector implements MembersInjector<PresetPresenter> {
  private final Provider<MeshNavigator> mMeshNavigatorProvider;

  public PresetPresenter_MembersInjector(Provider<MeshNavigator> mMeshNavigatorProvider) {
    this.mMeshNavigatorProvider = mMeshNavigatorProvider;
  }

  public static MembersInjector<PresetPresenter> create(Provider<MeshNavigator> mMeshNavigatorProvider) {
    return new PresetPresenter_MembersInjector(mMeshNavigatorProvider);
  }

  @Override
  public void injectMembers(PresetPresenter instance) {
    // Null is rejected before the provider is asked, so no navigator is obtained for a failed
    // call.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.mMeshNavigator = mMeshNavigatorProvider.get();
  }
}
