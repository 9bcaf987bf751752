/*
 * Injects the mMeshNavigator field of a PresetMeshInteractor from a MeshNavigator Provider, the
 * step PresetMeshInteractor_Factory performs on every new instance.
 */
package com.renbevia.smartplus.domain.intractor.preset;

import com.renbevia.smartplus.meshbridge.MeshNavigator;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PresetMeshInteractor_MembersInjector
    implements MembersInjector<PresetMeshInteractor> {
  private final Provider<MeshNavigator> mMeshNavigatorProvider;

  public PresetMeshInteractor_MembersInjector(Provider<MeshNavigator> mMeshNavigatorProvider) {
    this.mMeshNavigatorProvider = mMeshNavigatorProvider;
  }

  public static MembersInjector<PresetMeshInteractor> create(
      Provider<MeshNavigator> mMeshNavigatorProvider) {
    return new PresetMeshInteractor_MembersInjector(mMeshNavigatorProvider);
  }

  @Override
  public void injectMembers(PresetMeshInteractor instance) {
    if (instance == null) {
      // Guards against a null target so the error explains the injection failure.
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The provider is queried on every injection; whether instances share one MeshNavigator is
    // decided by its binding.
    instance.mMeshNavigator = mMeshNavigatorProvider.get();
  }
}
