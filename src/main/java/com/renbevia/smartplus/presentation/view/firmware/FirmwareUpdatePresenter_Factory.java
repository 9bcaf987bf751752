/*
 * Builds FirmwareUpdatePresenter objects in two steps: the API client and the mesh interactor go
 * through the constructor, then the members injector fills the presenter's injectable fields. Both
 * providers and the injector are stored at construction, and create only wraps the constructor.
 */
package com.renbevia.smartplus.presentation.view.firmware;

import com.renbevia.smartplus.data.repository.ApiService;
import com.renbevia.smartplus.domain.intractor.firmware.FirmwareMeshInteractor;

import dagger.MembersInjector;
import dagger.internal.Factory;

import javax.inject.Provider;

public final class FirmwareUpdatePresenter_Factory implements Factory<FirmwareUpdatePresenter> {
  private final MembersInjector<FirmwareUpdatePresenter> firmwareUpdatePresenterMembersInjector;

  private final Provider<ApiService> clientProvider;

  private final Provider<FirmwareMeshInteractor> firmwareMeshInteractorProvider;

  public FirmwareUpdatePresenter_Factory(
      MembersInjector<FirmwareUpdatePresenter> firmwareUpdatePresenterMembersInjector,
      Provider<ApiService> clientProvider,
      Provider<FirmwareMeshInteractor> firmwareMeshInteractorProvider) {
    this.firmwareUpdatePresenterMembersInjector = firmwareUpdatePresenterMembersInjector;
    this.clientProvider = clientProvider;
    this.firmwareMeshInteractorProvider = firmwareMeshInteractorProvider;
  }

  @Override
  public FirmwareUpdatePresenter get() {
    // Java evaluates the two provider calls left to right, so the client is fetched before the
    // interactor.
    FirmwareUpdatePresenter instance = new FirmwareUpdatePresenter(clientProvider.get(), firmwareMeshInteractorProvider.get());
    // Runs after construction and before returning, so the presenter's constructor cannot use
    // injected fields such as the download task, while callers of get receive the presenter with
    // them already filled.
    firmwareUpdatePresenterMembersInjector.injectMembers(instance);
    return instance;
  }

  public static Factory<FirmwareUpdatePresenter> create(
      MembersInjector<FirmwareUpdatePresenter> firmwareUpdatePresenterMembersInjector,
      Provider<ApiService> clientProvider,
      Provider<FirmwareMeshInteractor> firmwareMeshInteractorProvider) {
    return new FirmwareUpdatePresenter_Factory(
        firmwareUpdatePresenterMembersInjector, clientProvider, firmwareMeshInteractorProvider);
  }
}
