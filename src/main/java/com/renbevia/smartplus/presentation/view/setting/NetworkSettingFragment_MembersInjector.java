/*
 * Injects NetworkSettingFragment's presenter, a NetworkSettingPresenter from the reset subpackage,
 * by storing one provider and assigning its get() result to the fragment on each call.
 */
package com.renbevia.smartplus.presentation.view.setting;

import com.renbevia.smartplus.presentation.view.setting.reset.NetworkSettingPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Each injectMembers call asks the provider anew, so two injected fragments share a presenter only
 * if the provider returns the same one; a null fragment throws before get() is called.
 */
public final class NetworkSettingFragment_MembersInjector implements MembersInjector<NetworkSettingFragment> {
    private final Provider<NetworkSettingPresenter> mPresenterProvider;

    public NetworkSettingFragment_MembersInjector(Provider<NetworkSettingPresenter> mPresenterProvider) {
        this.mPresenterProvider = mPresenterProvider;
    }

    public static MembersInjector<NetworkSettingFragment> create(Provider<NetworkSettingPresenter> mPresenterProvider) {
        return new NetworkSettingFragment_MembersInjector(mPresenterProvider);
    }

    @Override
    public void injectMembers(NetworkSettingFragment instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        } else {
            instance.mPresenter = this.mPresenterProvider.get();
        }
    }
}
