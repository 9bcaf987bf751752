/*
 * Builds an AddDeviceMeshInteractor for Dagger in two steps. The no-argument constructor creates
 * the instance, and the supplied MembersInjector then fills its injected fields before the
 * instance is returned.
 */
package com.renbevia.smartplus.domain.intractor.adddevice;

import dagger.MembersInjector;
import dagger.internal.Factory;

public final class AddDeviceMeshInteractor_Factory implements Factory<AddDeviceMeshInteractor> {
  private final MembersInjector<AddDeviceMeshInteractor> addDeviceMeshInteractorMembersInjector;

  public AddDeviceMeshInteractor_Factory(
      MembersInjector<AddDeviceMeshInteractor> addDeviceMeshInteractorMembersInjector) {
    this.addDeviceMeshInteractorMembersInjector = addDeviceMeshInteractorMembersInjector;
  }

  @Override
  public AddDeviceMeshInteractor get() {
    AddDeviceMeshInteractor instance = new AddDeviceMeshInteractor();
    // This call must come before the return, because the constructor leaves mMeshNavigator unset
    // until AddDeviceMeshInteractor_MembersInjector assigns it.
    addDeviceMeshInteractorMembersInjector.injectMembers(instance);
    return instance;
  }

  public static Factory<AddDeviceMeshInteractor> create(
      MembersInjector<AddDeviceMeshInteractor> addDeviceMeshInteractorMembersInjector) {
    return new AddDeviceMeshInteractor_Factory(addDeviceMeshInteractorMembersInjector);
  }
}
