/*
 * Fills five fields of an existing HomeActivity from providers: the BLE wrapper, mesh navigator,
 * analytics manager, fragment injector and home presenter. Providers are only stored at
 * construction and read when injectMembers is called on an activity. The activity is therefore
 * usable with its dependencies only after that call.
 */
package com.renbevia.smartplus.presentation.view.home;

import androidx.fragment.app.Fragment;

import com.renbevia.smartplus.ble.BleWrapper;
import com.renbevia.smartplus.meshbridge.MeshNavigator;
import com.renbevia.smartplus.utils.AnalyticsManager;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;

import javax.inject.Provider;

public final class HomeActivity_MembersInjector implements MembersInjector<HomeActivity> {
    private final Provider<BleWrapper> mBleWrapperProvider;

    private final Provider<MeshNavigator> meshNavigatorProvider;

    private final Provider<AnalyticsManager> mAnalyticsManagerProvider;

    /**
     * dagger.android's dispatching injector for Fragment, available to the activity for injecting
     * its fragments.
     */
    private final Provider<DispatchingAndroidInjector<Fragment>>
            fragmentDispatchingAndroidInjectorProvider;

    /**
     * Source of the home presenter. The presenter's own construction and field injection happen
     * inside this provider's get.
     */
    private final Provider<HomePresenter> mHomePresenterProvider;

    public HomeActivity_MembersInjector(
            Provider<BleWrapper> mBleWrapperProvider,
            Provider<MeshNavigator> meshNavigatorProvider,
            Provider<AnalyticsManager> mAnalyticsManagerProvider,
            Provider<DispatchingAndroidInjector<Fragment>> fragmentDispatchingAndroidInjectorProvider,
            Provider<HomePresenter> mHomePresenterProvider) {
        this.mBleWrapperProvider = mBleWrapperProvider;
        this.meshNavigatorProvider = meshNavigatorProvider;
        this.mAnalyticsManagerProvider = mAnalyticsManagerProvider;
        this.fragmentDispatchingAndroidInjectorProvider = fragmentDispatchingAndroidInjectorProvider;
        this.mHomePresenterProvider = mHomePresenterProvider;
    }

    /**
     * Static shortcut that passes the five providers on in constructor order.
     */
    public static MembersInjector<HomeActivity> create(
            Provider<BleWrapper> mBleWrapperProvider,
            Provider<MeshNavigator> meshNavigatorProvider,
            Provider<AnalyticsManager> mAnalyticsManagerProvider,
            Provider<DispatchingAndroidInjector<Fragment>> fragmentDispatchingAndroidInjectorProvider,
            Provider<HomePresenter> mHomePresenterProvider) {
        return new HomeActivity_MembersInjector(
                mBleWrapperProvider,
                meshNavigatorProvider,
                mAnalyticsManagerProvider,
                fragmentDispatchingAndroidInjectorProvider,
                mHomePresenterProvider);
    }

    @Override
    public void injectMembers(HomeActivity instance) {
        // A null activity fails with NullPointerException before any provider is asked for a
        // value.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Each field is assigned directly from one provider call, so none of these fields may be
        // private. An exception from a provider leaves the later fields unset.
        instance.mBleWrapper = mBleWrapperProvider.get();
        instance.meshNavigator = meshNavigatorProvider.get();
        instance.mAnalyticsManager = mAnalyticsManagerProvider.get();
        instance.fragmentDispatchingAndroidInjector = fragmentDispatchingAndroidInjectorProvider.get();
        // Asked last, so the presenter is created only after the activity's other fields have been
        // filled.
        instance.mHomePresenter = mHomePresenterProvider.get();
    }
}
