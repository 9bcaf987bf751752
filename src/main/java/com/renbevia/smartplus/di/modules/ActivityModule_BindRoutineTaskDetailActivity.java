/*
 * Declares the injector subcomponent for RoutineTaskDetailActivity and adds its factory to the
 * application's injector map under that activity's class, alongside the entries for the other
 * routine screens.
 */
package com.renbevia.smartplus.di.modules;

import com.renbevia.smartplus.presentation.refactor_view.routine.RoutineTaskDetailActivity;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

@dagger.Module(subcomponents = ActivityModule_BindRoutineTaskDetailActivity.RoutineTaskDetailActivitySubcomponent.class)
public abstract class ActivityModule_BindRoutineTaskDetailActivity {
  private ActivityModule_BindRoutineTaskDetailActivity() {}

  /**
   * The map holds wildcard factory values; the lookup by class is what pairs this factory with
   * RoutineTaskDetailActivity at injection time.
   */
  @Binds
  @IntoMap
  @ClassKey(RoutineTaskDetailActivity.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
      RoutineTaskDetailActivitySubcomponent.Factory builder);

  @Subcomponent
  public interface RoutineTaskDetailActivitySubcomponent extends AndroidInjector<RoutineTaskDetailActivity> {
    @Subcomponent.Factory
    interface Factory extends AndroidInjector.Factory<RoutineTaskDetailActivity> {}
  }
}
