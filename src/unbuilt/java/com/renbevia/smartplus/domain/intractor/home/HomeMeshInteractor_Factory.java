package com.renbevia.smartplus.domain.intractor.home;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

public final class HomeMeshInteractor_Factory implements Factory<HomeMeshInteractor> {
  private final MembersInjector<HomeMeshInteractor> homeMeshInteractorMembersInjector;

  public HomeMeshInteractor_Factory(
      MembersInjector<HomeMeshInteractor> homeMeshInteractorMembersInjector) {
    this.homeMeshInteractorMembersInjector = homeMeshInteractorMembersInjector;
  }

  @Override
  public HomeMeshInteractor get() {
    return MembersInjectors.injectMembers(
        homeMeshInteractorMembersInjector, new HomeMeshInteractor());
  }

  public static Factory<HomeMeshInteractor> create(
      MembersInjector<HomeMeshInteractor> homeMeshInteractorMembersInjector) {
    return new HomeMeshInteractor_Factory(homeMeshInteractorMembersInjector);
  }
}
