package com.renbevia.smartplus.domain.intractor.room;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

public final class RoomMeshInteractor_Factory implements Factory<RoomMeshInteractor> {
  private final MembersInjector<RoomMeshInteractor> roomMeshInteractorMembersInjector;

  public RoomMeshInteractor_Factory(
      MembersInjector<RoomMeshInteractor> roomMeshInteractorMembersInjector) {
    this.roomMeshInteractorMembersInjector = roomMeshInteractorMembersInjector;
  }

  @Override
  public RoomMeshInteractor get() {
    return MembersInjectors.injectMembers(
        roomMeshInteractorMembersInjector, new RoomMeshInteractor());
  }

  public static Factory<RoomMeshInteractor> create(
      MembersInjector<RoomMeshInteractor> roomMeshInteractorMembersInjector) {
    return new RoomMeshInteractor_Factory(roomMeshInteractorMembersInjector);
  }
}
