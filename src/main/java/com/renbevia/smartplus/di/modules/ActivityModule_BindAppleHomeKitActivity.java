/*
 * Declares the subcomponent that injects AppleHomeKitActivity and maps its factory under that
 * activity's class in the application's injector map.
 */
package com.renbevia.smartplus.di.modules;

import com.renbevia.smartplus.presentation.refactor_view.applehomekit.AppleHomeKitActivity;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

@dagger.Module(subcomponents = ActivityModule_BindAppleHomeKitActivity.AppleHomeKitActivitySubcomponent.class)
public abstract class ActivityModule_BindAppleHomeKitActivity {
  private ActivityModule_BindAppleHomeKitActivity() {}

  /**
   * The class key must be unique across the map; a second entry for AppleHomeKitActivity would
   * stop the graph from building.
   */
  @Binds
  @IntoMap
  @ClassKey(AppleHomeKitActivity.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
      AppleHomeKitActivitySubcomponent.Factory builder);

  @Subcomponent
  public interface AppleHomeKitActivitySubcomponent extends AndroidInjector<AppleHomeKitActivity> {
    @Subcomponent.Factory
    interface Factory extends AndroidInjector.Factory<AppleHomeKitActivity> {}
  }
}
