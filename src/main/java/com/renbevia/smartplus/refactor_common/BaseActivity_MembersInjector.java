/*
 * Sets BaseActivity's three injected fields, the BLE wrapper, the fragment injector and the
 * permission manager, from Dagger providers kept since construction. injectMembers fetches each
 * object in turn and passes it to that field's static setter, and the setters can also be called
 * one at a time. The fields are written directly, so none of them can be private in BaseActivity.
 */
package com.renbevia.smartplus.refactor_common;

import com.renbevia.smartplus.ble.BleWrapper;
import com.renbevia.smartplus.utils.PermissionManager;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class BaseActivity_MembersInjector implements MembersInjector<BaseActivity> {
  private final Provider<BleWrapper> mBleWrapperProvider;

  private final Provider<DispatchingAndroidInjector<Object>> fragmentDispatchingAndroidInjectorProvider;

  private final Provider<PermissionManager> mPermissionManagerProvider;

  public BaseActivity_MembersInjector(Provider<BleWrapper> mBleWrapperProvider,
      Provider<DispatchingAndroidInjector<Object>> fragmentDispatchingAndroidInjectorProvider,
      Provider<PermissionManager> mPermissionManagerProvider) {
    this.mBleWrapperProvider = mBleWrapperProvider;
    this.fragmentDispatchingAndroidInjectorProvider = fragmentDispatchingAndroidInjectorProvider;
    this.mPermissionManagerProvider = mPermissionManagerProvider;
  }

  public static MembersInjector<BaseActivity> create(Provider<BleWrapper> mBleWrapperProvider,
      Provider<DispatchingAndroidInjector<Object>> fragmentDispatchingAndroidInjectorProvider,
      Provider<PermissionManager> mPermissionManagerProvider) {
    return new BaseActivity_MembersInjector(mBleWrapperProvider, fragmentDispatchingAndroidInjectorProvider, mPermissionManagerProvider);
  }

  @Override
  public void injectMembers(BaseActivity instance) {
    // Fields are filled in the order BLE wrapper, fragment injector, permission manager. If a
    // provider's get() throws, the fields before it are already set and the later ones stay unset.
    injectMBleWrapper(instance, mBleWrapperProvider.get());
    injectFragmentDispatchingAndroidInjector(instance, fragmentDispatchingAndroidInjectorProvider.get());
    injectMPermissionManager(instance, mPermissionManagerProvider.get());
  }

  // Each setter overwrites the field whatever it held, so injecting twice replaces the earlier
  // objects.
  public static void injectMBleWrapper(BaseActivity instance, BleWrapper mBleWrapper) {
    instance.mBleWrapper = mBleWrapper;
  }

  public static void injectFragmentDispatchingAndroidInjector(BaseActivity instance,
      DispatchingAndroidInjector<Object> fragmentDispatchingAndroidInjector) {
    instance.fragmentDispatchingAndroidInjector = fragmentDispatchingAndroidInjector;
  }

  public static void injectMPermissionManager(BaseActivity instance,
      PermissionManager mPermissionManager) {
    instance.mPermissionManager = mPermissionManager;
  }
}
