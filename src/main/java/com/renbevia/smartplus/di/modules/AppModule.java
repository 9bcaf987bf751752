/*
 * Provides the application-wide singletons: the Context, a job dispatcher, the Firebase analytics
 * instance and the analytics manager built on it, a download task, and the mesh navigator. The
 * @Singleton scope means each is created at most once per component.
 */
package com.renbevia.smartplus.di.modules;

import android.app.Application;
import android.content.Context;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.renbevia.smartplus.SmartPlusApplication;
import com.renbevia.smartplus.meshbridge.MeshNavigator;
import com.renbevia.smartplus.utils.AnalyticsManager;
import com.renbevia.smartplus.utils.DownloadTask;

import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;

@Module
public class AppModule {

    @Provides
    @Singleton
    public Context provideContext(Application application) {
        // The Application handed to the component builder is the only Context binding, so every
        // Context consumer here receives the application rather than an activity.
        return application;
    }

    @Provides
    @Singleton
    public FirebaseJobDispatcher getFirebaseDispatcher(Context context) {
        return new FirebaseJobDispatcher(new GooglePlayDriver(context));
    }

    @Provides
    @Singleton
    public FirebaseAnalytics providesFireBaseAnalyticsInstance(Context context) {
        return FirebaseAnalytics.getInstance(context);
    }

    @Provides
    @Singleton
    public AnalyticsManager providesAnalyticsManager(FirebaseAnalytics firebaseAnalytics) {
        // Wraps the singleton analytics instance provided by the method above.
        return new AnalyticsManager(firebaseAnalytics);
    }

    @Provides
    @Singleton
    public DownloadTask providesDownloadManager() {
        return new DownloadTask();
    }

    // the application's own, which the services also use
    @Provides
    @Singleton
    public MeshNavigator providesMeshNavigator(Context context) {
        // Throws ClassCastException if the application context is not a SmartPlusApplication.
        return ((SmartPlusApplication) context.getApplicationContext()).getMeshNavigator();
    }
}
