/*
 * Builds CreateRoomPresenter objects for Dagger by passing the mesh interactor from its single
 * provider to the presenter's constructor.
 */
package com.renbevia.smartplus.presentation.view.home;

import com.renbevia.smartplus.domain.intractor.createRoom.CreateRoomMeshInteractor;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CreateRoomPresenter_Factory implements Factory<CreateRoomPresenter> {
    private final Provider<CreateRoomMeshInteractor> createRoomMeshInteractorProvider;

    public CreateRoomPresenter_Factory(
            Provider<CreateRoomMeshInteractor> createRoomMeshInteractorProvider) {
        this.createRoomMeshInteractorProvider = createRoomMeshInteractorProvider;
    }

    @Override
    public CreateRoomPresenter get() {
        // The provider is read on every call, not when the factory is made, so each get returns a
        // new presenter.
        return new CreateRoomPresenter(createRoomMeshInteractorProvider.get());
    }

  /**
   * Static shortcut to the constructor; it only wraps the provider and resolves nothing yet.
   */
  public static Factory<CreateRoomPresenter> create(
          Provider<CreateRoomMeshInteractor> createRoomMeshInteractorProvider) {
        return new CreateRoomPresenter_Factory(createRoomMeshInteractorProvider);
    }

}
