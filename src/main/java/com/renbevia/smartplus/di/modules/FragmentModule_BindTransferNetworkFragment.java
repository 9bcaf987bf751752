/*
 * Makes TransferNetworkFragment injectable through the fragment injector map. The @Binds method
 * exposes the subcomponent's builder as an AndroidInjector.Factory under the fragment's class key,
 * so a lookup by that class returns the builder, which then creates the subcomponent that injects
 * the fragment.
 */
package com.renbevia.smartplus.di.modules;

import androidx.fragment.app.Fragment;

import com.renbevia.smartplus.presentation.view.setting.transfer.TransferNetworkFragment;

import dagger.Binds;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.multibindings.ClassKey;
import dagger.multibindings.IntoMap;

/**
 * Binds the injector for TransferNetworkFragment
 */
@dagger.Module(subcomponents = FragmentModule_BindTransferNetworkFragment.TransferNetworkFragmentSubcomponent.class)
public abstract class FragmentModule_BindTransferNetworkFragment {
    private FragmentModule_BindTransferNetworkFragment() {
    }

    /**
     * dagger-android looks the factory up by the injected object's class, so this key has to be
     * exactly TransferNetworkFragment.
     */
    @Binds
    @IntoMap
    @ClassKey(TransferNetworkFragment.class)
    abstract AndroidInjector.Factory<? extends Fragment> bindAndroidInjectorFactory(TransferNetworkFragmentSubcomponent.Builder builder);

    @Subcomponent
    public interface TransferNetworkFragmentSubcomponent extends AndroidInjector<TransferNetworkFragment> {
        @Subcomponent.Builder
        abstract class Builder extends AndroidInjector.Builder<TransferNetworkFragment> {
        }
    }
}
