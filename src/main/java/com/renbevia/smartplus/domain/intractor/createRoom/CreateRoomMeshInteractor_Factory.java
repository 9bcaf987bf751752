/*
 * Builds a CreateRoomMeshInteractor for Dagger in two steps. The no-argument constructor creates
 * it, and the supplied MembersInjector then fills its injected fields before the instance is
 * returned.
 */
package com.renbevia.smartplus.domain.intractor.createRoom;

import dagger.MembersInjector;
import dagger.internal.Factory;

public final class CreateRoomMeshInteractor_Factory implements Factory<CreateRoomMeshInteractor> {
  private final MembersInjector<CreateRoomMeshInteractor> createRoomMeshInteractorMembersInjector;

  public CreateRoomMeshInteractor_Factory(
      MembersInjector<CreateRoomMeshInteractor> createRoomMeshInteractorMembersInjector) {
    this.createRoomMeshInteractorMembersInjector = createRoomMeshInteractorMembersInjector;
  }

  @Override
  public CreateRoomMeshInteractor get() {
    CreateRoomMeshInteractor instance = new CreateRoomMeshInteractor();
    // This call has to run before the return, because mMeshNavigator stays unset until
    // CreateRoomMeshInteractor_MembersInjector assigns it.
    createRoomMeshInteractorMembersInjector.injectMembers(instance);
    return instance;
  }

  public static Factory<CreateRoomMeshInteractor> create(
      MembersInjector<CreateRoomMeshInteractor> createRoomMeshInteractorMembersInjector) {
    return new CreateRoomMeshInteractor_Factory(createRoomMeshInteractorMembersInjector);
  }
}
