/*
 * Fills CreateRoomPresenter's mMeshNavigator field. The provider passed at creation is stored, and
 * each injectMembers call asks it for a MeshNavigator and assigns the result to the given
 * presenter.
 */
package com.renbevia.smartplus.presentation.view.home;

import com.renbevia.smartplus.meshbridge.MeshNavigator;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Inject data into CreateRoomPresenter
 */
public final class CreateRoomPresenter_MembersInjector implements MembersInjector<CreateRoomPresenter> {
    private final Provider<MeshNavigator> mMeshNavigatorProvider;

    public CreateRoomPresenter_MembersInjector(Provider<MeshNavigator> mMeshNavigatorProvider) {
        this.mMeshNavigatorProvider = mMeshNavigatorProvider;
    }

    public static MembersInjector<CreateRoomPresenter> create(Provider<MeshNavigator> mMeshNavigatorProvider) {
        return new CreateRoomPresenter_MembersInjector(mMeshNavigatorProvider);
    }

    @Override
    public void injectMembers(CreateRoomPresenter instance) {
        // A null target is rejected with NullPointerException before the provider is consulted, so
        // get() is never called for it.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        } else {
            instance.mMeshNavigator = this.mMeshNavigatorProvider.get();
        }
    }
}
