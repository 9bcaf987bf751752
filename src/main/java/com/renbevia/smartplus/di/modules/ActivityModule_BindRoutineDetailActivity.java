/*
 * Gives RoutineDetailActivity an injector: its subcomponent is declared on this module, and the
 * subcomponent's factory is bound into the application's injector map keyed by the activity class.
 */
package com.renbevia.smartplus.di.modules;

import com.renbevia.smartplus.presentation.refactor_view.routine.RoutineDetailActivity;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

@dagger.Module(subcomponents = ActivityModule_BindRoutineDetailActivity.RoutineDetailActivitySubcomponent.class)
public abstract class ActivityModule_BindRoutineDetailActivity {
  private ActivityModule_BindRoutineDetailActivity() {}

  /**
   * Only one binding may use this key; a duplicate key in the map fails when the graph is built.
   */
  @Binds
  @IntoMap
  @ClassKey(RoutineDetailActivity.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
      RoutineDetailActivitySubcomponent.Factory builder);

  @Subcomponent
  public interface RoutineDetailActivitySubcomponent extends AndroidInjector<RoutineDetailActivity> {
    @Subcomponent.Factory
    interface Factory extends AndroidInjector.Factory<RoutineDetailActivity> {}
  }
}
