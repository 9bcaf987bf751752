/*
 * Declares the subcomponent that injects MeshRepairActivity and contributes its factory to the
 * application's activity injector map under that class.
 */
package com.renbevia.smartplus.di.modules;

import com.renbevia.smartplus.presentation.refactor_view.home.MeshRepairActivity;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

@dagger.Module(subcomponents = ActivityModule_BindMeshRepairActivity.MeshRepairActivitySubcomponent.class)
public abstract class ActivityModule_BindMeshRepairActivity {
  private ActivityModule_BindMeshRepairActivity() {}

  /**
   * The map's value type is a wildcard factory, so entries for many different activities can share
   * one map while each key still picks its own factory.
   */
  @Binds
  @IntoMap
  @ClassKey(MeshRepairActivity.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
      MeshRepairActivitySubcomponent.Factory builder);

  @Subcomponent
  public interface MeshRepairActivitySubcomponent extends AndroidInjector<MeshRepairActivity> {
    @Subcomponent.Factory
    interface Factory extends AndroidInjector.Factory<MeshRepairActivity> {}
  }
}
