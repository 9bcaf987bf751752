/*
 * Fills five injected fields of an existing AboutActivity: a BLE wrapper, a mesh navigator, an
 * analytics manager, a fragment dispatching injector and its presenter. Each field has its own
 * provider, handed over once through the constructor or the static create method and kept for the
 * injector's lifetime. injectMembers checks the target for null, then assigns the fields in a
 * fixed order, calling get on each provider afresh.
 */
package com.renbevia.smartplus.presentation.view.about;

import androidx.fragment.app.Fragment;

import com.renbevia.smartplus.ble.BleWrapper;
import com.renbevia.smartplus.meshbridge.MeshNavigator;
import com.renbevia.smartplus.utils.AnalyticsManager;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;

import javax.inject.Provider;

public final class AboutActivity_MembersInjector implements MembersInjector<AboutActivity> {
  private final Provider<BleWrapper> mBleWrapperProvider;

  private final Provider<MeshNavigator> meshNavigatorProvider;

  private final Provider<AnalyticsManager> mAnalyticsManagerProvider;

  private final Provider<DispatchingAndroidInjector<Fragment>> fragmentDispatchingAndroidInjectorProvider;

  private final Provider<AboutPresenter> mAboutPresenterProvider;

  public AboutActivity_MembersInjector(
      Provider<BleWrapper> mBleWrapperProvider,
      Provider<MeshNavigator> meshNavigatorProvider,
      Provider<AnalyticsManager> mAnalyticsManagerProvider,
      Provider<DispatchingAndroidInjector<Fragment>> fragmentDispatchingAndroidInjectorProvider,
      Provider<AboutPresenter> mAboutPresenterProvider) {
    this.mBleWrapperProvider = mBleWrapperProvider;
    this.meshNavigatorProvider = meshNavigatorProvider;
    this.mAnalyticsManagerProvider = mAnalyticsManagerProvider;
    this.fragmentDispatchingAndroidInjectorProvider = fragmentDispatchingAndroidInjectorProvider;
    this.mAboutPresenterProvider = mAboutPresenterProvider;
  }

  /**
   * This static entry point matches the constructor argument for argument, so its parameter order
   * must stay aligned with the constructor's.
   */
  public static MembersInjector<AboutActivity> create(
      Provider<BleWrapper> mBleWrapperProvider,
      Provider<MeshNavigator> meshNavigatorProvider,
      Provider<AnalyticsManager> mAnalyticsManagerProvider,
      Provider<DispatchingAndroidInjector<Fragment>> fragmentDispatchingAndroidInjectorProvider,
      Provider<AboutPresenter> mAboutPresenterProvider) {
    return new AboutActivity_MembersInjector(
        mBleWrapperProvider,
        meshNavigatorProvider,
        mAnalyticsManagerProvider,
        fragmentDispatchingAndroidInjectorProvider,
        mAboutPresenterProvider);
  }

  @Override
  public void injectMembers(AboutActivity instance) {
    // Rejecting null first means no provider is called when there is no activity to receive the
    // values.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each provider's get runs on every call, so injecting the same activity twice replaces all
    // five fields with whatever the providers return at that time.
    instance.mBleWrapper = mBleWrapperProvider.get();
    instance.meshNavigator = meshNavigatorProvider.get();
    instance.mAnalyticsManager = mAnalyticsManagerProvider.get();
    instance.fragmentDispatchingAndroidInjector = fragmentDispatchingAndroidInjectorProvider.get();
    instance.mAboutPresenter = mAboutPresenterProvider.get();
  }
}
