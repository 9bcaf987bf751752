/*
 * Declares a Dagger subcomponent for the PresetAdd activity and binds that subcomponent's builder
 * into the class-keyed map of activity injector factories. dagger.android uses this entry to
 * inject PresetAdd.
 */
package com.renbevia.smartplus.di.modules;

import android.app.Activity;

import com.renbevia.smartplus.presentation.view.preset.PresetAdd;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.multibindings.ClassKey;
import dagger.android.AndroidInjector;
import dagger.multibindings.IntoMap;

@dagger.Module(subcomponents = ActivityModule_BindPresetAdd.PresetAddSubcomponent.class)
public abstract class ActivityModule_BindPresetAdd {
  private ActivityModule_BindPresetAdd() {}

  /**
   * The builder is bound as the map value without any adapter, since AndroidInjector.Builder
   * already is an AndroidInjector.Factory.
   */
  @Binds
  @IntoMap
  @ClassKey(PresetAdd.class)
  abstract AndroidInjector.Factory<? extends Activity> bindAndroidInjectorFactory(
      PresetAddSubcomponent.Builder builder);

  @Subcomponent
  public interface PresetAddSubcomponent extends AndroidInjector<PresetAdd> {
    @Subcomponent.Builder
    abstract class Builder extends AndroidInjector.Builder<PresetAdd> {}
  }
}
