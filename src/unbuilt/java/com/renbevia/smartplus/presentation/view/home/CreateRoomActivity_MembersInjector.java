/*
 * Fills five fields of an existing CreateRoomActivity from providers: the BLE wrapper, mesh
 * navigator, analytics manager, fragment injector and room-creation presenter. The constructor and
 * create only store the providers; nothing is resolved until injectMembers runs on an activity
 * instance. Because the activity is handed in already built, its fields remain unset until this
 * injector has been called on it.
 */
package com.renbevia.smartplus.presentation.view.home;

import androidx.fragment.app.Fragment;

import com.renbevia.smartplus.ble.BleWrapper;
import com.renbevia.smartplus.meshbridge.MeshNavigator;
import com.renbevia.smartplus.utils.AnalyticsManager;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;

import javax.inject.Provider;

public final class CreateRoomActivity_MembersInjector
        implements MembersInjector<CreateRoomActivity> {
    private final Provider<BleWrapper> mBleWrapperProvider;

    private final Provider<MeshNavigator> meshNavigatorProvider;

    private final Provider<AnalyticsManager> mAnalyticsManagerProvider;

    /**
     * dagger.android's dispatching injector for Fragment, which the activity can use to inject its
     * fragments.
     */
    private final Provider<DispatchingAndroidInjector<Fragment>>
            fragmentDispatchingAndroidInjectorProvider;

    /**
     * Presenter for the activity. Whether it is new or shared depends on how the provider is
     * bound.
     */
    private final Provider<CreateRoomPresenter> mCreateRoomPresenterProvider;

    public CreateRoomActivity_MembersInjector(
            Provider<BleWrapper> mBleWrapperProvider,
            Provider<MeshNavigator> meshNavigatorProvider,
            Provider<AnalyticsManager> mAnalyticsManagerProvider,
            Provider<DispatchingAndroidInjector<Fragment>> fragmentDispatchingAndroidInjectorProvider,
            Provider<CreateRoomPresenter> mCreateRoomPresenterProvider) {
        this.mBleWrapperProvider = mBleWrapperProvider;
        this.meshNavigatorProvider = meshNavigatorProvider;
        this.mAnalyticsManagerProvider = mAnalyticsManagerProvider;
        this.fragmentDispatchingAndroidInjectorProvider = fragmentDispatchingAndroidInjectorProvider;
        this.mCreateRoomPresenterProvider = mCreateRoomPresenterProvider;
    }

    /**
     * Static shortcut taking the five providers in constructor order.
     */
    public static MembersInjector<CreateRoomActivity> create(
            Provider<BleWrapper> mBleWrapperProvider,
            Provider<MeshNavigator> meshNavigatorProvider,
            Provider<AnalyticsManager> mAnalyticsManagerProvider,
            Provider<DispatchingAndroidInjector<Fragment>> fragmentDispatchingAndroidInjectorProvider,
            Provider<CreateRoomPresenter> mCreateRoomPresenterProvider) {
        return new CreateRoomActivity_MembersInjector(
                mBleWrapperProvider,
                meshNavigatorProvider,
                mAnalyticsManagerProvider,
                fragmentDispatchingAndroidInjectorProvider,
                mCreateRoomPresenterProvider);
    }

    @Override
    public void injectMembers(CreateRoomActivity instance) {
        // A null activity is rejected before any provider is read, so no dependency is created for
        // it.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Fields are set in a fixed order, one provider call each. If a provider throws, the
        // fields after it stay unset.
        instance.mBleWrapper = mBleWrapperProvider.get();
        instance.meshNavigator = meshNavigatorProvider.get();
        instance.mAnalyticsManager = mAnalyticsManagerProvider.get();
        instance.fragmentDispatchingAndroidInjector = fragmentDispatchingAndroidInjectorProvider.get();
        // The presenter is resolved last, so creating it does not rely on the other fields of this
        // activity.
        instance.mCreateRoomPresenter = mCreateRoomPresenterProvider.get();
    }

}
