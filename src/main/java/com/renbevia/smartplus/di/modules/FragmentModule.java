/*
 * Lists the androidx fragments that get members injection; each method yields a subcomponent and a
 * map entry keyed by the fragment's class. Because the application component includes this module,
 * these entries sit in the application's injector map rather than in any activity subcomponent.
 */
package com.renbevia.smartplus.di.modules;

import com.renbevia.smartplus.presentation.refactor_view.createaccount.CreateAccountFragment;
import com.renbevia.smartplus.presentation.refactor_view.createaccount.VerificationFragment;
import com.renbevia.smartplus.presentation.refactor_view.forgetpassword.ForgetPasswordFragment;
import com.renbevia.smartplus.presentation.refactor_view.room.DeviceListFragment;
import com.renbevia.smartplus.presentation.refactor_view.room.MasterControlFragment;
import com.renbevia.smartplus.presentation.refactor_view.signin.LoginFragment;

import dagger.Module;
import dagger.android.ContributesAndroidInjector;

@Module
public abstract class FragmentModule {
    /**
     * Only the return types matter. A fragment left out of this list fails when injected, since no
     * factory is found for its class.
     */
    @ContributesAndroidInjector
    abstract LoginFragment bindLoginFragment();

    @ContributesAndroidInjector
    abstract CreateAccountFragment bindCreateAccountFragment();

    @ContributesAndroidInjector
    abstract VerificationFragment bindVerificationFragment();

    @ContributesAndroidInjector
    abstract ForgetPasswordFragment bindForgetPasswordFragment();

    @ContributesAndroidInjector
    abstract MasterControlFragment bindMasterControlFragment();

    @ContributesAndroidInjector
    abstract DeviceListFragment bindDeviceListFragment();
}
