/*
 * Fills the mesh navigator field of an already constructed RoomMeshInteractor from a provider.
 * RoomMeshInteractor_Factory calls injectMembers right after it constructs each instance.
 */
package com.renbevia.smartplus.domain.intractor.room;

import com.renbevia.smartplus.meshbridge.MeshNavigator;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class RoomMeshInteractor_MembersInjector implements MembersInjector<RoomMeshInteractor> {
  private final Provider<MeshNavigator> mMeshNavigatorProvider;

  public RoomMeshInteractor_MembersInjector(
      Provider<MeshNavigator> mMeshNavigatorProvider) {
    this.mMeshNavigatorProvider = mMeshNavigatorProvider;
  }

  public static MembersInjector<RoomMeshInteractor> create(
      Provider<MeshNavigator> mMeshNavigatorProvider) {
    return new RoomMeshInteractor_MembersInjector(mMeshNavigatorProvider);
  }

  @Override
  public void injectMembers(RoomMeshInteractor instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The provider is asked anew on each call, so whether separate interactors share one navigator
    // depends on how that provider is scoped.
    instance.mMeshNavigator = mMeshNavigatorProvider.get();
  }
}
