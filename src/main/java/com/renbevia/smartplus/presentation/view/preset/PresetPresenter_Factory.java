/*
 * Builds PresetPresenter objects for Dagger in two stages. Each get() first takes a
 * PresetMeshInteractor from its provider and passes it to the constructor. It then runs the stored
 * members injector on the new object to set its remaining fields. Because of this order, the
 * constructor can use the interactor but not any field the injector sets afterwards.
 */
package com.renbevia.smartplus.presentation.view.preset;

import com.renbevia.smartplus.domain.intractor.preset.PresetMeshInteractor;

import dagger.MembersInjector;
import dagger.internal.Factory;

import javax.inject.Provider;

public final class PresetPresenter_Factory implements Factory<PresetPresenter> {
  private final MembersInjector<PresetPresenter> presetPresenterMembersInjector;

  private final Provider<PresetMeshInteractor> presetMeshInteractorProvider;

  public PresetPresenter_Factory(
      MembersInjector<PresetPresenter> presetPresenterMembersInjector,
      Provider<PresetMeshInteractor> presetMeshInteractorProvider) {
    this.presetPresenterMembersInjector = presetPresenterMembersInjector;
    this.presetMeshInteractorProvider = presetMeshInteractorProvider;
  }

  @Override
  public PresetPresenter get() {
    // A new presenter is made on every get(), and the interactor provider is asked each time.
    // Whether the interactor itself is shared depends on its binding.
    PresetPresenter instance = new PresetPresenter(presetMeshInteractorProvider.get());
    presetPresenterMembersInjector.injectMembers(instance);
    return instance;
  }

  public static Factory<PresetPresenter> create(
      MembersInjector<PresetPresenter> presetPresenterMembersInjector,
      Provider<PresetMeshInteractor> presetMeshInteractorProvider) {
    return new PresetPresenter_Factory(presetPresenterMembersInjector, presetMeshInteractorProvider);
  }
}
