/*
 * Builds RoomMeshInteractor objects for the dependency graph. It constructs each one with its
 * no-argument constructor, then hands it to the members injector given at creation, which fills
 * its injected fields.
 */
package com.renbevia.smartplus.domain.intractor.room;

import dagger.MembersInjector;
import dagger.internal.Factory;

public final class RoomMeshInteractor_Factory implements Factory<RoomMeshInteractor> {
  private final MembersInjector<RoomMeshInteractor> roomMeshInteractorMembersInjector;

  public RoomMeshInteractor_Factory(
      MembersInjector<RoomMeshInteractor> roomMeshInteractorMembersInjector) {
    this.roomMeshInteractorMembersInjector = roomMeshInteractorMembersInjector;
  }

  @Override
  public RoomMeshInteractor get() {
    RoomMeshInteractor instance = new RoomMeshInteractor();
    // Fields are set only after construction, so the instance is complete only once this call
    // returns, not when the constructor finishes.
    roomMeshInteractorMembersInjector.injectMembers(instance);
    return instance;
  }

  public static Factory<RoomMeshInteractor> create(
      MembersInjector<RoomMeshInteractor> roomMeshInteractorMembersInjector) {
    return new RoomMeshInteractor_Factory(roomMeshInteractorMembersInjector);
  }
}
