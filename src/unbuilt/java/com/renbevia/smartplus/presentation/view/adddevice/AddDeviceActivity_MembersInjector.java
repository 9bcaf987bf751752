/*
 * Fills the injectable fields of an existing AddDeviceActivity from five providers stored at
 * construction, following the same pattern as the AppleHomeKitActivity injector. Unlike that one,
 * its fragment dispatching injector is typed on support-library Fragment, and the mesh navigator
 * provider is queried just once.
 */
package com.renbevia.smartplus.presentation.view.adddevice;

import android.support.v4.app.Fragment;

import com.renbevia.smartplus.ble.BleWrapper;
import com.renbevia.smartplus.meshbridge.MeshNavigator;
import com.renbevia.smartplus.utils.AnalyticsManager;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;

import javax.inject.Provider;

public final class AddDeviceActivity_MembersInjector implements MembersInjector<AddDeviceActivity> {
  private final Provider<BleWrapper> mBleWrapperProvider;

  private final Provider<MeshNavigator> meshNavigatorProvider;

  private final Provider<AnalyticsManager> mAnalyticsManagerProvider;

  /**
   * Typed on Fragment, so the injector it supplies dispatches only to Fragment targets, not
   * arbitrary objects.
   */
  private final Provider<DispatchingAndroidInjector<Fragment>>
      fragmentDispatchingAndroidInjectorProvider;

  /**
   * Supplies an AddDevicePresenter despite its name; the value lands in the activity's
   * mRoomPresenter field.
   */
  private final Provider<AddDevicePresenter> mRoomPresenterProvider;

  public AddDeviceActivity_MembersInjector(
      Provider<BleWrapper> mBleWrapperProvider,
      Provider<MeshNavigator> meshNavigatorProvider,
      Provider<AnalyticsManager> mAnalyticsManagerProvider,
      Provider<DispatchingAndroidInjector<Fragment>> fragmentDispatchingAndroidInjectorProvider,
      Provider<AddDevicePresenter> mRoomPresenterProvider) {
    this.mBleWrapperProvider = mBleWrapperProvider;
    this.meshNavigatorProvider = meshNavigatorProvider;
    this.mAnalyticsManagerProvider = mAnalyticsManagerProvider;
    this.fragmentDispatchingAndroidInjectorProvider = fragmentDispatchingAndroidInjectorProvider;
    this.mRoomPresenterProvider = mRoomPresenterProvider;
  }

  public static MembersInjector<AddDeviceActivity> create(
      Provider<BleWrapper> mBleWrapperProvider,
      Provider<MeshNavigator> meshNavigatorProvider,
      Provider<AnalyticsManager> mAnalyticsManagerProvider,
      Provider<DispatchingAndroidInjector<Fragment>> fragmentDispatchingAndroidInjectorProvider,
      Provider<AddDevicePresenter> mRoomPresenterProvider) {
    return new AddDeviceActivity_MembersInjector(
        mBleWrapperProvider,
        meshNavigatorProvider,
        mAnalyticsManagerProvider,
        fragmentDispatchingAndroidInjectorProvider,
        mRoomPresenterProvider);
  }

  @Override
  public void injectMembers(AddDeviceActivity instance) {
    // Checked before any provider is called, so a null activity triggers no dependency creation.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.mBleWrapper = mBleWrapperProvider.get();
    instance.meshNavigator = meshNavigatorProvider.get();
    instance.mAnalyticsManager = mAnalyticsManagerProvider.get();
    instance.fragmentDispatchingAndroidInjector = fragmentDispatchingAndroidInjectorProvider.get();
    // Each injection asks the provider again, so the presenter is shared between activities only
    // if the provider returns a shared instance.
    instance.mRoomPresenter = mRoomPresenterProvider.get();
  }
}
