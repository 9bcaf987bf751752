/*
 * Builds AddDevicePresenter objects in two steps: get() takes one value from each of four
 * providers and passes them to the constructor, then hands the new presenter to a members injector
 * that sets its remaining injected fields. The providers and the injector are fixed at
 * construction and shared by every get() call, so whether callers receive new or shared
 * collaborators depends on each provider. create() is only a static shortcut to the constructor.
 */
package com.renbevia.smartplus.presentation.view.adddevice;

import com.renbevia.smartplus.data.repository.ApiService;
import com.renbevia.smartplus.domain.intractor.adddevice.AddDeviceMeshInteractor;
import com.renbevia.smartplus.domain.intractor.adddevice.AddDeviceUpdateDeviceIDInteractor;
import com.renbevia.smartplus.domain.intractor.adddevice.CreateDeviceInteractor;

import dagger.MembersInjector;
import dagger.internal.Factory;

import javax.inject.Provider;

public final class AddDevicePresenter_Factory implements Factory<AddDevicePresenter> {
  /**
   * Applied to every presenter after its constructor returns, to set fields that the constructor
   * does not take as arguments.
   */
  private final MembersInjector<AddDevicePresenter> addDevicePresenterMembersInjector;

  private final Provider<ApiService> clientProvider;

  private final Provider<CreateDeviceInteractor> createDeviceInteractorProvider;

  private final Provider<AddDeviceUpdateDeviceIDInteractor>
      addDeviceUpdateDeviceIDInteractorProvider;

  private final Provider<AddDeviceMeshInteractor> addDeviceMeshInteractorProvider;

  public AddDevicePresenter_Factory(
      MembersInjector<AddDevicePresenter> addDevicePresenterMembersInjector,
      Provider<ApiService> clientProvider,
      Provider<CreateDeviceInteractor> createDeviceInteractorProvider,
      Provider<AddDeviceUpdateDeviceIDInteractor> addDeviceUpdateDeviceIDInteractorProvider,
      Provider<AddDeviceMeshInteractor> addDeviceMeshInteractorProvider) {
    this.addDevicePresenterMembersInjector = addDevicePresenterMembersInjector;
    this.clientProvider = clientProvider;
    this.createDeviceInteractorProvider = createDeviceInteractorProvider;
    this.addDeviceUpdateDeviceIDInteractorProvider =
        addDeviceUpdateDeviceIDInteractorProvider;
    this.addDeviceMeshInteractorProvider = addDeviceMeshInteractorProvider;
  }

  @Override
  public AddDevicePresenter get() {
    // Each provider is asked once per get() call, in constructor argument order, so two get()
    // calls give two presenters even if the providers hand back shared collaborators.
    AddDevicePresenter instance = new AddDevicePresenter(
            clientProvider.get(),
            createDeviceInteractorProvider.get(),
            addDeviceUpdateDeviceIDInteractorProvider.get(),
            addDeviceMeshInteractorProvider.get());
    // Field injection needs an existing object, so it must follow construction; skipped, the
    // injected fields would stay unset (with the injector in this document, that is downloadTask).
    addDevicePresenterMembersInjector.injectMembers(instance);
    return instance;
  }

  public static Factory<AddDevicePresenter> create(
      MembersInjector<AddDevicePresenter> addDevicePresenterMembersInjector,
      Provider<ApiService> clientProvider,
      Provider<CreateDeviceInteractor> createDeviceInteractorProvider,
      Provider<AddDeviceUpdateDeviceIDInteractor> addDeviceUpdateDeviceIDInteractorProvider,
      Provider<AddDeviceMeshInteractor> addDeviceMeshInteractorProvider) {
    return new AddDevicePresenter_Factory(
        addDevicePresenterMembersInjector,
        clientProvider,
        createDeviceInteractorProvider,
        addDeviceUpdateDeviceIDInteractorProvider,
        addDeviceMeshInteractorProvider);
  }
}
