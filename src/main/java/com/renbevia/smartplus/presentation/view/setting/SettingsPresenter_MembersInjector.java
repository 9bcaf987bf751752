/*
 * Sets SettingsPresenter's mMeshNavigator from a stored provider. It matches
 * SettingsPresenter_Factory, which takes a MembersInjector<SettingsPresenter> and applies it right
 * after constructing each presenter.
 */
package com.renbevia.smartplus.presentation.view.setting;

import com.renbevia.smartplus.meshbridge.MeshNavigator;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Inject data into SettingsPresenter
 */
public final class SettingsPresenter_MembersInjector implements MembersInjector<SettingsPresenter> {
    private final Provider<MeshNavigator> mMeshNavigatorProvider;

    public SettingsPresenter_MembersInjector(Provider<MeshNavigator> mMeshNavigatorProvider) {
        this.mMeshNavigatorProvider = mMeshNavigatorProvider;
    }

    public static MembersInjector<SettingsPresenter> create(Provider<MeshNavigator> mMeshNavigatorProvider) {
        return new SettingsPresenter_MembersInjector(mMeshNavigatorProvider);
    }

    @Override
    public void injectMembers(SettingsPresenter instance) {
        // The null check comes first, so a null presenter throws without calling get().
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        } else {
            instance.mMeshNavigator = this.mMeshNavigatorProvider.get();
        }
    }
}
