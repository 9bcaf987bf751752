/*
 * Provides MoreSpeakerActivity's injector by declaring a subcomponent for it and binding the
 * subcomponent's factory into the application's injector map by class.
 */
package com.renbevia.smartplus.di.modules;

import com.renbevia.smartplus.presentation.refactor_view.onboarding.MoreSpeakerActivity;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

@dagger.Module(subcomponents = ActivityModule_BindMoreSpeakerActivity.MoreSpeakerActivitySubcomponent.class)
public abstract class ActivityModule_BindMoreSpeakerActivity {
  private ActivityModule_BindMoreSpeakerActivity() {}

  @Binds
  @IntoMap
  @ClassKey(MoreSpeakerActivity.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
      MoreSpeakerActivitySubcomponent.Factory builder);

  @Subcomponent
  public interface MoreSpeakerActivitySubcomponent extends AndroidInjector<MoreSpeakerActivity> {
    /**
     * Extends the generic factory without adding methods, so it fits the map's value type while
     * staying specific to MoreSpeakerActivity.
     */
    @Subcomponent.Factory
    interface Factory extends AndroidInjector.Factory<MoreSpeakerActivity> {}
  }
}
