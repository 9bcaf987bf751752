/*
 * Lets Dagger's Android injector fill in a CreateAccountFragment. The module declares a
 * subcomponent for that fragment and puts the subcomponent's factory into the injector map under
 * the fragment's class, which is where the lookup finds it when the fragment asks to be injected.
 */
package com.renbevia.smartplus.di.modules;

import com.renbevia.smartplus.presentation.refactor_view.createaccount.CreateAccountFragment;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

@dagger.Module(subcomponents = FragmentModule_BindCreateAccountFragment.CreateAccountFragmentSubcomponent.class)
public abstract class FragmentModule_BindCreateAccountFragment {
  /**
   * A private constructor means no instance or subclass; Dagger only reads the annotations.
   */
  private FragmentModule_BindCreateAccountFragment() {}

  @Binds
  @IntoMap
  @ClassKey(CreateAccountFragment.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
      CreateAccountFragmentSubcomponent.Factory builder);

  @Subcomponent
  public interface CreateAccountFragmentSubcomponent extends AndroidInjector<CreateAccountFragment> {
    @Subcomponent.Factory
    interface Factory extends AndroidInjector.Factory<CreateAccountFragment> {}
  }
}
