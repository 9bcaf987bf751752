/*
 * Supplies FirmwareMeshInteractor objects to Dagger: get builds a fresh instance on each call,
 * never caching, and passes it through the held members injector before returning it.
 */
package com.renbevia.smartplus.domain.intractor.firmware;

import dagger.MembersInjector;
import dagger.internal.Factory;

public final class FirmwareMeshInteractor_Factory implements Factory<FirmwareMeshInteractor> {
  private final MembersInjector<FirmwareMeshInteractor> firmwareMeshInteractorMembersInjector;

  public FirmwareMeshInteractor_Factory(
      MembersInjector<FirmwareMeshInteractor> firmwareMeshInteractorMembersInjector) {
    this.firmwareMeshInteractorMembersInjector = firmwareMeshInteractorMembersInjector;
  }

  @Override
  public FirmwareMeshInteractor get() {
    FirmwareMeshInteractor instance = new FirmwareMeshInteractor();
    // Without this call the fields that the injector sets would stay unset, since the constructor
    // takes no arguments.
    firmwareMeshInteractorMembersInjector.injectMembers(instance);
    return instance;
  }

  public static Factory<FirmwareMeshInteractor> create(
      MembersInjector<FirmwareMeshInteractor> firmwareMeshInteractorMembersInjector) {
    return new FirmwareMeshInteractor_Factory(firmwareMeshInteractorMembersInjector);
  }
}
