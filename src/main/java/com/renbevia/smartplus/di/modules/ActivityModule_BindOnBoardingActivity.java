/*
 * Declares OnBoardingActivity's injector subcomponent and adds its factory to the application's
 * injector map under the OnBoardingActivity class.
 */
package com.renbevia.smartplus.di.modules;

import com.renbevia.smartplus.presentation.refactor_view.onboarding.OnBoardingActivity;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

@dagger.Module(subcomponents = ActivityModule_BindOnBoardingActivity.OnBoardingActivitySubcomponent.class)
public abstract class ActivityModule_BindOnBoardingActivity {
  private ActivityModule_BindOnBoardingActivity() {}

  /**
   * The parameter is the factory Dagger builds for the subcomponent listed on the module
   * annotation; binding it here is what makes that subcomponent reachable.
   */
  @Binds
  @IntoMap
  @ClassKey(OnBoardingActivity.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
      OnBoardingActivitySubcomponent.Factory builder);

  @Subcomponent
  public interface OnBoardingActivitySubcomponent extends AndroidInjector<OnBoardingActivity> {
    @Subcomponent.Factory
    interface Factory extends AndroidInjector.Factory<OnBoardingActivity> {}
  }
}
