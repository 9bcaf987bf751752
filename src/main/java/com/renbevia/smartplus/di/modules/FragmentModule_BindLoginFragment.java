/*
 * Registers LoginFragment with Dagger's Android injection. A subcomponent for the fragment is
 * declared, and its factory is bound into the injector map under LoginFragment.class.
 */
package com.renbevia.smartplus.di.modules;

import com.renbevia.smartplus.presentation.refactor_view.signin.LoginFragment;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

@dagger.Module(subcomponents = FragmentModule_BindLoginFragment.LoginFragmentSubcomponent.class)
public abstract class FragmentModule_BindLoginFragment {
  private FragmentModule_BindLoginFragment() {}

  /**
   * The key must be the fragment's exact class; a subclass of LoginFragment finds no entry under
   * this key.
   */
  @Binds
  @IntoMap
  @ClassKey(LoginFragment.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
      LoginFragmentSubcomponent.Factory builder);

  @Subcomponent
  public interface LoginFragmentSubcomponent extends AndroidInjector<LoginFragment> {
    @Subcomponent.Factory
    interface Factory extends AndroidInjector.Factory<LoginFragment> {}
  }
}
