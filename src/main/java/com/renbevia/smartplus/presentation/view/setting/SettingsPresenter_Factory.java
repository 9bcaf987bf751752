/*
 * Builds SettingsPresenter in two steps: it calls the no-argument constructor, then runs the
 * stored MembersInjector on the new object before returning it. As a result, every get() produces
 * a distinct, fully injected presenter.
 */
package com.renbevia.smartplus.presentation.view.setting;

import dagger.MembersInjector;
import dagger.internal.Factory;

/**
 * Creates injected SettingsPresenter instances
 */
public final class SettingsPresenter_Factory implements Factory<SettingsPresenter> {
    private final MembersInjector<SettingsPresenter> settingsPresenterMembersInjector;

    public SettingsPresenter_Factory(MembersInjector<SettingsPresenter> settingsPresenterMembersInjector) {
        this.settingsPresenterMembersInjector = settingsPresenterMembersInjector;
    }

    @Override
    public SettingsPresenter get() {
        // Injected fields such as mMeshNavigator are still unset while the constructor runs, so
        // the constructor cannot rely on them.
        SettingsPresenter instance = new SettingsPresenter();
        this.settingsPresenterMembersInjector.injectMembers(instance);
        return instance;
    }

    public static Factory<SettingsPresenter> create(MembersInjector<SettingsPresenter> settingsPresenterMembersInjector) {
        return new SettingsPresenter_Factory(settingsPresenterMembersInjector);
    }
}
