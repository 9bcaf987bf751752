/*
 * Root dependency graph: the application builds it through Builder, handing in its Application,
 * and then injects itself. The listed modules supply the singletons and the maps of injectors for
 * activities and fragments.
 */
package com.renbevia.smartplus.di.components;

import android.app.Application;

import com.renbevia.smartplus.SmartPlusApplication;
import com.renbevia.smartplus.di.modules.ActivityModule;
import com.renbevia.smartplus.di.modules.AppModule;
import com.renbevia.smartplus.di.modules.BluetoothModule;
import com.renbevia.smartplus.di.modules.FragmentModule;

import javax.inject.Singleton;

import dagger.BindsInstance;
import dagger.Component;
import dagger.android.support.AndroidSupportInjectionModule;

@Singleton
@Component(modules = {
        AndroidSupportInjectionModule.class,
        AppModule.class,
        BluetoothModule.class,
        ActivityModule.class,
        FragmentModule.class})
public interface ApplicationComponent {

    // Fills the @Inject members of the application object; nothing is injected into it until this
    // is called.
    void inject(SmartPlusApplication application);

    @Component.Builder
    interface Builder {
        @BindsInstance
        Builder application(Application application);

        ApplicationComponent build();
    }
}
