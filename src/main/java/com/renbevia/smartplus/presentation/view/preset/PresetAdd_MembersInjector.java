/*
 * Fills the dependency fields of an existing PresetAdd, including its PresetPresenter, from five
 * providers stored at construction; create only forwards to the constructor. injectMembers rejects
 * a null target, then calls each provider's get() once and assigns the result directly. The target
 * fields must therefore be non-private and visible to this class. The writes follow the providers'
 * order, and a provider that throws leaves the later fields unset.
 */
package com.renbevia.smartplus.presentation.view.preset;

import com.renbevia.smartplus.ble.BleWrapper;
import com.renbevia.smartplus.meshbridge.MeshNavigator;
import com.renbevia.smartplus.utils.AnalyticsManager;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;

import javax.inject.Provider;

public final class PresetAdd_MembersInjector implements MembersInjector<PresetAdd> {
  private final Provider<BleWrapper> mBleWrapperProvider;

  private final Provider<MeshNavigator> meshNavigatorProvider;

  private final Provider<AnalyticsManager> mAnalyticsManagerProvider;

  private final Provider<DispatchingAndroidInjector<Object>> fragmentDispatchingAndroidInjectorProvider;

  /**
   * Its get() goes through whatever binding supplies PresetPresenter. If that binding is
   * PresetPresenter_Factory, each call builds a new presenter with an interactor and then injects
   * its navigator.
   */
  private final Provider<PresetPresenter> presetPresenterProvider;

  public PresetAdd_MembersInjector(
      Provider<BleWrapper> mBleWrapperProvider,
      Provider<MeshNavigator> meshNavigatorProvider,
      Provider<AnalyticsManager> mAnalyticsManagerProvider,
      Provider<DispatchingAndroidInjector<Object>> fragmentDispatchingAndroidInjectorProvider,
      Provider<PresetPresenter> presetPresenterProvider) {
    this.mBleWrapperProvider = mBleWrapperProvider;
    this.meshNavigatorProvider = meshNavigatorProvider;
    this.mAnalyticsManagerProvider = mAnalyticsManagerProvider;
    this.fragmentDispatchingAndroidInjectorProvider = fragmentDispatchingAndroidInjectorProvider;
    this.presetPresenterProvider = presetPresenterProvider;
  }

  public static MembersInjector<PresetAdd> create(
      Provider<BleWrapper> mBleWrapperProvider,
      Provider<MeshNavigator> meshNavigatorProvider,
      Provider<AnalyticsManager> mAnalyticsManagerProvider,
      Provider<DispatchingAndroidInjector<Object>> fragmentDispatchingAndroidInjectorProvider,
      Provider<PresetPresenter> presetPresenterProvider) {
    return new PresetAdd_MembersInjector(
        mBleWrapperProvider,
        meshNavigatorProvider,
        mAnalyticsManagerProvider,
        fragmentDispatchingAndroidInjectorProvider,
        presetPresenterProvider);
  }

  @Override
  public void injectMembers(PresetAdd instance) {
    // Fails before any provider is asked, so a null target triggers no provider calls.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.mBleWrapper = mBleWrapperProvider.get();
    instance.meshNavigator = meshNavigatorProvider.get();
    instance.mAnalyticsManager = mAnalyticsManagerProvider.get();
    instance.fragmentDispatchingAndroidInjector =
        fragmentDispatchingAndroidInjectorProvider.get();
    // Written last, after the four shared fields, so a failure in any earlier provider leaves
    // presetPresenter null.
    instance.presetPresenter = presetPresenterProvider.get();
  }
}
