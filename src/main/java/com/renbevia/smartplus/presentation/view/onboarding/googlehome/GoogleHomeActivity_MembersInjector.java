/*
 * Fills the dependency fields of an existing GoogleHomeActivity from five providers captured at
 * construction, with create as a static shortcut to the constructor. One MeshNavigator provider
 * serves two fields, meshNavigator and mMeshNavigator. injectMembers calls that provider's get()
 * once for each field, so the two fields hold the same object only if the provider returns the
 * same one each time. Fields are written in the order shown, and a provider that throws stops the
 * sequence and leaves the later fields unset.
 */
package com.renbevia.smartplus.presentation.view.onboarding.googlehome;

import androidx.fragment.app.Fragment;

import com.renbevia.smartplus.ble.BleWrapper;
import com.renbevia.smartplus.meshbridge.MeshNavigator;
import com.renbevia.smartplus.presentation.view.adddevice.AddDevicePresenter;
import com.renbevia.smartplus.utils.AnalyticsManager;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;

import javax.inject.Provider;

public final class GoogleHomeActivity_MembersInjector implements MembersInjector<GoogleHomeActivity> {
  private final Provider<BleWrapper> mBleWrapperProvider;

  /**
   * Shared by two target fields; injectMembers calls its get() twice per injection.
   */
  private final Provider<MeshNavigator> mMeshNavigatorAndMeshNavigatorProvider;

  private final Provider<AnalyticsManager> mAnalyticsManagerProvider;

  private final Provider<DispatchingAndroidInjector<Object>> fragmentDispatchingAndroidInjectorProvider;

  private final Provider<AddDevicePresenter> mAddDevicePresenterProvider;

  public GoogleHomeActivity_MembersInjector(
      Provider<BleWrapper> mBleWrapperProvider,
      Provider<MeshNavigator> mMeshNavigatorAndMeshNavigatorProvider,
      Provider<AnalyticsManager> mAnalyticsManagerProvider,
      Provider<DispatchingAndroidInjector<Object>> fragmentDispatchingAndroidInjectorProvider,
      Provider<AddDevicePresenter> mAddDevicePresenterProvider) {
    this.mBleWrapperProvider = mBleWrapperProvider;
    this.mMeshNavigatorAndMeshNavigatorProvider = mMeshNavigatorAndMeshNavigatorProvider;
    this.mAnalyticsManagerProvider = mAnalyticsManagerProvider;
    this.fragmentDispatchingAndroidInjectorProvider = fragmentDispatchingAndroidInjectorProvider;
    this.mAddDevicePresenterProvider = mAddDevicePresenterProvider;
  }

  public static MembersInjector<GoogleHomeActivity> create(
      Provider<BleWrapper> mBleWrapperProvider,
      Provider<MeshNavigator> mMeshNavigatorAndMeshNavigatorProvider,
      Provider<AnalyticsManager> mAnalyticsManagerProvider,
      Provider<DispatchingAndroidInjector<Object>> fragmentDispatchingAndroidInjectorProvider,
      Provider<AddDevicePresenter> mAddDevicePresenterProvider) {
    return new GoogleHomeActivity_MembersInjector(
        mBleWrapperProvider,
        mMeshNavigatorAndMeshNavigatorProvider,
        mAnalyticsManagerProvider,
        fragmentDispatchingAndroidInjectorProvider,
        mAddDevicePresenterProvider);
  }

  @Override
  public void injectMembers(GoogleHomeActivity instance) {
    // Checked before any provider runs, so a null target causes no provider calls.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Direct field writes require each target field to be visible to this class.
    instance.mBleWrapper = mBleWrapperProvider.get();
    instance.meshNavigator = mMeshNavigatorAndMeshNavigatorProvider.get();
    instance.mAnalyticsManager = mAnalyticsManagerProvider.get();
    instance.fragmentDispatchingAndroidInjector =
        fragmentDispatchingAndroidInjectorProvider.get();
    // Second get() on the same navigator provider. This write comes after the fragment injector,
    // so if that provider throws, meshNavigator is set while mMeshNavigator is not.
    instance.mMeshNavigator = mMeshNavigatorAndMeshNavigatorProvider.get();
    // Pulled fresh on each injection. With an unscoped binding, every activity instance would
    // receive its own presenter.
    instance.mAddDevicePresenter = mAddDevicePresenterProvider.get();
  }
}
