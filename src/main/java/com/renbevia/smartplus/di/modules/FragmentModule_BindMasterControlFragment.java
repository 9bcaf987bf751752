/*
 * Makes MasterControlFragment injectable through Dagger's Android injector. The module adds a
 * subcomponent to its parent, and it binds that subcomponent's factory into the map that injection
 * looks up by the fragment's class.
 */
package com.renbevia.smartplus.di.modules;

import com.renbevia.smartplus.presentation.refactor_view.room.MasterControlFragment;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

@dagger.Module(subcomponents = FragmentModule_BindMasterControlFragment.MasterControlFragmentSubcomponent.class)
public abstract class FragmentModule_BindMasterControlFragment {
  private FragmentModule_BindMasterControlFragment() {}

  @Binds
  @IntoMap
  @ClassKey(MasterControlFragment.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
      MasterControlFragmentSubcomponent.Factory builder);

  /**
   * The factory takes the fragment instance and builds the subcomponent that injects it.
   */
  @Subcomponent
  public interface MasterControlFragmentSubcomponent extends AndroidInjector<MasterControlFragment> {
    @Subcomponent.Factory
    interface Factory extends AndroidInjector.Factory<MasterControlFragment> {}
  }
}
