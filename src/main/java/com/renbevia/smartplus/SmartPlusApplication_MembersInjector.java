/*
 * Fills the two @Inject fields of SmartPlusApplication. On each call, injectMembers calls each
 * Provider's get once, the Android injector first and the job dispatcher second. Each value goes
 * to a static setter that writes the field directly. This works because a Kotlin lateinit
 * property's backing field has its setter's visibility, here public.
 */
package com.renbevia.smartplus;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;

import javax.inject.Provider;

public final class SmartPlusApplication_MembersInjector implements MembersInjector<SmartPlusApplication> {
  private final Provider<DispatchingAndroidInjector<Object>> dispatchingAndroidInjectorProvider;

  private final Provider<FirebaseJobDispatcher> firebaseJobDispatcherProvider;

  public SmartPlusApplication_MembersInjector(
      Provider<DispatchingAndroidInjector<Object>> dispatchingAndroidInjectorProvider,
      Provider<FirebaseJobDispatcher> firebaseJobDispatcherProvider) {
    this.dispatchingAndroidInjectorProvider = dispatchingAndroidInjectorProvider;
    this.firebaseJobDispatcherProvider = firebaseJobDispatcherProvider;
  }

  /**
   * Static factory equal to the constructor; it keeps both providers for later injections.
   */
  public static MembersInjector<SmartPlusApplication> create(
      Provider<DispatchingAndroidInjector<Object>> dispatchingAndroidInjectorProvider,
      Provider<FirebaseJobDispatcher> firebaseJobDispatcherProvider) {
    return new SmartPlusApplication_MembersInjector(dispatchingAndroidInjectorProvider, firebaseJobDispatcherProvider);
  }

  @Override
  public void injectMembers(SmartPlusApplication instance) {
    injectDispatchingAndroidInjector(instance, dispatchingAndroidInjectorProvider.get());
    injectFirebaseJobDispatcher(instance, firebaseJobDispatcherProvider.get());
  }

  /**
   * Can be used on its own to set just this field.
   */
  public static void injectDispatchingAndroidInjector(SmartPlusApplication instance,
      DispatchingAndroidInjector<Object> dispatchingAndroidInjector) {
    instance.dispatchingAndroidInjector = dispatchingAndroidInjector;
  }

  public static void injectFirebaseJobDispatcher(SmartPlusApplication instance,
      FirebaseJobDispatcher firebaseJobDispatcher) {
    instance.firebaseJobDispatcher = firebaseJobDispatcher;
  }
}
