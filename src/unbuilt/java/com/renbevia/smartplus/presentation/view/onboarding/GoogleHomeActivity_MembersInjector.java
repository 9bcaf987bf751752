/*
 * Fills GoogleHomeActivity's injected fields from five providers fixed at construction. A single
 * MeshNavigator provider feeds two fields, meshNavigator and mMeshNavigator, so injectMembers
 * calls get() on it twice; the two fields hold the same object only if that provider returns the
 * same instance each time. The fragment injector is typed on the support-library Fragment, so it
 * accepts support fragments. A null activity is rejected before any provider is called.
 */
package com.renbevia.smartplus.presentation.view.onboarding;

import android.support.v4.app.Fragment;

import com.renbevia.smartplus.ble.BleWrapper;
import com.renbevia.smartplus.meshbridge.MeshNavigator;
import com.renbevia.smartplus.presentation.view.adddevice.AddDevicePresenter;
import com.renbevia.smartplus.utils.AnalyticsManager;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;

import javax.inject.Provider;

/**
 * Inject data into GoogleHomeActivity
 */
public final class GoogleHomeActivity_MembersInjector implements MembersInjector<GoogleHomeActivity> {
    private final Provider<BleWrapper> mBleWrapperProvider;
    /**
     * Shared by the meshNavigator and mMeshNavigator fields; there is no separate provider for
     * each field.
     */
    private final Provider<MeshNavigator> mMeshNavigatorAndMeshNavigatorProvider;
    private final Provider<AnalyticsManager> mAnalyticsManagerProvider;
    private final Provider<DispatchingAndroidInjector<Fragment>> fragmentDispatchingAndroidInjectorProvider;
    private final Provider<AddDevicePresenter> mAddDevicePresenterProvider;

    public GoogleHomeActivity_MembersInjector(Provider<BleWrapper> mBleWrapperProvider, Provider<MeshNavigator> mMeshNavigatorAndMeshNavigatorProvider, Provider<AnalyticsManager> mAnalyticsManagerProvider, Provider<DispatchingAndroidInjector<Fragment>> fragmentDispatchingAndroidInjectorProvider, Provider<AddDevicePresenter> mAddDevicePresenterProvider) {
        this.mBleWrapperProvider = mBleWrapperProvider;
        this.mMeshNavigatorAndMeshNavigatorProvider = mMeshNavigatorAndMeshNavigatorProvider;
        this.mAnalyticsManagerProvider = mAnalyticsManagerProvider;
        this.fragmentDispatchingAndroidInjectorProvider = fragmentDispatchingAndroidInjectorProvider;
        this.mAddDevicePresenterProvider = mAddDevicePresenterProvider;
    }

    /**
     * Static form of the constructor that returns the MembersInjector interface; its argument
     * order matches the constructor's.
     */
    public static MembersInjector<GoogleHomeActivity> create(Provider<BleWrapper> mBleWrapperProvider, Provider<MeshNavigator> mMeshNavigatorAndMeshNavigatorProvider, Provider<AnalyticsManager> mAnalyticsManagerProvider, Provider<DispatchingAndroidInjector<Fragment>> fragmentDispatchingAndroidInjectorProvider, Provider<AddDevicePresenter> mAddDevicePresenterProvider) {
        return new GoogleHomeActivity_MembersInjector(mBleWrapperProvider, mMeshNavigatorAndMeshNavigatorProvider, mAnalyticsManagerProvider, fragmentDispatchingAndroidInjectorProvider, mAddDevicePresenterProvider);
    }


    @Override
    public void injectMembers(GoogleHomeActivity instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        } else {
            instance.mBleWrapper = this.mBleWrapperProvider.get();
            // First of two get() calls on the same provider; the second, for mMeshNavigator, comes
            // after the fragment injector is set.
            instance.meshNavigator = this.mMeshNavigatorAndMeshNavigatorProvider.get();
            instance.mAnalyticsManager = this.mAnalyticsManagerProvider.get();
            instance.fragmentDispatchingAndroidInjector = this.fragmentDispatchingAndroidInjectorProvider.get();
            instance.mMeshNavigator = this.mMeshNavigatorAndMeshNavigatorProvider.get();
            // The presenter is assigned last, after both navigator fields, so a failure in this
            // provider leaves all earlier fields already set.
            instance.mAddDevicePresenter = this.mAddDevicePresenterProvider.get();
        }
    }
}
