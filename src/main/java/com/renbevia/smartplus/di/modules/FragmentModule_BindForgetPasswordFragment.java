/*
 * Lets a ForgetPasswordFragment be injected by Dagger's Android injector. The fragment's class
 * keys a map entry that holds this module's subcomponent factory, so an injection request for that
 * fragment builds the subcomponent, which then injects the fragment's members.
 */
package com.renbevia.smartplus.di.modules;

import com.renbevia.smartplus.presentation.refactor_view.forgetpassword.ForgetPasswordFragment;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

@dagger.Module(subcomponents = FragmentModule_BindForgetPasswordFragment.ForgetPasswordFragmentSubcomponent.class)
public abstract class FragmentModule_BindForgetPasswordFragment {
  private FragmentModule_BindForgetPasswordFragment() {}

  @Binds
  @IntoMap
  @ClassKey(ForgetPasswordFragment.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
      ForgetPasswordFragmentSubcomponent.Factory builder);

  /**
   * Its own members are only what injecting ForgetPasswordFragment needs. The module annotation
   * ties it to the parent component.
   */
  @Subcomponent
  public interface ForgetPasswordFragmentSubcomponent extends AndroidInjector<ForgetPasswordFragment> {
    @Subcomponent.Factory
    interface Factory extends AndroidInjector.Factory<ForgetPasswordFragment> {}
  }
}
