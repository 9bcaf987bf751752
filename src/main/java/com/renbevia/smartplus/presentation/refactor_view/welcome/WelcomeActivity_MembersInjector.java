/*
 * Fills the dependency fields of a WelcomeActivity from three providers held since construction.
 * Each injectMembers call takes one value from each provider, passes the BLE wrapper and the
 * fragment injector to the base activity's injector methods, and assigns the permission manager
 * itself. The static create method builds an instance exactly as the constructor does.
 */
package com.renbevia.smartplus.presentation.refactor_view.welcome;

import com.renbevia.smartplus.ble.BleWrapper;
import com.renbevia.smartplus.refactor_common.BaseActivity_MembersInjector;
import com.renbevia.smartplus.utils.PermissionManager;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class WelcomeActivity_MembersInjector implements MembersInjector<WelcomeActivity> {
  private final Provider<BleWrapper> mBleWrapperProvider;

  private final Provider<DispatchingAndroidInjector<Object>> fragmentDispatchingAndroidInjectorProvider;

  private final Provider<PermissionManager> mPermissionManagerProvider;

  public WelcomeActivity_MembersInjector(Provider<BleWrapper> mBleWrapperProvider,
      Provider<DispatchingAndroidInjector<Object>> fragmentDispatchingAndroidInjectorProvider,
      Provider<PermissionManager> mPermissionManagerProvider) {
    this.mBleWrapperProvider = mBleWrapperProvider;
    this.fragmentDispatchingAndroidInjectorProvider = fragmentDispatchingAndroidInjectorProvider;
    this.mPermissionManagerProvider = mPermissionManagerProvider;
  }

  public static MembersInjector<WelcomeActivity> create(
      Provider<BleWrapper> mBleWrapperProvider,
      Provider<DispatchingAndroidInjector<Object>> fragmentDispatchingAndroidInjectorProvider,
      Provider<PermissionManager> mPermissionManagerProvider) {
    return new WelcomeActivity_MembersInjector(mBleWrapperProvider, fragmentDispatchingAndroidInjectorProvider, mPermissionManagerProvider);
  }

  @Override
  public void injectMembers(WelcomeActivity instance) {
    // These two fields are set through BaseActivity_MembersInjector rather than here, so field
    // handling for the base activity lives in one place.
    BaseActivity_MembersInjector.injectMBleWrapper(instance, mBleWrapperProvider.get());
    BaseActivity_MembersInjector.injectFragmentDispatchingAndroidInjector(instance, fragmentDispatchingAndroidInjectorProvider.get());
    injectMPermissionManager(instance, mPermissionManagerProvider.get());
  }

  // Static, so it can be called with an existing PermissionManager and no injector instance; the
  // direct field write requires the field to be visible from this package.
  public static void injectMPermissionManager(WelcomeActivity instance,
      PermissionManager mPermissionManager) {
    instance.mPermissionManager = mPermissionManager;
  }
}
