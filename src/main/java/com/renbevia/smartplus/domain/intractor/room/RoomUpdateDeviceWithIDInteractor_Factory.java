/*
 * Supplies RoomUpdateDeviceWithIDInteractor objects to the dependency graph. create always hands
 * back the same stateless factory, and every get call constructs a new instance without injecting
 * any fields.
 */
package com.renbevia.smartplus.domain.intractor.room;

import dagger.internal.Factory;

public final class RoomUpdateDeviceWithIDInteractor_Factory implements Factory<RoomUpdateDeviceWithIDInteractor> {
  private static final RoomUpdateDeviceWithIDInteractor_Factory INSTANCE = new RoomUpdateDeviceWithIDInteractor_Factory();

  @Override
  public RoomUpdateDeviceWithIDInteractor get() {
    return new RoomUpdateDeviceWithIDInteractor();
  }

  public static Factory<RoomUpdateDeviceWithIDInteractor> create() {
    return INSTANCE;
  }
}
