/*
 * Registers the injector for RoutinesActivity; the module's preset name comes from the method in
 * ActivityModule. The subcomponent's factory goes into the injector map under RoutinesActivity.
 */
package com.renbevia.smartplus.di.modules;

import com.renbevia.smartplus.presentation.refactor_view.preset.RoutinesActivity;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

@dagger.Module(subcomponents = ActivityModule_BindPresetActivity.RoutinesActivitySubcomponent.class)
public abstract class ActivityModule_BindPresetActivity {
  private ActivityModule_BindPresetActivity() {}

  /**
   * The key, not the module name, decides which activity this factory serves.
   */
  @Binds
  @IntoMap
  @ClassKey(RoutinesActivity.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
      RoutinesActivitySubcomponent.Factory builder);

  @Subcomponent
  public interface RoutinesActivitySubcomponent extends AndroidInjector<RoutinesActivity> {
    @Subcomponent.Factory
    interface Factory extends AndroidInjector.Factory<RoutinesActivity> {}
  }
}
