/*
 * Creates HomeMeshInteractor objects on demand for Dagger, a new one on every get call, with
 * fields filled by the injector given at construction.
 */
package com.renbevia.smartplus.domain.intractor.home;

import dagger.MembersInjector;
import dagger.internal.Factory;

public final class HomeMeshInteractor_Factory implements Factory<HomeMeshInteractor> {
  private final MembersInjector<HomeMeshInteractor> homeMeshInteractorMembersInjector;

  public HomeMeshInteractor_Factory(
      MembersInjector<HomeMeshInteractor> homeMeshInteractorMembersInjector) {
    this.homeMeshInteractorMembersInjector = homeMeshInteractorMembersInjector;
  }

  @Override
  public HomeMeshInteractor get() {
    HomeMeshInteractor instance = new HomeMeshInteractor();
    // Runs after the no-argument constructor so that injected fields such as the mesh navigator
    // are set before the caller sees the instance.
    homeMeshInteractorMembersInjector.injectMembers(instance);
    return instance;
  }

  public static Factory<HomeMeshInteractor> create(
      MembersInjector<HomeMeshInteractor> homeMeshInteractorMembersInjector) {
    return new HomeMeshInteractor_Factory(homeMeshInteractorMembersInjector);
  }
}
