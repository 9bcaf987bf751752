/*
 * Sets the mMeshNavigator field of an AddDeviceMeshInteractor from a MeshNavigator provider.
 * AddDeviceMeshInteractor_Factory calls this right after construction.
 */
package com.renbevia.smartplus.domain.intractor.adddevice;

import com.renbevia.smartplus.meshbridge.MeshNavigator;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AddDeviceMeshInteractor_MembersInjector
    implements MembersInjector<AddDeviceMeshInteractor> {
  private final Provider<MeshNavigator> mMeshNavigatorProvider;

  public AddDeviceMeshInteractor_MembersInjector(Provider<MeshNavigator> mMeshNavigatorProvider) {
    this.mMeshNavigatorProvider = mMeshNavigatorProvider;
  }

  public static MembersInjector<AddDeviceMeshInteractor> create(
      Provider<MeshNavigator> mMeshNavigatorProvider) {
    return new AddDeviceMeshInteractor_MembersInjector(mMeshNavigatorProvider);
  }

  @Override
  public void injectMembers(AddDeviceMeshInteractor instance) {
    // A null target is rejected with a NullPointerException before the provider is touched.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The provider is queried on every injection, so whether interactors share one navigator
    // depends on that provider's scope.
    instance.mMeshNavigator = mMeshNavigatorProvider.get();
  }
}
