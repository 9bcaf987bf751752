/*
 * Fills a RoomActivity's injected fields from four Providers handed to the constructor or to
 * create. injectMembers calls get on each provider at injection time, so each provider's own
 * scoping decides whether instances are shared. The first three values go through
 * BaseActivity_MembersInjector's static setters, and the analytics manager is written straight
 * into the activity's field.
 */
package com.renbevia.smartplus.presentation.refactor_view.room;

import com.renbevia.smartplus.ble.BleWrapper;
import com.renbevia.smartplus.refactor_common.BaseActivity_MembersInjector;
import com.renbevia.smartplus.utils.AnalyticsManager;
import com.renbevia.smartplus.utils.PermissionManager;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;

import javax.inject.Provider;

public final class RoomActivity_MembersInjector implements MembersInjector<RoomActivity> {
  private final Provider<BleWrapper> mBleWrapperProvider;

  private final Provider<DispatchingAndroidInjector<Object>> fragmentDispatchingAndroidInjectorProvider;

  private final Provider<PermissionManager> mPermissionManagerProvider;

  private final Provider<AnalyticsManager> mAnalyticsManagerProvider;

  public RoomActivity_MembersInjector(Provider<BleWrapper> mBleWrapperProvider,
      Provider<DispatchingAndroidInjector<Object>> fragmentDispatchingAndroidInjectorProvider,
      Provider<PermissionManager> mPermissionManagerProvider,
      Provider<AnalyticsManager> mAnalyticsManagerProvider) {
    this.mBleWrapperProvider = mBleWrapperProvider;
    this.fragmentDispatchingAndroidInjectorProvider = fragmentDispatchingAndroidInjectorProvider;
    this.mPermissionManagerProvider = mPermissionManagerProvider;
    this.mAnalyticsManagerProvider = mAnalyticsManagerProvider;
  }

  public static MembersInjector<RoomActivity> create(
      Provider<BleWrapper> mBleWrapperProvider,
      Provider<DispatchingAndroidInjector<Object>> fragmentDispatchingAndroidInjectorProvider,
      Provider<PermissionManager> mPermissionManagerProvider,
      Provider<AnalyticsManager> mAnalyticsManagerProvider) {
    return new RoomActivity_MembersInjector(mBleWrapperProvider, fragmentDispatchingAndroidInjectorProvider, mPermissionManagerProvider, mAnalyticsManagerProvider);
  }

  /**
   * The base-class fields are set first, in the order below, and the activity's own field last.
   */
  @Override
  public void injectMembers(RoomActivity instance) {
    BaseActivity_MembersInjector.injectMBleWrapper(instance, mBleWrapperProvider.get());
    BaseActivity_MembersInjector.injectFragmentDispatchingAndroidInjector(instance, fragmentDispatchingAndroidInjectorProvider.get());
    BaseActivity_MembersInjector.injectMPermissionManager(instance, mPermissionManagerProvider.get());
    injectMAnalyticsManager(instance, mAnalyticsManagerProvider.get());
  }

  /**
   * Being static, it can set this one field without an injector instance. It assigns the field
   * directly, so the field cannot be private.
   */
  public static void injectMAnalyticsManager(RoomActivity instance, AnalyticsManager mAnalyticsManager) {
    instance.mAnalyticsManager = mAnalyticsManager;
  }
}
