/*
 * Sets six dependency fields on an existing WelcomeActivity from providers supplied at
 * construction or through create. The class holds only these providers and no other state.
 * injectMembers rejects a null activity, then reads each provider once and writes the results in a
 * fixed order. The activity therefore receives its presenter, navigator and helper objects without
 * building any of them itself.
 */
package com.renbevia.smartplus.presentation.view.welcome;

import com.renbevia.smartplus.ble.BleWrapper;
import com.renbevia.smartplus.meshbridge.MeshNavigator;
import com.renbevia.smartplus.utils.AnalyticsManager;
import com.renbevia.smartplus.utils.PermissionManager;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;

import javax.inject.Provider;

public final class WelcomeActivity_MembersInjector implements MembersInjector<WelcomeActivity> {
  private final Provider<BleWrapper> mBleWrapperProvider;

  private final Provider<MeshNavigator> meshNavigatorProvider;

  private final Provider<AnalyticsManager> mAnalyticsManagerProvider;

  /**
   * The injector is typed for Object, so the dispatching injector it supplies is not bound to a
   * single target class.
   */
  private final Provider<DispatchingAndroidInjector<Object>> fragmentDispatchingAndroidInjectorProvider;

  /**
   * The presenter comes ready-made from this provider; this class neither constructs nor
   * configures it.
   */
  private final Provider<WelcomePresenter> mWelcomePresenterProvider;

  private final Provider<PermissionManager> mPermissionManagerProvider;

  /**
   * Only stores the providers. Nothing is requested from them until injectMembers runs, so
   * creating this injector does not create any dependency.
   */
  public WelcomeActivity_MembersInjector(
      Provider<BleWrapper> mBleWrapperProvider,
      Provider<MeshNavigator> meshNavigatorProvider,
      Provider<AnalyticsManager> mAnalyticsManagerProvider,
      Provider<DispatchingAndroidInjector<Object>> fragmentDispatchingAndroidInjectorProvider,
      Provider<WelcomePresenter> mWelcomePresenterProvider,
      Provider<PermissionManager> mPermissionManagerProvider) {
    this.mBleWrapperProvider = mBleWrapperProvider;
    this.meshNavigatorProvider = meshNavigatorProvider;
    this.mAnalyticsManagerProvider = mAnalyticsManagerProvider;
    this.fragmentDispatchingAndroidInjectorProvider = fragmentDispatchingAndroidInjectorProvider;
    this.mWelcomePresenterProvider = mWelcomePresenterProvider;
    this.mPermissionManagerProvider = mPermissionManagerProvider;
  }

  /**
   * Takes its parameters in the same order as the constructor and adds no logic of its own. The
   * result is returned as MembersInjector<WelcomeActivity>.
   */
  public static MembersInjector<WelcomeActivity> create(
      Provider<BleWrapper> mBleWrapperProvider,
      Provider<MeshNavigator> meshNavigatorProvider,
      Provider<AnalyticsManager> mAnalyticsManagerProvider,
      Provider<DispatchingAndroidInjector<Object>> fragmentDispatchingAndroidInjectorProvider,
      Provider<WelcomePresenter> mWelcomePresenterProvider,
      Provider<PermissionManager> mPermissionManagerProvider) {
    return new WelcomeActivity_MembersInjector(
        mBleWrapperProvider,
        meshNavigatorProvider,
        mAnalyticsManagerProvider,
        fragmentDispatchingAndroidInjectorProvider,
        mWelcomePresenterProvider,
        mPermissionManagerProvider);
  }

  @Override
  public void injectMembers(WelcomeActivity instance) {
    // A null activity fails here, before any provider is asked, so no dependency is created for a
    // call that cannot complete.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The fields are written in declaration order. If a provider throws, the fields set before it
    // stay set and the later fields are left unwritten.
    instance.mBleWrapper = mBleWrapperProvider.get();
    instance.meshNavigator = meshNavigatorProvider.get();
    instance.mAnalyticsManager = mAnalyticsManagerProvider.get();
    instance.fragmentDispatchingAndroidInjector = fragmentDispatchingAndroidInjectorProvider.get();
    instance.mWelcomePresenter = mWelcomePresenterProvider.get();
    instance.mPermissionManager = mPermissionManagerProvider.get();
  }
}
