package com.renbevia.smartplus.presentation.view.setting;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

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
        return MembersInjectors.injectMembers(this.settingsPresenterMembersInjector,
                new SettingsPresenter());
    }

    public static Factory<SettingsPresenter> create(MembersInjector<SettingsPresenter> settingsPresenterMembersInjector) {
        return new SettingsPresenter_Factory(settingsPresenterMembersInjector);
    }
}
