/*
 * Injects the MeshNavigator field into an existing HomePresenter, the step that follows the
 * presenter's construction.
 */
package com.renbevia.smartplus.presentation.view.home;

import com.renbevia.smartplus.meshbridge.MeshNavigator;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class HomePresenter_MembersInjector implements MembersInjector<HomePresenter> {
    private final Provider<MeshNavigator> mMeshNavigatorProvider;

    public HomePresenter_MembersInjector(Provider<MeshNavigator> mMeshNavigatorProvider) {
        this.mMeshNavigatorProvider = mMeshNavigatorProvider;
    }

    public static MembersInjector<HomePresenter> create(
            Provider<MeshNavigator> mMeshNavigatorProvider) {
        return new HomePresenter_MembersInjector(mMeshNavigatorProvider);
    }

    @Override
    public void injectMembers(HomePresenter instance) {
        // A null target is rejected before any provider is asked for a value.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Assigns the field directly, so it cannot be private. The provider is asked again on each
        // call.
        instance.mMeshNavigator = mMeshNavigatorProvider.get();
    }
}
