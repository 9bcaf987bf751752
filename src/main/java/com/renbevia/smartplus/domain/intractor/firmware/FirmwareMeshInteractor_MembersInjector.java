/*
 * Fills the mMeshNavigator field of an existing FirmwareMeshInteractor from a Provider, so the
 * object can be built elsewhere and wired afterwards.
 */
package com.renbevia.smartplus.domain.intractor.firmware;

import com.renbevia.smartplus.meshbridge.MeshNavigator;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class FirmwareMeshInteractor_MembersInjector
    implements MembersInjector<FirmwareMeshInteractor> {
  private final Provider<MeshNavigator> mMeshNavigatorProvider;

  public FirmwareMeshInteractor_MembersInjector(
      Provider<MeshNavigator> mMeshNavigatorProvider) {
    this.mMeshNavigatorProvider = mMeshNavigatorProvider;
  }

  public static MembersInjector<FirmwareMeshInteractor> create(
      Provider<MeshNavigator> mMeshNavigatorProvider) {
    return new FirmwareMeshInteractor_MembersInjector(mMeshNavigatorProvider);
  }

  @Override
  public void injectMembers(FirmwareMeshInteractor instance) {
    if (instance == null) {
      // Rejecting null here gives a clearer message than the field write below would.
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The provider is asked once per injection, so whether a MeshNavigator is reused depends on
    // how that provider is bound.
    instance.mMeshNavigator = mMeshNavigatorProvider.get();
  }
}
