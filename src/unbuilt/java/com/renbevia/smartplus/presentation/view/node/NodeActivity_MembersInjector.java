/*
 * Fills NodeActivity's injected fields from Dagger providers. The constructor and create keep one
 * Provider per field, and injectMembers calls get() on each provider and assigns the result to the
 * matching field in the declared order. Whether get() returns a new object or a shared one depends
 * on how that binding is scoped, which is not decided here. The fields are assigned directly, so
 * they must be visible to this package.
 */
package com.renbevia.smartplus.presentation.view.node;

import androidx.fragment.app.Fragment;

import com.renbevia.smartplus.ble.BleWrapper;
import com.renbevia.smartplus.meshbridge.MeshNavigator;
import com.renbevia.smartplus.utils.AnalyticsManager;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;

import javax.inject.Provider;

public final class NodeActivity_MembersInjector implements MembersInjector<NodeActivity> {
    private final Provider<BleWrapper> mBleWrapperProvider;

    private final Provider<MeshNavigator> meshNavigatorProvider;

    private final Provider<AnalyticsManager> mAnalyticsManagerProvider;

    private final Provider<DispatchingAndroidInjector<Fragment>>
            fragmentDispatchingAndroidInjectorProvider;

    private final Provider<NodePresenter> mNodePresenterProvider;

    public NodeActivity_MembersInjector(
            Provider<BleWrapper> mBleWrapperProvider,
            Provider<MeshNavigator> meshNavigatorProvider,
            Provider<AnalyticsManager> mAnalyticsManagerProvider,
            Provider<DispatchingAndroidInjector<Fragment>> fragmentDispatchingAndroidInjectorProvider,
            Provider<NodePresenter> mNodePresenterProvider) {
        this.mBleWrapperProvider = mBleWrapperProvider;
        this.meshNavigatorProvider = meshNavigatorProvider;
        this.mAnalyticsManagerProvider = mAnalyticsManagerProvider;
        this.fragmentDispatchingAndroidInjectorProvider = fragmentDispatchingAndroidInjectorProvider;
        this.mNodePresenterProvider = mNodePresenterProvider;
    }

    /**
     * Static factory equivalent to the constructor. It only stores the providers and calls none of
     * them until injectMembers runs.
     */
    public static MembersInjector<NodeActivity> create(
            Provider<BleWrapper> mBleWrapperProvider,
            Provider<MeshNavigator> meshNavigatorProvider,
            Provider<AnalyticsManager> mAnalyticsManagerProvider,
            Provider<DispatchingAndroidInjector<Fragment>> fragmentDispatchingAndroidInjectorProvider,
            Provider<NodePresenter> mNodePresenterProvider) {
        return new NodeActivity_MembersInjector(
                mBleWrapperProvider,
                meshNavigatorProvider,
                mAnalyticsManagerProvider,
                fragmentDispatchingAndroidInjectorProvider,
                mNodePresenterProvider);
    }

    @Override
    public void injectMembers(NodeActivity instance) {
        // A null activity fails with NullPointerException before any provider is called.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Every provider's get() is called on each injection, so injecting two activities calls
        // each provider twice. If one get() throws, the fields before it stay assigned and the
        // ones after it remain unset.
        instance.mBleWrapper = mBleWrapperProvider.get();
        instance.meshNavigator = meshNavigatorProvider.get();
        instance.mAnalyticsManager = mAnalyticsManagerProvider.get();
        instance.fragmentDispatchingAndroidInjector = fragmentDispatchingAndroidInjectorProvider.get();
        instance.mNodePresenter = mNodePresenterProvider.get();
    }
}
