/*
 * Supplies NetworkSettingActivity's injected fields from providers fixed at construction.
 * injectMembers rejects a null activity, then calls get() once on each of the five providers and
 * assigns each result directly to the matching field, which is why those fields cannot be private.
 * Whether a call yields a shared or a fresh object is decided by the provider, not here; if the
 * SettingsPresenter provider is backed by SettingsPresenter_Factory, each injection receives a new
 * presenter.
 */
package com.renbevia.smartplus.presentation.view.setting;

import com.renbevia.smartplus.ble.BleWrapper;
import com.renbevia.smartplus.meshbridge.MeshNavigator;
import com.renbevia.smartplus.utils.AnalyticsManager;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;

import javax.inject.Provider;

/**
 * Inject data into NetworkSettingActivity
 */
public final class NetworkSettingActivity_MembersInjector implements MembersInjector<NetworkSettingActivity> {
    private final Provider<BleWrapper> mBleWrapperProvider;
    private final Provider<MeshNavigator> meshNavigatorProvider;
    private final Provider<AnalyticsManager> mAnalyticsManagerProvider;
    private final Provider<DispatchingAndroidInjector<Object>> fragmentDispatchingAndroidInjectorProvider;
    private final Provider<SettingsPresenter> mSettingPresenterProvider;

    public NetworkSettingActivity_MembersInjector(Provider<BleWrapper> mBleWrapperProvider, Provider<MeshNavigator> meshNavigatorProvider, Provider<AnalyticsManager> mAnalyticsManagerProvider, Provider<DispatchingAndroidInjector<Object>> fragmentDispatchingAndroidInjectorProvider, Provider<SettingsPresenter> mSettingPresenterProvider) {
        this.mBleWrapperProvider = mBleWrapperProvider;
        this.meshNavigatorProvider = meshNavigatorProvider;
        this.mAnalyticsManagerProvider = mAnalyticsManagerProvider;
        this.fragmentDispatchingAndroidInjectorProvider = fragmentDispatchingAndroidInjectorProvider;
        this.mSettingPresenterProvider = mSettingPresenterProvider;
    }

    /**
     * Static equivalent of the constructor that returns the MembersInjector interface, so callers
     * need not depend on this class.
     */
    public static MembersInjector<NetworkSettingActivity> create(Provider<BleWrapper> mBleWrapperProvider, Provider<MeshNavigator> meshNavigatorProvider, Provider<AnalyticsManager> mAnalyticsManagerProvider, Provider<DispatchingAndroidInjector<Object>> fragmentDispatchingAndroidInjectorProvider, Provider<SettingsPresenter> mSettingPresenterProvider) {
        return new NetworkSettingActivity_MembersInjector(mBleWrapperProvider, meshNavigatorProvider, mAnalyticsManagerProvider, fragmentDispatchingAndroidInjectorProvider, mSettingPresenterProvider);
    }

    @Override
    public void injectMembers(NetworkSettingActivity instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        } else {
            // Fields are assigned in this order, so an exception thrown by any get() leaves the
            // earlier fields set and the later ones untouched.
            instance.mBleWrapper = this.mBleWrapperProvider.get();
            instance.meshNavigator = this.meshNavigatorProvider.get();
            instance.mAnalyticsManager = this.mAnalyticsManagerProvider.get();
            instance.fragmentDispatchingAndroidInjector = this.fragmentDispatchingAndroidInjectorProvider.get();
            instance.mSettingPresenter = this.mSettingPresenterProvider.get();
        }
    }
}
