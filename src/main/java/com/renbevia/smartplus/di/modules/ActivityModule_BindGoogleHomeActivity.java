/*
 * Registers GoogleHomeActivity for injection through a subcomponent whose factory is bound into
 * the application's injector map under the activity's class key.
 */
package com.renbevia.smartplus.di.modules;

import com.renbevia.smartplus.presentation.refactor_view.onboarding.googlehome.GoogleHomeActivity;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

@dagger.Module(subcomponents = ActivityModule_BindGoogleHomeActivity.GoogleHomeActivitySubcomponent.class)
public abstract class ActivityModule_BindGoogleHomeActivity {
  private ActivityModule_BindGoogleHomeActivity() {}

  /**
   * The lookup uses the exact runtime class, so a subclass of GoogleHomeActivity would not find
   * this entry and would need one of its own.
   */
  @Binds
  @IntoMap
  @ClassKey(GoogleHomeActivity.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
      GoogleHomeActivitySubcomponent.Factory builder);

  @Subcomponent
  public interface GoogleHomeActivitySubcomponent extends AndroidInjector<GoogleHomeActivity> {
    @Subcomponent.Factory
    interface Factory extends AndroidInjector.Factory<GoogleHomeActivity> {}
  }
}
