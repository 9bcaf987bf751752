/*
 * Gives VerificationFragment a place in Dagger's Android injection. Its subcomponent factory is
 * bound into the injector map under the fragment's class, and the subcomponent is declared on the
 * module so the parent component can create it.
 */
package com.renbevia.smartplus.di.modules;

import com.renbevia.smartplus.presentation.refactor_view.createaccount.VerificationFragment;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

@dagger.Module(subcomponents = FragmentModule_BindVerificationFragment.VerificationFragmentSubcomponent.class)
public abstract class FragmentModule_BindVerificationFragment {
  private FragmentModule_BindVerificationFragment() {}

  /**
   * A second binding under VerificationFragment.class elsewhere in the same graph would make
   * Dagger reject the map.
   */
  @Binds
  @IntoMap
  @ClassKey(VerificationFragment.class)
  abstract AndroidInjector.Factory<?> bindAndroidInjectorFactory(
      VerificationFragmentSubcomponent.Factory builder);

  @Subcomponent
  public interface VerificationFragmentSubcomponent extends AndroidInjector<VerificationFragment> {
    @Subcomponent.Factory
    interface Factory extends AndroidInjector.Factory<VerificationFragment> {}
  }
}
