/*
 * Supplies the subcomponent that injects ProfileActivity and binds its factory into the
 * application's class-keyed injector map.
 */
package com.renbevia.smartplus.di.modules;

import com.renbevia.smartplus.presentation.refactor_view.profile.ProfileActivity;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

@dagger.Module(subcomponents = ActivityModule_BindProfileActivity.ProfileActivitySubcomponent.class)
public abstract class ActivityModule_BindProfileActivity {
  private ActivityModule_BindProfileActivity() {}

  /**
   * When a ProfileActivity is injected, its class picks this factory from the map, and the factory
   * builds a subcomponent that injects the activity's members.
   */
  @Binds
  @IntoMap
  @ClassKey(ProfileActivity.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
      ProfileActivitySubcomponent.Factory builder);

  @Subcomponent
  public interface ProfileActivitySubcomponent extends AndroidInjector<ProfileActivity> {
    @Subcomponent.Factory
    interface Factory extends AndroidInjector.Factory<ProfileActivity> {}
  }
}
