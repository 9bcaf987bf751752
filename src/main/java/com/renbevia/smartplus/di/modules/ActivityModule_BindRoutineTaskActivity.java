/*
 * Registers RoutineTaskActivity for injection by declaring a subcomponent and binding its factory
 * into the application's class-keyed injector map.
 */
package com.renbevia.smartplus.di.modules;

import com.renbevia.smartplus.presentation.refactor_view.routine.RoutineTaskActivity;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

@dagger.Module(subcomponents = ActivityModule_BindRoutineTaskActivity.RoutineTaskActivitySubcomponent.class)
public abstract class ActivityModule_BindRoutineTaskActivity {
  private ActivityModule_BindRoutineTaskActivity() {}

  @Binds
  @IntoMap
  @ClassKey(RoutineTaskActivity.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
      RoutineTaskActivitySubcomponent.Factory builder);

  /**
   * Serves only RoutineTaskActivity, matched by exact class; RoutineTaskDetailActivity has a
   * separate subcomponent of its own.
   */
  @Subcomponent
  public interface RoutineTaskActivitySubcomponent extends AndroidInjector<RoutineTaskActivity> {
    @Subcomponent.Factory
    interface Factory extends AndroidInjector.Factory<RoutineTaskActivity> {}
  }
}
