/*
 * Sets the mMeshNavigator field of a CreateRoomMeshInteractor from a MeshNavigator provider.
 * CreateRoomMeshInteractor_Factory calls this right after construction.
 */
package com.renbevia.smartplus.domain.intractor.createRoom;

import com.renbevia.smartplus.meshbridge.MeshNavigator;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CreateRoomMeshInteractor_MembersInjector
    implements MembersInjector<CreateRoomMeshInteractor> {
  private final Provider<MeshNavigator> mMeshNavigatorProvider;

  public CreateRoomMeshInteractor_MembersInjector(Provider<MeshNavigator> mMeshNavigatorProvider) {
    this.mMeshNavigatorProvider = mMeshNavigatorProvider;
  }

  public static MembersInjector<CreateRoomMeshInteractor> create(
      Provider<MeshNavigator> mMeshNavigatorProvider) {
    return new CreateRoomMeshInteractor_MembersInjector(mMeshNavigatorProvider);
  }

  @Override
  public void injectMembers(CreateRoomMeshInteractor instance) {
    // A null target is rejected with a NullPointerException before the provider is touched.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The provider is asked again for each injection, so sharing of navigators between interactors
    // depends on that provider's scope.
    instance.mMeshNavigator = mMeshNavigatorProvider.get();
  }
}
