/*
 * Fills five fields of a FirmwareUpdateActivity: the BLE wrapper, the mesh navigator, the
 * analytics manager, the dispatching injector and the firmware update presenter. The constructor
 * stores one provider per field and create only wraps it. Each injectMembers call rejects a null
 * activity, then pulls one value from each provider in turn and writes it straight into the
 * matching field. Nothing is cached here, so every call asks each provider again.
 */
package com.renbevia.smartplus.presentation.view.firmware;

import com.renbevia.smartplus.ble.BleWrapper;
import com.renbevia.smartplus.meshbridge.MeshNavigator;
import com.renbevia.smartplus.utils.AnalyticsManager;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;

import javax.inject.Provider;

public final class FirmwareUpdateActivity_MembersInjector
    implements MembersInjector<FirmwareUpdateActivity> {
  private final Provider<BleWrapper> mBleWrapperProvider;

  private final Provider<MeshNavigator> meshNavigatorProvider;

  private final Provider<AnalyticsManager> mAnalyticsManagerProvider;

  /**
   * The Object type argument must match the declared type of the activity's field, since the
   * provided value is assigned to it without a cast.
   */
  private final Provider<DispatchingAndroidInjector<Object>>
      fragmentDispatchingAndroidInjectorProvider;

  private final Provider<FirmwareUpdatePresenter> mFirmwareUpdatePresenterProvider;

  public FirmwareUpdateActivity_MembersInjector(
      Provider<BleWrapper> mBleWrapperProvider,
      Provider<MeshNavigator> meshNavigatorProvider,
      Provider<AnalyticsManager> mAnalyticsManagerProvider,
      Provider<DispatchingAndroidInjector<Object>> fragmentDispatchingAndroidInjectorProvider,
      Provider<FirmwareUpdatePresenter> mFirmwareUpdatePresenterProvider) {
    this.mBleWrapperProvider = mBleWrapperProvider;
    this.meshNavigatorProvider = meshNavigatorProvider;
    this.mAnalyticsManagerProvider = mAnalyticsManagerProvider;
    this.fragmentDispatchingAndroidInjectorProvider = fragmentDispatchingAndroidInjectorProvider;
    this.mFirmwareUpdatePresenterProvider = mFirmwareUpdatePresenterProvider;
  }

  public static MembersInjector<FirmwareUpdateActivity> create(
      Provider<BleWrapper> mBleWrapperProvider,
      Provider<MeshNavigator> meshNavigatorProvider,
      Provider<AnalyticsManager> mAnalyticsManagerProvider,
      Provider<DispatchingAndroidInjector<Object>> fragmentDispatchingAndroidInjectorProvider,
      Provider<FirmwareUpdatePresenter> mFirmwareUpdatePresenterProvider) {
    return new FirmwareUpdateActivity_MembersInjector(
        mBleWrapperProvider,
        meshNavigatorProvider,
        mAnalyticsManagerProvider,
        fragmentDispatchingAndroidInjectorProvider,
        mFirmwareUpdatePresenterProvider);
  }

  @Override
  public void injectMembers(FirmwareUpdateActivity instance) {
    // Throws before any provider is asked for a value.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Fields are set in declaration order; if a provider throws, the fields before it stay set and
    // the rest keep their previous values.
    instance.mBleWrapper = mBleWrapperProvider.get();
    instance.meshNavigator = meshNavigatorProvider.get();
    instance.mAnalyticsManager = mAnalyticsManagerProvider.get();
    instance.fragmentDispatchingAndroidInjector = fragmentDispatchingAndroidInjectorProvider.get();
    instance.mFirmwareUpdatePresenter = mFirmwareUpdatePresenterProvider.get();
  }
}
