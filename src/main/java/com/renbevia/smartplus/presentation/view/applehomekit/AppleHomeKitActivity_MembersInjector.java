/*
 * Fills the injectable fields of an existing AppleHomeKitActivity from five providers stored at
 * construction. injectMembers rejects a null activity, then assigns each field from a fresh
 * provider call in a fixed order. The fragment dispatching injector here is typed on Object, so it
 * is not limited to Fragment targets.
 */
package com.renbevia.smartplus.presentation.view.applehomekit;

import androidx.fragment.app.Fragment;

import com.renbevia.smartplus.ble.BleWrapper;
import com.renbevia.smartplus.meshbridge.MeshNavigator;
import com.renbevia.smartplus.presentation.view.adddevice.AddDevicePresenter;
import com.renbevia.smartplus.utils.AnalyticsManager;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;

import javax.inject.Provider;

public final class AppleHomeKitActivity_MembersInjector implements MembersInjector<AppleHomeKitActivity> {
  private final Provider<BleWrapper> mBleWrapperProvider;

  private final Provider<MeshNavigator> meshNavigatorProvider;

  private final Provider<AnalyticsManager> mAnalyticsManagerProvider;

  private final Provider<DispatchingAndroidInjector<Object>>
      fragmentDispatchingAndroidInjectorProvider;

  /**
   * Queried on every injection, so whether two activities share a presenter depends on how this
   * provider is bound.
   */
  private final Provider<AddDevicePresenter> mAddDevicePresenterProvider;

  public AppleHomeKitActivity_MembersInjector(
      Provider<BleWrapper> mBleWrapperProvider,
      Provider<MeshNavigator> meshNavigatorProvider,
      Provider<AnalyticsManager> mAnalyticsManagerProvider,
      Provider<DispatchingAndroidInjector<Object>> fragmentDispatchingAndroidInjectorProvider,
      Provider<AddDevicePresenter> mAddDevicePresenterProvider) {
    this.mBleWrapperProvider = mBleWrapperProvider;
    this.meshNavigatorProvider = meshNavigatorProvider;
    this.mAnalyticsManagerProvider = mAnalyticsManagerProvider;
    this.fragmentDispatchingAndroidInjectorProvider = fragmentDispatchingAndroidInjectorProvider;
    this.mAddDevicePresenterProvider = mAddDevicePresenterProvider;
  }

  public static MembersInjector<AppleHomeKitActivity> create(
      Provider<BleWrapper> mBleWrapperProvider,
      Provider<MeshNavigator> meshNavigatorProvider,
      Provider<AnalyticsManager> mAnalyticsManagerProvider,
      Provider<DispatchingAndroidInjector<Object>> fragmentDispatchingAndroidInjectorProvider,
      Provider<AddDevicePresenter> mAddDevicePresenterProvider) {
    return new AppleHomeKitActivity_MembersInjector(
        mBleWrapperProvider,
        meshNavigatorProvider,
        mAnalyticsManagerProvider,
        fragmentDispatchingAndroidInjectorProvider,
        mAddDevicePresenterProvider);
  }

  @Override
  public void injectMembers(AppleHomeKitActivity instance) {
    // Checked before any provider is called, so a null activity triggers no dependency creation.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.mBleWrapper = mBleWrapperProvider.get();
    instance.meshNavigator = meshNavigatorProvider.get();
    instance.mAnalyticsManager = mAnalyticsManagerProvider.get();
    instance.fragmentDispatchingAndroidInjector = fragmentDispatchingAndroidInjectorProvider.get();
    // Second call to the same provider used for meshNavigator; the two fields hold one object only
    // if that provider returns a shared instance, otherwise each gets its own.
    instance.mMeshNavigator = meshNavigatorProvider.get();
    // Set last, after the BLE, mesh, analytics and fragment injector fields, in the order the code
    // lists them.
    instance.mAddDevicePresenter = mAddDevicePresenterProvider.get();
  }
}
