/*
 * Supplies PresetMeshInteractor objects for Dagger, building each with the no-argument constructor
 * and completing it with the members injector passed to the constructor or to create.
 */
package com.renbevia.smartplus.domain.intractor.preset;

import dagger.MembersInjector;
import dagger.internal.Factory;

public final class PresetMeshInteractor_Factory implements Factory<PresetMeshInteractor> {
  private final MembersInjector<PresetMeshInteractor> presetMeshInteractorMembersInjector;

  public PresetMeshInteractor_Factory(
      MembersInjector<PresetMeshInteractor> presetMeshInteractorMembersInjector) {
    this.presetMeshInteractorMembersInjector = presetMeshInteractorMembersInjector;
  }

  @Override
  public PresetMeshInteractor get() {
    PresetMeshInteractor instance = new PresetMeshInteractor();
    // Injection is the second half of building the object; returning before it would give callers
    // an interactor without its mesh navigator.
    presetMeshInteractorMembersInjector.injectMembers(instance);
    return instance;
  }

  public static Factory<PresetMeshInteractor> create(
      MembersInjector<PresetMeshInteractor> presetMeshInteractorMembersInjector) {
    return new PresetMeshInteractor_Factory(presetMeshInteractorMembersInjector);
  }
}
