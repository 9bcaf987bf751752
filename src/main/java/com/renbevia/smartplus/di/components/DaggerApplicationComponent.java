/*
 * Builds and holds the app's dependency graph. A Builder takes the Application, creates the two
 * modules and passes them to the constructor, which wires every provider once in initialize.
 * Application-wide objects (the context, job dispatcher, BLE wrapper, Firebase analytics instance
 * and analytics manager) sit behind caching providers, so one component instance hands out one of
 * each. Screen injection goes through a class-keyed map of subcomponent factory providers wrapped
 * in a DispatchingAndroidInjector. The application and the activities each receive such an
 * injector. Most activity subcomponents copy the shared BLE wrapper, a new injector and a new
 * PermissionManager into the instance; five screens also get the shared analytics manager.
 */
package com.renbevia.smartplus.di.components;

import android.app.Application;
import android.content.Context;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.renbevia.smartplus.SmartPlusApplication;
import com.renbevia.smartplus.SmartPlusApplication_MembersInjector;
import com.renbevia.smartplus.ble.BleWrapper;
import com.renbevia.smartplus.di.modules.ActivityModule_BindAboutActivity;
import com.renbevia.smartplus.di.modules.ActivityModule_BindAddDeviceActivity;
import com.renbevia.smartplus.di.modules.ActivityModule_BindAppleHomeKitActivity;
import com.renbevia.smartplus.di.modules.ActivityModule_BindCreateRoomActivity;
import com.renbevia.smartplus.di.modules.ActivityModule_BindFirmwareUpdateActivity;
import com.renbevia.smartplus.di.modules.ActivityModule_BindGoogleHomeActivity;
import com.renbevia.smartplus.di.modules.ActivityModule_BindHomeActivity;
import com.renbevia.smartplus.di.modules.ActivityModule_BindLoginActivity;
import com.renbevia.smartplus.di.modules.ActivityModule_BindMeshRepairActivity;
import com.renbevia.smartplus.di.modules.ActivityModule_BindMoreSpeakerActivity;
import com.renbevia.smartplus.di.modules.ActivityModule_BindNodeActivity;
import com.renbevia.smartplus.di.modules.ActivityModule_BindOnBoardingActivity;
import com.renbevia.smartplus.di.modules.ActivityModule_BindPresetActivity;
import com.renbevia.smartplus.di.modules.ActivityModule_BindProfileActivity;
import com.renbevia.smartplus.di.modules.ActivityModule_BindRoomActivity;
import com.renbevia.smartplus.di.modules.ActivityModule_BindRoutineDetailActivity;
import com.renbevia.smartplus.di.modules.ActivityModule_BindRoutineTaskActivity;
import com.renbevia.smartplus.di.modules.ActivityModule_BindRoutineTaskDetailActivity;
import com.renbevia.smartplus.di.modules.ActivityModule_BindWelcomeActivity;
import com.renbevia.smartplus.di.modules.AppModule;
import com.renbevia.smartplus.di.modules.AppModule_GetFirebaseDispatcherFactory;
import com.renbevia.smartplus.di.modules.AppModule_ProvideContextFactory;
import com.renbevia.smartplus.di.modules.AppModule_ProvidesAnalyticsManagerFactory;
import com.renbevia.smartplus.di.modules.AppModule_ProvidesFireBaseAnalyticsInstanceFactory;
import com.renbevia.smartplus.di.modules.BluetoothModule;
import com.renbevia.smartplus.di.modules.BluetoothModule_ProvidesBleWrapperFactory;
import com.renbevia.smartplus.di.modules.FragmentModule_BindCreateAccountFragment;
import com.renbevia.smartplus.di.modules.FragmentModule_BindDeviceListFragment;
import com.renbevia.smartplus.di.modules.FragmentModule_BindForgetPasswordFragment;
import com.renbevia.smartplus.di.modules.FragmentModule_BindLoginFragment;
import com.renbevia.smartplus.di.modules.FragmentModule_BindMasterControlFragment;
import com.renbevia.smartplus.di.modules.FragmentModule_BindVerificationFragment;
import com.renbevia.smartplus.presentation.refactor_view.about.AboutActivity;
import com.renbevia.smartplus.presentation.refactor_view.adddevice.AddDeviceActivity;
import com.renbevia.smartplus.presentation.refactor_view.adddevice.AddDeviceActivity_MembersInjector;
import com.renbevia.smartplus.presentation.refactor_view.applehomekit.AppleHomeKitActivity;
import com.renbevia.smartplus.presentation.refactor_view.createaccount.CreateAccountFragment;
import com.renbevia.smartplus.presentation.refactor_view.createaccount.VerificationFragment;
import com.renbevia.smartplus.presentation.refactor_view.firmware.FirmwareUpdateActivity;
import com.renbevia.smartplus.presentation.refactor_view.forgetpassword.ForgetPasswordFragment;
import com.renbevia.smartplus.presentation.refactor_view.home.CreateRoomActivity;
import com.renbevia.smartplus.presentation.refactor_view.home.CreateRoomActivity_MembersInjector;
import com.renbevia.smartplus.presentation.refactor_view.home.HomeActivity;
import com.renbevia.smartplus.presentation.refactor_view.home.MeshRepairActivity;
import com.renbevia.smartplus.presentation.refactor_view.home.MeshRepairActivity_MembersInjector;
import com.renbevia.smartplus.presentation.refactor_view.node.NodeActivity;
import com.renbevia.smartplus.presentation.refactor_view.node.NodeActivity_MembersInjector;
import com.renbevia.smartplus.presentation.refactor_view.onboarding.MoreSpeakerActivity;
import com.renbevia.smartplus.presentation.refactor_view.onboarding.OnBoardingActivity;
import com.renbevia.smartplus.presentation.refactor_view.onboarding.googlehome.GoogleHomeActivity;
import com.renbevia.smartplus.presentation.refactor_view.preset.RoutinesActivity;
import com.renbevia.smartplus.presentation.refactor_view.profile.ProfileActivity;
import com.renbevia.smartplus.presentation.refactor_view.room.DeviceListFragment;
import com.renbevia.smartplus.presentation.refactor_view.room.MasterControlFragment;
import com.renbevia.smartplus.presentation.refactor_view.room.RoomActivity;
import com.renbevia.smartplus.presentation.refactor_view.room.RoomActivity_MembersInjector;
import com.renbevia.smartplus.presentation.refactor_view.routine.RoutineDetailActivity;
import com.renbevia.smartplus.presentation.refactor_view.routine.RoutineTaskActivity;
import com.renbevia.smartplus.presentation.refactor_view.routine.RoutineTaskDetailActivity;
import com.renbevia.smartplus.presentation.refactor_view.signin.LoginActivity;
import com.renbevia.smartplus.presentation.refactor_view.signin.LoginActivity_MembersInjector;
import com.renbevia.smartplus.presentation.refactor_view.signin.LoginFragment;
import com.renbevia.smartplus.presentation.refactor_view.welcome.WelcomeActivity;
import com.renbevia.smartplus.refactor_common.BaseActivity_MembersInjector;
import com.renbevia.smartplus.utils.AnalyticsManager;
import com.renbevia.smartplus.utils.PermissionManager;

import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.DispatchingAndroidInjector_Factory;
import dagger.internal.DoubleCheck;
import dagger.internal.InstanceFactory;
import dagger.internal.MapBuilder;
import dagger.internal.Preconditions;

import java.util.Collections;
import java.util.Map;

import javax.inject.Provider;

/**
 * Unchecked warnings are silenced because the dispatch map is filled through raw Provider casts. A
 * provider of a specific factory type cannot go into a map typed by the generic
 * AndroidInjector.Factory without them.
 */
@SuppressWarnings("unchecked")
public final class DaggerApplicationComponent implements ApplicationComponent {
  /**
   * Constant provider around the Application given to the Builder. It is the root of the singleton
   * chain: provideContextProvider reads from it, and everything below reads from the Context.
   */
  private Provider<Application> applicationProvider;

  /**
   * Caching provider of the Context that AppModule builds from the Application. The job
   * dispatcher, BLE wrapper and Firebase analytics providers all take their Context from here, so
   * they share the single instance it caches.
   */
  private Provider<Context> provideContextProvider;

  /**
   * Caching provider of the analytics manager, built from the cached FirebaseAnalytics instance.
   * It is read only by the injectors of the five activities that have an analytics member: Room,
   * Node, CreateRoom, AddDevice and MeshRepair.
   */
  private Provider<AnalyticsManager> providesAnalyticsManagerProvider;

  /**
   * Caching provider of the FirebaseAnalytics instance. Its only reader in this component is
   * providesAnalyticsManagerProvider, so it is first built when an analytics manager is first
   * requested.
   */
  private Provider<FirebaseAnalytics> providesFireBaseAnalyticsInstanceProvider;

  /**
   * Caching provider of the BLE wrapper. Every activity filled through
   * BaseActivity_MembersInjector gets this one object for as long as this component lives, so
   * replacing the instance would affect all of those screens at once.
   */
  private Provider<BleWrapper> providesBleWrapperProvider;

  /**
   * Caching provider of the FirebaseJobDispatcher. Only injectSmartPlusApplication reads it, so
   * the dispatcher and the Context it needs are first built when the application is injected.
   */
  private Provider<FirebaseJobDispatcher> getFirebaseDispatcherProvider;

  /**
   * This and the following factory providers hold one entry per activity or fragment type. They do
   * not cache: each get returns a new factory object, and the factory classes have no fields. They
   * are read only through the map built in getMapOfClassOfAndProviderOfAndroidInjectorFactoryOf.
   */
  private Provider<ActivityModule_BindWelcomeActivity.WelcomeActivitySubcomponent.Factory>
      welcomeActivitySubcomponentFactoryProvider;

  private Provider<ActivityModule_BindHomeActivity.HomeActivitySubcomponent.Factory>
      homeActivitySubcomponentFactoryProvider;

  private Provider<ActivityModule_BindRoomActivity.RoomActivitySubcomponent.Factory>
      roomActivitySubcomponentFactoryProvider;

  private Provider<ActivityModule_BindNodeActivity.NodeActivitySubcomponent.Factory>
      nodeActivitySubcomponentFactoryProvider;

  private Provider<ActivityModule_BindAboutActivity.AboutActivitySubcomponent.Factory>
      aboutActivitySubcomponentFactoryProvider;

  private Provider<ActivityModule_BindLoginActivity.LoginActivitySubcomponent.Factory>
      loginActivitySubcomponentFactoryProvider;

  private Provider<ActivityModule_BindCreateRoomActivity.CreateRoomActivitySubcomponent.Factory>
      createRoomActivitySubcomponentFactoryProvider;

  private Provider<ActivityModule_BindAddDeviceActivity.AddDeviceActivitySubcomponent.Factory>
      addDeviceActivitySubcomponentFactoryProvider;

  private Provider<
          ActivityModule_BindFirmwareUpdateActivity.FirmwareUpdateActivitySubcomponent.Factory>
      firmwareUpdateActivitySubcomponentFactoryProvider;

  private Provider<ActivityModule_BindProfileActivity.ProfileActivitySubcomponent.Factory>
      profileActivitySubcomponentFactoryProvider;

  private Provider<ActivityModule_BindOnBoardingActivity.OnBoardingActivitySubcomponent.Factory>
      onBoardingActivitySubcomponentFactoryProvider;

  private Provider<ActivityModule_BindGoogleHomeActivity.GoogleHomeActivitySubcomponent.Factory>
      googleHomeActivitySubcomponentFactoryProvider;

  private Provider<
          ActivityModule_BindAppleHomeKitActivity.AppleHomeKitActivitySubcomponent.Factory>
      appleHomeKitActivitySubcomponentFactoryProvider;

  private Provider<ActivityModule_BindMeshRepairActivity.MeshRepairActivitySubcomponent.Factory>
      meshRepairActivitySubcomponentFactoryProvider;

  private Provider<ActivityModule_BindPresetActivity.RoutinesActivitySubcomponent.Factory>
      routinesActivitySubcomponentFactoryProvider;

  private Provider<
          ActivityModule_BindRoutineDetailActivity.RoutineDetailActivitySubcomponent.Factory>
      routineDetailActivitySubcomponentFactoryProvider;

  private Provider<ActivityModule_BindRoutineTaskActivity.RoutineTaskActivitySubcomponent.Factory>
      routineTaskActivitySubcomponentFactoryProvider;

  private Provider<
          ActivityModule_BindRoutineTaskDetailActivity.RoutineTaskDetailActivitySubcomponent
              .Factory>
      routineTaskDetailActivitySubcomponentFactoryProvider;

  private Provider<ActivityModule_BindMoreSpeakerActivity.MoreSpeakerActivitySubcomponent.Factory>
      moreSpeakerActivitySubcomponentFactoryProvider;

  /**
   * The fragment factory providers follow the same pattern as the activity ones. Their classes are
   * keys in the same dispatch map as the activities, so a single injector serves both kinds.
   */
  private Provider<FragmentModule_BindLoginFragment.LoginFragmentSubcomponent.Factory>
      loginFragmentSubcomponentFactoryProvider;

  private Provider<
          FragmentModule_BindCreateAccountFragment.CreateAccountFragmentSubcomponent.Factory>
      createAccountFragmentSubcomponentFactoryProvider;

  private Provider<FragmentModule_BindVerificationFragment.VerificationFragmentSubcomponent.Factory>
      verificationFragmentSubcomponentFactoryProvider;

  private Provider<
          FragmentModule_BindForgetPasswordFragment.ForgetPasswordFragmentSubcomponent.Factory>
      forgetPasswordFragmentSubcomponentFactoryProvider;

  private Provider<
          FragmentModule_BindMasterControlFragment.MasterControlFragmentSubcomponent.Factory>
      masterControlFragmentSubcomponentFactoryProvider;

  private Provider<FragmentModule_BindDeviceListFragment.DeviceListFragmentSubcomponent.Factory>
      deviceListFragmentSubcomponentFactoryProvider;

  /**
   * Private, so the only way in is Builder.build, which has already checked the Application. All
   * wiring happens in initialize before the constructor returns, so no inject call can see an
   * unset provider field.
   */
  private DaggerApplicationComponent(
      AppModule appModuleParam,
      BluetoothModule bluetoothModuleParam,
      Application applicationParam) {
    initialize(appModuleParam, bluetoothModuleParam, applicationParam);
  }

  /**
   * Callers set the Application on the returned builder and then call build. Calling build without
   * application throws, because the Builder requires that input.
   */
  public static ApplicationComponent.Builder builder() {
    return new Builder();
  }

  /**
   * Maps each activity and fragment class to the provider of its subcomponent factory. Every call
   * builds a new map, but the values are the same provider fields, so every injector built from it
   * dispatches to the same factories. Adding a screen takes a field, an initialize step and a put
   * here; a class missing from this map cannot be injected through the dispatcher.
   */
  private Map<Class<?>, Provider<AndroidInjector.Factory<?>>>
      getMapOfClassOfAndProviderOfAndroidInjectorFactoryOf() {
    // The 25 passed to newMapBuilder is a capacity hint that matches the 19 activity and 6
    // fragment entries below. Each entry needs the raw Provider cast to fit the generic map type.
    return MapBuilder.<Class<?>, Provider<AndroidInjector.Factory<?>>>newMapBuilder(25)
        .put(WelcomeActivity.class, (Provider) welcomeActivitySubcomponentFactoryProvider)
        .put(HomeActivity.class, (Provider) homeActivitySubcomponentFactoryProvider)
        .put(RoomActivity.class, (Provider) roomActivitySubcomponentFactoryProvider)
        .put(NodeActivity.class, (Provider) nodeActivitySubcomponentFactoryProvider)
        .put(AboutActivity.class, (Provider) aboutActivitySubcomponentFactoryProvider)
        .put(LoginActivity.class, (Provider) loginActivitySubcomponentFactoryProvider)
        .put(CreateRoomActivity.class, (Provider) createRoomActivitySubcomponentFactoryProvider)
        .put(AddDeviceActivity.class, (Provider) addDeviceActivitySubcomponentFactoryProvider)
        .put(
            FirmwareUpdateActivity.class,
            (Provider) firmwareUpdateActivitySubcomponentFactoryProvider)
        .put(ProfileActivity.class, (Provider) profileActivitySubcomponentFactoryProvider)
        .put(OnBoardingActivity.class, (Provider) onBoardingActivitySubcomponentFactoryProvider)
        .put(GoogleHomeActivity.class, (Provider) googleHomeActivitySubcomponentFactoryProvider)
        .put(AppleHomeKitActivity.class, (Provider) appleHomeKitActivitySubcomponentFactoryProvider)
        .put(MeshRepairActivity.class, (Provider) meshRepairActivitySubcomponentFactoryProvider)
        .put(RoutinesActivity.class, (Provider) routinesActivitySubcomponentFactoryProvider)
        .put(
            RoutineDetailActivity.class, (Provider) routineDetailActivitySubcomponentFactoryProvider)
        .put(RoutineTaskActivity.class, (Provider) routineTaskActivitySubcomponentFactoryProvider)
        .put(
            RoutineTaskDetailActivity.class,
            (Provider) routineTaskDetailActivitySubcomponentFactoryProvider)
        .put(MoreSpeakerActivity.class, (Provider) moreSpeakerActivitySubcomponentFactoryProvider)
        .put(LoginFragment.class, (Provider) loginFragmentSubcomponentFactoryProvider)
        .put(CreateAccountFragment.class, (Provider) createAccountFragmentSubcomponentFactoryProvider)
        .put(VerificationFragment.class, (Provider) verificationFragmentSubcomponentFactoryProvider)
        .put(ForgetPasswordFragment.class, (Provider) forgetPasswordFragmentSubcomponentFactoryProvider)
        .put(MasterControlFragment.class, (Provider) masterControlFragmentSubcomponentFactoryProvider)
        .put(DeviceListFragment.class, (Provider) deviceListFragmentSubcomponentFactoryProvider)
        .build();
  }

  /**
   * Wraps the class-keyed map in a new DispatchingAndroidInjector. The string-keyed map is empty
   * because every binding here is keyed by class. The injector looks up an instance's class, takes
   * the factory from that provider, creates a subcomponent for the instance and calls its inject.
   * An instance whose class has no entry makes inject throw.
   */
  private DispatchingAndroidInjector<Object> getDispatchingAndroidInjectorOfObject() {
    return DispatchingAndroidInjector_Factory.newInstance(
        getMapOfClassOfAndProviderOfAndroidInjectorFactoryOf(), Collections.<String, Provider<AndroidInjector.Factory<?>>>emptyMap());
  }

  /**
   * Wires every provider field. The factory providers come first; they only capture this, so their
   * order among themselves does not matter. The singleton chain after them must stay in dependency
   * order. Each create call stores the provider it is given, so reading a field before it is set
   * would pass a null provider into the factory.
   */
  @SuppressWarnings("unchecked")
  private void initialize(
      final AppModule appModuleParam,
      final BluetoothModule bluetoothModuleParam,
      final Application applicationParam) {
    // Each anonymous provider here returns a new factory on every get. The factories are inner
    // classes, so the subcomponents they build reach this component's cached providers rather than
    // separate copies.
    this.welcomeActivitySubcomponentFactoryProvider =
        new Provider<ActivityModule_BindWelcomeActivity.WelcomeActivitySubcomponent.Factory>() {
          @Override
          public ActivityModule_BindWelcomeActivity.WelcomeActivitySubcomponent.Factory get() {
            return new WelcomeActivitySubcomponentFactory();
          }
        };
    // HomeActivity factory provider. It is wired like the WelcomeActivity one, and its map key is
    // HomeActivity.class.
    this.homeActivitySubcomponentFactoryProvider =
        new Provider<ActivityModule_BindHomeActivity.HomeActivitySubcomponent.Factory>() {
          @Override
          public ActivityModule_BindHomeActivity.HomeActivitySubcomponent.Factory get() {
            return new HomeActivitySubcomponentFactory();
          }
        };
    this.roomActivitySubcomponentFactoryProvider =
        new Provider<ActivityModule_BindRoomActivity.RoomActivitySubcomponent.Factory>() {
          @Override
          public ActivityModule_BindRoomActivity.RoomActivitySubcomponent.Factory get() {
            return new RoomActivitySubcomponentFactory();
          }
        };
    this.nodeActivitySubcomponentFactoryProvider =
        new Provider<ActivityModule_BindNodeActivity.NodeActivitySubcomponent.Factory>() {
          @Override
          public ActivityModule_BindNodeActivity.NodeActivitySubcomponent.Factory get() {
            return new NodeActivitySubcomponentFactory();
          }
        };
    this.aboutActivitySubcomponentFactoryProvider =
        new Provider<ActivityModule_BindAboutActivity.AboutActivitySubcomponent.Factory>() {
          @Override
          public ActivityModule_BindAboutActivity.AboutActivitySubcomponent.Factory get() {
            return new AboutActivitySubcomponentFactory();
          }
        };
    this.loginActivitySubcomponentFactoryProvider =
        new Provider<ActivityModule_BindLoginActivity.LoginActivitySubcomponent.Factory>() {
          @Override
          public ActivityModule_BindLoginActivity.LoginActivitySubcomponent.Factory get() {
            return new LoginActivitySubcomponentFactory();
          }
        };
    // The CreateRoomActivity factory behind this provider leads to a subcomponent that also sets
    // the analytics manager.
    this.createRoomActivitySubcomponentFactoryProvider =
        new Provider<
            ActivityModule_BindCreateRoomActivity.CreateRoomActivitySubcomponent.Factory>() {
          @Override
          public ActivityModule_BindCreateRoomActivity.CreateRoomActivitySubcomponent.Factory get() {
            return new CreateRoomActivitySubcomponentFactory();
          }
        };
    this.addDeviceActivitySubcomponentFactoryProvider =
        new Provider<
            ActivityModule_BindAddDeviceActivity.AddDeviceActivitySubcomponent.Factory>() {
          @Override
          public ActivityModule_BindAddDeviceActivity.AddDeviceActivitySubcomponent.Factory get() {
            return new AddDeviceActivitySubcomponentFactory();
          }
        };
    this.firmwareUpdateActivitySubcomponentFactoryProvider =
        new Provider<
            ActivityModule_BindFirmwareUpdateActivity.FirmwareUpdateActivitySubcomponent.Factory>() {
          @Override
          public ActivityModule_BindFirmwareUpdateActivity.FirmwareUpdateActivitySubcomponent.Factory
              get() {
            return new FirmwareUpdateActivitySubcomponentFactory();
          }
        };
    this.profileActivitySubcomponentFactoryProvider =
        new Provider<ActivityModule_BindProfileActivity.ProfileActivitySubcomponent.Factory>() {
          @Override
          public ActivityModule_BindProfileActivity.ProfileActivitySubcomponent.Factory get() {
            return new ProfileActivitySubcomponentFactory();
          }
        };
    this.onBoardingActivitySubcomponentFactoryProvider =
        new Provider<
            ActivityModule_BindOnBoardingActivity.OnBoardingActivitySubcomponent.Factory>() {
          @Override
          public ActivityModule_BindOnBoardingActivity.OnBoardingActivitySubcomponent.Factory get() {
            return new OnBoardingActivitySubcomponentFactory();
          }
        };
    this.googleHomeActivitySubcomponentFactoryProvider =
        new Provider<
            ActivityModule_BindGoogleHomeActivity.GoogleHomeActivitySubcomponent.Factory>() {
          @Override
          public ActivityModule_BindGoogleHomeActivity.GoogleHomeActivitySubcomponent.Factory get() {
            return new GoogleHomeActivitySubcomponentFactory();
          }
        };
    this.appleHomeKitActivitySubcomponentFactoryProvider =
        new Provider<
            ActivityModule_BindAppleHomeKitActivity.AppleHomeKitActivitySubcomponent.Factory>() {
          @Override
          public ActivityModule_BindAppleHomeKitActivity.AppleHomeKitActivitySubcomponent.Factory
              get() {
            return new AppleHomeKitActivitySubcomponentFactory();
          }
        };
    this.meshRepairActivitySubcomponentFactoryProvider =
        new Provider<
            ActivityModule_BindMeshRepairActivity.MeshRepairActivitySubcomponent.Factory>() {
          @Override
          public ActivityModule_BindMeshRepairActivity.MeshRepairActivitySubcomponent.Factory get() {
            return new MeshRepairActivitySubcomponentFactory();
          }
        };
    // The map key for this provider is RoutinesActivity.class. The subcomponent interface is the
    // one nested in ActivityModule_BindPresetActivity, so the type name and the activity name
    // differ.
    this.routinesActivitySubcomponentFactoryProvider =
        new Provider<ActivityModule_BindPresetActivity.RoutinesActivitySubcomponent.Factory>() {
          @Override
          public ActivityModule_BindPresetActivity.RoutinesActivitySubcomponent.Factory get() {
            return new RoutinesActivitySubcomponentFactory();
          }
        };
    this.routineDetailActivitySubcomponentFactoryProvider =
        new Provider<
            ActivityModule_BindRoutineDetailActivity.RoutineDetailActivitySubcomponent.Factory>() {
          @Override
          public ActivityModule_BindRoutineDetailActivity.RoutineDetailActivitySubcomponent.Factory
              get() {
            return new RoutineDetailActivitySubcomponentFactory();
          }
        };
    this.routineTaskActivitySubcomponentFactoryProvider =
        new Provider<
            ActivityModule_BindRoutineTaskActivity.RoutineTaskActivitySubcomponent.Factory>() {
          @Override
          public ActivityModule_BindRoutineTaskActivity.RoutineTaskActivitySubcomponent.Factory
              get() {
            return new RoutineTaskActivitySubcomponentFactory();
          }
        };
    this.routineTaskDetailActivitySubcomponentFactoryProvider =
        new Provider<
            ActivityModule_BindRoutineTaskDetailActivity.RoutineTaskDetailActivitySubcomponent
                .Factory>() {
          @Override
          public ActivityModule_BindRoutineTaskDetailActivity.RoutineTaskDetailActivitySubcomponent
                  .Factory
              get() {
            return new RoutineTaskDetailActivitySubcomponentFactory();
          }
        };
    this.moreSpeakerActivitySubcomponentFactoryProvider =
        new Provider<
            ActivityModule_BindMoreSpeakerActivity.MoreSpeakerActivitySubcomponent.Factory>() {
          @Override
          public ActivityModule_BindMoreSpeakerActivity.MoreSpeakerActivitySubcomponent.Factory get() {
            return new MoreSpeakerActivitySubcomponentFactory();
          }
        };
    // The first of the six fragment factory providers. From here down, each get returns a factory
    // for a fragment subcomponent instead of an activity one.
    this.loginFragmentSubcomponentFactoryProvider =
        new Provider<FragmentModule_BindLoginFragment.LoginFragmentSubcomponent.Factory>() {
          @Override
          public FragmentModule_BindLoginFragment.LoginFragmentSubcomponent.Factory get() {
            return new LoginFragmentSubcomponentFactory();
          }
        };
    this.createAccountFragmentSubcomponentFactoryProvider =
        new Provider<
            FragmentModule_BindCreateAccountFragment.CreateAccountFragmentSubcomponent.Factory>() {
          @Override
          public FragmentModule_BindCreateAccountFragment.CreateAccountFragmentSubcomponent.Factory get() {
            return new CreateAccountFragmentSubcomponentFactory();
          }
        };
    this.verificationFragmentSubcomponentFactoryProvider =
        new Provider<
            FragmentModule_BindVerificationFragment.VerificationFragmentSubcomponent.Factory>() {
          @Override
          public FragmentModule_BindVerificationFragment.VerificationFragmentSubcomponent.Factory get() {
            return new VerificationFragmentSubcomponentFactory();
          }
        };
    this.forgetPasswordFragmentSubcomponentFactoryProvider =
        new Provider<
            FragmentModule_BindForgetPasswordFragment.ForgetPasswordFragmentSubcomponent.Factory>() {
          @Override
          public FragmentModule_BindForgetPasswordFragment.ForgetPasswordFragmentSubcomponent.Factory get() {
            return new ForgetPasswordFragmentSubcomponentFactory();
          }
        };
    this.masterControlFragmentSubcomponentFactoryProvider =
        new Provider<
            FragmentModule_BindMasterControlFragment.MasterControlFragmentSubcomponent.Factory>() {
          @Override
          public FragmentModule_BindMasterControlFragment.MasterControlFragmentSubcomponent.Factory get() {
            return new MasterControlFragmentSubcomponentFactory();
          }
        };
    this.deviceListFragmentSubcomponentFactoryProvider =
        new Provider<
            FragmentModule_BindDeviceListFragment.DeviceListFragmentSubcomponent.Factory>() {
          @Override
          public FragmentModule_BindDeviceListFragment.DeviceListFragmentSubcomponent.Factory get() {
            return new DeviceListFragmentSubcomponentFactory();
          }
        };
    // Every get returns the same Application object that the Builder checked for null.
    this.applicationProvider = InstanceFactory.create(applicationParam);
    // DoubleCheck makes the Context provider lazy and caching. The module method runs only on the
    // first get, and later gets from any thread return that first result. Every other singleton
    // below depends on this field, so it must be set before them.
    this.provideContextProvider =
        DoubleCheck.provider(
            AppModule_ProvideContextFactory.create(appModuleParam, applicationProvider));
    // Needs provideContextProvider to be set already. The dispatcher is built on its first get,
    // and in this component that happens only during injection of the application.
    this.getFirebaseDispatcherProvider =
        DoubleCheck.provider(
            AppModule_GetFirebaseDispatcherFactory.create(appModuleParam, provideContextProvider));
    // Uses the same Context dependency. The wrapper is created on the first activity injection
    // that reads it, and all later activity injections get that same instance.
    this.providesBleWrapperProvider =
        DoubleCheck.provider(
            BluetoothModule_ProvidesBleWrapperFactory.create(
                bluetoothModuleParam, provideContextProvider));
    // Must be set before the analytics manager provider, which takes this provider as its input
    // when it is created.
    this.providesFireBaseAnalyticsInstanceProvider =
        DoubleCheck.provider(
            AppModule_ProvidesFireBaseAnalyticsInstanceFactory.create(
                appModuleParam, provideContextProvider));
    // Chained on the Firebase analytics provider. The first get of the manager builds and caches
    // the FirebaseAnalytics instance, and that in turn builds the Context if nothing has built it
    // yet.
    this.providesAnalyticsManagerProvider =
        DoubleCheck.provider(
            AppModule_ProvidesAnalyticsManagerFactory.create(
                appModuleParam, providesFireBaseAnalyticsInstanceProvider));
  }

  /**
   * Public inject method of the component for the application object. It delegates so that the
   * member-setting steps live in one private method.
   */
  @Override
  public void inject(SmartPlusApplication smartPlusApplication) {
    injectSmartPlusApplication(smartPlusApplication);
  }

  /**
   * Sets two members on the application: a new dispatching injector over the shared factory map,
   * and the cached job dispatcher. It returns the same instance it was given.
   */
  private SmartPlusApplication injectSmartPlusApplication(SmartPlusApplication instance) {
    // The injector given to the application knows every activity and fragment class in the map.
    // Any of those types can be dispatched through it.
    SmartPlusApplication_MembersInjector.injectDispatchingAndroidInjector(
        instance, getDispatchingAndroidInjectorOfObject());
    // The first call here builds the Context and then the dispatcher. A second injection of the
    // same or another application object through this component gets the same dispatcher back.
    SmartPlusApplication_MembersInjector.injectFirebaseJobDispatcher(
        instance, getFirebaseDispatcherProvider.get());
    return instance;
  }

  /**
   * Factory that the dispatch map yields for WelcomeActivity. Each create call builds a new
   * subcomponent, so no subcomponent is shared between two activity instances.
   */
  private final class WelcomeActivitySubcomponentFactory
      implements ActivityModule_BindWelcomeActivity.WelcomeActivitySubcomponent.Factory {
    @Override
    public ActivityModule_BindWelcomeActivity.WelcomeActivitySubcomponent create(
        WelcomeActivity instance) {
      // checkNotNull throws NullPointerException on a null activity, so a subcomponent is never
      // created without an instance to inject.
      Preconditions.checkNotNull(instance);
      return new WelcomeActivitySubcomponentImpl(instance);
    }
  }

  /**
   * HomeActivity factory. It follows the same null check and then builds a new subcomponent per
   * call.
   */
  private final class HomeActivitySubcomponentFactory
      implements ActivityModule_BindHomeActivity.HomeActivitySubcomponent.Factory {
    @Override
    public ActivityModule_BindHomeActivity.HomeActivitySubcomponent create(HomeActivity instance) {
      Preconditions.checkNotNull(instance);
      return new HomeActivitySubcomponentImpl(instance);
    }
  }

  /**
   * RoomActivity factory. The subcomponent it builds also sets the analytics manager during
   * inject.
   */
  private final class RoomActivitySubcomponentFactory
      implements ActivityModule_BindRoomActivity.RoomActivitySubcomponent.Factory {
    @Override
    public ActivityModule_BindRoomActivity.RoomActivitySubcomponent create(RoomActivity instance) {
      Preconditions.checkNotNull(instance);
      return new RoomActivitySubcomponentImpl(instance);
    }
  }

  /**
   * NodeActivity factory. Its subcomponent, like RoomActivity's, adds the analytics manager after
   * the base members.
   */
  private final class NodeActivitySubcomponentFactory
      implements ActivityModule_BindNodeActivity.NodeActivitySubcomponent.Factory {
    @Override
    public ActivityModule_BindNodeActivity.NodeActivitySubcomponent create(NodeActivity instance) {
      Preconditions.checkNotNull(instance);
      return new NodeActivitySubcomponentImpl(instance);
    }
  }

  private final class AboutActivitySubcomponentFactory
      implements ActivityModule_BindAboutActivity.AboutActivitySubcomponent.Factory {
    @Override
    public ActivityModule_BindAboutActivity.AboutActivitySubcomponent create(AboutActivity instance) {
      Preconditions.checkNotNull(instance);
      return new AboutActivitySubcomponentImpl(instance);
    }
  }

  /**
   * LoginActivity factory. Its subcomponent sets fewer members than the base-activity screens; see
   * injectLoginActivity.
   */
  private final class LoginActivitySubcomponentFactory
      implements ActivityModule_BindLoginActivity.LoginActivitySubcomponent.Factory {
    @Override
    public ActivityModule_BindLoginActivity.LoginActivitySubcomponent create(LoginActivity instance) {
      Preconditions.checkNotNull(instance);
      return new LoginActivitySubcomponentImpl(instance);
    }
  }

  private final class CreateRoomActivitySubcomponentFactory
      implements ActivityModule_BindCreateRoomActivity.CreateRoomActivitySubcomponent.Factory {
    @Override
    public ActivityModule_BindCreateRoomActivity.CreateRoomActivitySubcomponent create(CreateRoomActivity instance) {
      Preconditions.checkNotNull(instance);
      return new CreateRoomActivitySubcomponentImpl(instance);
    }
  }

  /**
   * AddDeviceActivity factory. Its subcomponent adds the analytics manager.
   */
  private final class AddDeviceActivitySubcomponentFactory
      implements ActivityModule_BindAddDeviceActivity.AddDeviceActivitySubcomponent.Factory {
    @Override
    public ActivityModule_BindAddDeviceActivity.AddDeviceActivitySubcomponent create(AddDeviceActivity instance) {
      Preconditions.checkNotNull(instance);
      return new AddDeviceActivitySubcomponentImpl(instance);
    }
  }

  private final class FirmwareUpdateActivitySubcomponentFactory
      implements ActivityModule_BindFirmwareUpdateActivity.FirmwareUpdateActivitySubcomponent.Factory {
    @Override
    public ActivityModule_BindFirmwareUpdateActivity.FirmwareUpdateActivitySubcomponent create(FirmwareUpdateActivity instance) {
      Preconditions.checkNotNull(instance);
      return new FirmwareUpdateActivitySubcomponentImpl(instance);
    }
  }

  private final class ProfileActivitySubcomponentFactory
      implements ActivityModule_BindProfileActivity.ProfileActivitySubcomponent.Factory {
    @Override
    public ActivityModule_BindProfileActivity.ProfileActivitySubcomponent create(ProfileActivity instance) {
      Preconditions.checkNotNull(instance);
      return new ProfileActivitySubcomponentImpl(instance);
    }
  }

  private final class OnBoardingActivitySubcomponentFactory
      implements ActivityModule_BindOnBoardingActivity.OnBoardingActivitySubcomponent.Factory {
    @Override
    public ActivityModule_BindOnBoardingActivity.OnBoardingActivitySubcomponent create(OnBoardingActivity instance) {
      Preconditions.checkNotNull(instance);
      return new OnBoardingActivitySubcomponentImpl(instance);
    }
  }

  private final class GoogleHomeActivitySubcomponentFactory
      implements ActivityModule_BindGoogleHomeActivity.GoogleHomeActivitySubcomponent.Factory {
    @Override
    public ActivityModule_BindGoogleHomeActivity.GoogleHomeActivitySubcomponent create(GoogleHomeActivity instance) {
      Preconditions.checkNotNull(instance);
      return new GoogleHomeActivitySubcomponentImpl(instance);
    }
  }

  private final class AppleHomeKitActivitySubcomponentFactory
      implements ActivityModule_BindAppleHomeKitActivity.AppleHomeKitActivitySubcomponent.Factory {
    @Override
    public ActivityModule_BindAppleHomeKitActivity.AppleHomeKitActivitySubcomponent create(AppleHomeKitActivity instance) {
      Preconditions.checkNotNull(instance);
      return new AppleHomeKitActivitySubcomponentImpl(instance);
    }
  }

  /**
   * MeshRepairActivity factory. Its subcomponent is the fifth and last that adds the analytics
   * manager.
   */
  private final class MeshRepairActivitySubcomponentFactory
      implements ActivityModule_BindMeshRepairActivity.MeshRepairActivitySubcomponent.Factory {
    @Override
    public ActivityModule_BindMeshRepairActivity.MeshRepairActivitySubcomponent create(MeshRepairActivity instance) {
      Preconditions.checkNotNull(instance);
      return new MeshRepairActivitySubcomponentImpl(instance);
    }
  }

  /**
   * RoutinesActivity factory. It implements the Factory interface nested in
   * ActivityModule_BindPresetActivity, whose name differs from the activity's.
   */
  private final class RoutinesActivitySubcomponentFactory
      implements ActivityModule_BindPresetActivity.RoutinesActivitySubcomponent.Factory {
    @Override
    public ActivityModule_BindPresetActivity.RoutinesActivitySubcomponent create(RoutinesActivity instance) {
      Preconditions.checkNotNull(instance);
      return new RoutinesActivitySubcomponentImpl(instance);
    }
  }

  private final class RoutineDetailActivitySubcomponentFactory
      implements ActivityModule_BindRoutineDetailActivity.RoutineDetailActivitySubcomponent.Factory {
    @Override
    public ActivityModule_BindRoutineDetailActivity.RoutineDetailActivitySubcomponent create(RoutineDetailActivity instance) {
      Preconditions.checkNotNull(instance);
      return new RoutineDetailActivitySubcomponentImpl(instance);
    }
  }

  private final class RoutineTaskActivitySubcomponentFactory
      implements ActivityModule_BindRoutineTaskActivity.RoutineTaskActivitySubcomponent.Factory {
    @Override
    public ActivityModule_BindRoutineTaskActivity.RoutineTaskActivitySubcomponent create(RoutineTaskActivity instance) {
      Preconditions.checkNotNull(instance);
      return new RoutineTaskActivitySubcomponentImpl(instance);
    }
  }

  private final class RoutineTaskDetailActivitySubcomponentFactory
      implements ActivityModule_BindRoutineTaskDetailActivity.RoutineTaskDetailActivitySubcomponent
          .Factory {
    @Override
    public ActivityModule_BindRoutineTaskDetailActivity.RoutineTaskDetailActivitySubcomponent create(
        RoutineTaskDetailActivity instance) {
      Preconditions.checkNotNull(instance);
      return new RoutineTaskDetailActivitySubcomponentImpl(instance);
    }
  }

  private final class MoreSpeakerActivitySubcomponentFactory
      implements ActivityModule_BindMoreSpeakerActivity.MoreSpeakerActivitySubcomponent.Factory {
    @Override
    public ActivityModule_BindMoreSpeakerActivity.MoreSpeakerActivitySubcomponent create(MoreSpeakerActivity instance) {
      Preconditions.checkNotNull(instance);
      return new MoreSpeakerActivitySubcomponentImpl(instance);
    }
  }

  /**
   * Fragment factories are built the same way as the activity ones. The fragment classes sit in
   * the same map, so the injector each activity receives as its fragment injector can find this
   * factory.
   */
  private final class LoginFragmentSubcomponentFactory
          implements FragmentModule_BindLoginFragment.LoginFragmentSubcomponent.Factory {
    @Override
    public FragmentModule_BindLoginFragment.LoginFragmentSubcomponent create(LoginFragment instance) {
      Preconditions.checkNotNull(instance);
      return new LoginFragmentSubcomponentImpl(instance);
    }
  }

  private final class CreateAccountFragmentSubcomponentFactory
          implements FragmentModule_BindCreateAccountFragment.CreateAccountFragmentSubcomponent.Factory {
    @Override
    public FragmentModule_BindCreateAccountFragment.CreateAccountFragmentSubcomponent create(CreateAccountFragment instance) {
      Preconditions.checkNotNull(instance);
      return new CreateAccountFragmentSubcomponentImpl(instance);
    }
  }

  private final class VerificationFragmentSubcomponentFactory
          implements FragmentModule_BindVerificationFragment.VerificationFragmentSubcomponent.Factory {
    @Override
    public FragmentModule_BindVerificationFragment.VerificationFragmentSubcomponent create(VerificationFragment instance) {
      Preconditions.checkNotNull(instance);
      return new VerificationFragmentSubcomponentImpl(instance);
    }
  }

  private final class ForgetPasswordFragmentSubcomponentFactory
          implements FragmentModule_BindForgetPasswordFragment.ForgetPasswordFragmentSubcomponent.Factory {
    @Override
    public FragmentModule_BindForgetPasswordFragment.ForgetPasswordFragmentSubcomponent create(ForgetPasswordFragment instance) {
      Preconditions.checkNotNull(instance);
      return new ForgetPasswordFragmentSubcomponentImpl(instance);
    }
  }

  private final class MasterControlFragmentSubcomponentFactory
          implements FragmentModule_BindMasterControlFragment.MasterControlFragmentSubcomponent.Factory {
    @Override
    public FragmentModule_BindMasterControlFragment.MasterControlFragmentSubcomponent create(MasterControlFragment instance) {
      Preconditions.checkNotNull(instance);
      return new MasterControlFragmentSubcomponentImpl(instance);
    }
  }

  private final class DeviceListFragmentSubcomponentFactory
          implements FragmentModule_BindDeviceListFragment.DeviceListFragmentSubcomponent.Factory {
    @Override
    public FragmentModule_BindDeviceListFragment.DeviceListFragmentSubcomponent create(DeviceListFragment instance) {
      Preconditions.checkNotNull(instance);
      return new DeviceListFragmentSubcomponentImpl(instance);
    }
  }

  /**
   * Subcomponent for one WelcomeActivity instance. It reads the outer component's providers at
   * inject time, so its members come from the same cached graph as every other screen.
   */
  private final class WelcomeActivitySubcomponentImpl
      implements ActivityModule_BindWelcomeActivity.WelcomeActivitySubcomponent {
    private WelcomeActivitySubcomponentImpl(WelcomeActivity activity) {}


    @Override
    public void inject(WelcomeActivity activity) {
      injectWelcomeActivity(activity);
    }

    /**
     * Sets the three base-activity members in order: the shared BLE wrapper, a new dispatching
     * injector for the activity's fragments, and a PermissionManager created for this activity
     * alone. It returns the same instance.
     */
    private WelcomeActivity injectWelcomeActivity(WelcomeActivity instance) {
      BaseActivity_MembersInjector.injectMBleWrapper(
          instance, (BleWrapper) providesBleWrapperProvider.get());
      // Each activity gets its own injector object, but that injector wraps the same factory
      // providers as the application's.
      BaseActivity_MembersInjector.injectFragmentDispatchingAndroidInjector(
          instance, getDispatchingAndroidInjectorOfObject());
      // PermissionManager has no provider field. Each injected activity gets its own object, so no
      // PermissionManager instance is shared between screens through this component.
      BaseActivity_MembersInjector.injectMPermissionManager(instance, new PermissionManager());
      return instance;
    }
  }

  private final class HomeActivitySubcomponentImpl
      implements ActivityModule_BindHomeActivity.HomeActivitySubcomponent {
    private HomeActivitySubcomponentImpl(HomeActivity activity) {}


    @Override
    public void inject(HomeActivity activity) {
      injectHomeActivity(activity);
    }

    /**
     * HomeActivity receives the same three base members as WelcomeActivity and nothing beyond
     * them.
     */
    private HomeActivity injectHomeActivity(HomeActivity instance) {
      BaseActivity_MembersInjector.injectMBleWrapper(
              instance, (BleWrapper) providesBleWrapperProvider.get());
      BaseActivity_MembersInjector.injectFragmentDispatchingAndroidInjector(
              instance, getDispatchingAndroidInjectorOfObject());
      BaseActivity_MembersInjector.injectMPermissionManager(instance, new PermissionManager());
      return instance;
    }
  }

  private final class RoomActivitySubcomponentImpl
      implements ActivityModule_BindRoomActivity.RoomActivitySubcomponent {
    private RoomActivitySubcomponentImpl(RoomActivity activity) {}


    @Override
    public void inject(RoomActivity activity) {
      injectRoomActivity(activity);
    }

    /**
     * Base members first, then the subclass member. RoomActivity also receives the cached
     * analytics manager, the same object that every analytics-using screen gets.
     */
    private RoomActivity injectRoomActivity(RoomActivity instance) {
      BaseActivity_MembersInjector.injectMBleWrapper(
              instance, (BleWrapper) providesBleWrapperProvider.get());
      BaseActivity_MembersInjector.injectFragmentDispatchingAndroidInjector(
              instance, getDispatchingAndroidInjectorOfObject());
      BaseActivity_MembersInjector.injectMPermissionManager(instance, new PermissionManager());
      // The cached manager is built on the first request. If RoomActivity is the first such screen
      // injected, this call also creates the FirebaseAnalytics instance.
      RoomActivity_MembersInjector.injectMAnalyticsManager(
              instance, (AnalyticsManager) providesAnalyticsManagerProvider.get());
      return instance;
    }
  }

  private final class NodeActivitySubcomponentImpl
      implements ActivityModule_BindNodeActivity.NodeActivitySubcomponent {
    private NodeActivitySubcomponentImpl(NodeActivity activity) {}


    @Override
    public void inject(NodeActivity activity) {
      injectNodeActivity(activity);
    }

    /**
     * NodeActivity is filled like RoomActivity: the three base members, then the shared analytics
     * manager through its own members injector.
     */
    private NodeActivity injectNodeActivity(NodeActivity instance) {
      BaseActivity_MembersInjector.injectMBleWrapper(
              instance, (BleWrapper) providesBleWrapperProvider.get());
      BaseActivity_MembersInjector.injectFragmentDispatchingAndroidInjector(
              instance, getDispatchingAndroidInjectorOfObject());
      BaseActivity_MembersInjector.injectMPermissionManager(instance, new PermissionManager());
      NodeActivity_MembersInjector.injectMAnalyticsManager(
              instance, (AnalyticsManager) providesAnalyticsManagerProvider.get());
      return instance;
    }
  }

  private final class AboutActivitySubcomponentImpl
      implements ActivityModule_BindAboutActivity.AboutActivitySubcomponent {
    private AboutActivitySubcomponentImpl(AboutActivity activity) {}


    @Override
    public void inject(AboutActivity activity) {
      injectAboutActivity(activity);
    }

    /**
     * AboutActivity takes only the three base members.
     */
    private AboutActivity injectAboutActivity(AboutActivity instance) {
      BaseActivity_MembersInjector.injectMBleWrapper(
              instance, (BleWrapper) providesBleWrapperProvider.get());
      BaseActivity_MembersInjector.injectFragmentDispatchingAndroidInjector(
              instance, getDispatchingAndroidInjectorOfObject());
      BaseActivity_MembersInjector.injectMPermissionManager(instance, new PermissionManager());
      return instance;
    }
  }

  private final class LoginActivitySubcomponentImpl
      implements ActivityModule_BindLoginActivity.LoginActivitySubcomponent {
    private LoginActivitySubcomponentImpl(LoginActivity activity) {}


    @Override
    public void inject(LoginActivity activity) {
      injectLoginActivity(activity);
    }

    /**
     * LoginActivity is filled through its own members injector and gets only the fragment
     * dispatching injector. No BLE wrapper, PermissionManager or analytics manager is set for it
     * here, so code that needs those must not rely on this component to supply them.
     */
    private LoginActivity injectLoginActivity(LoginActivity instance) {
      LoginActivity_MembersInjector.injectFragmentDispatchingAndroidInjector(
              instance, getDispatchingAndroidInjectorOfObject());
      return instance;
    }
  }

  private final class CreateRoomActivitySubcomponentImpl
      implements ActivityModule_BindCreateRoomActivity.CreateRoomActivitySubcomponent {
    private CreateRoomActivitySubcomponentImpl(CreateRoomActivity activity) {}


    @Override
    public void inject(CreateRoomActivity activity) {
      injectCreateRoomActivity(activity);
    }

    /**
     * CreateRoomActivity gets the base members, then the shared analytics manager.
     */
    private CreateRoomActivity injectCreateRoomActivity(CreateRoomActivity instance) {
      BaseActivity_MembersInjector.injectMBleWrapper(
              instance, (BleWrapper) providesBleWrapperProvider.get());
      BaseActivity_MembersInjector.injectFragmentDispatchingAndroidInjector(
              instance, getDispatchingAndroidInjectorOfObject());
      BaseActivity_MembersInjector.injectMPermissionManager(instance, new PermissionManager());
      CreateRoomActivity_MembersInjector.injectMAnalyticsManager(
              instance, (AnalyticsManager) providesAnalyticsManagerProvider.get());
      return instance;
    }
  }

  private final class AddDeviceActivitySubcomponentImpl
      implements ActivityModule_BindAddDeviceActivity.AddDeviceActivitySubcomponent {
    private AddDeviceActivitySubcomponentImpl(AddDeviceActivity activity) {}


    @Override
    public void inject(AddDeviceActivity activity) {
      injectAddDeviceActivity(activity);
    }

    /**
     * AddDeviceActivity gets the base members first, then the analytics manager, the same order as
     * the other analytics screens.
     */
    private AddDeviceActivity injectAddDeviceActivity(AddDeviceActivity instance) {
      BaseActivity_MembersInjector.injectMBleWrapper(
              instance, (BleWrapper) providesBleWrapperProvider.get());
      BaseActivity_MembersInjector.injectFragmentDispatchingAndroidInjector(
              instance, getDispatchingAndroidInjectorOfObject());
      BaseActivity_MembersInjector.injectMPermissionManager(instance, new PermissionManager());

      AddDeviceActivity_MembersInjector.injectMAnalyticsManager(
          instance, (AnalyticsManager) providesAnalyticsManagerProvider.get());

      return instance;
    }
  }

  private final class FirmwareUpdateActivitySubcomponentImpl
      implements ActivityModule_BindFirmwareUpdateActivity.FirmwareUpdateActivitySubcomponent {
    private FirmwareUpdateActivitySubcomponentImpl(FirmwareUpdateActivity activity) {}


    @Override
    public void inject(FirmwareUpdateActivity activity) {
      injectFirmwareUpdateActivity(activity);
    }

    /**
     * FirmwareUpdateActivity takes only the base members. Its BLE wrapper is the same cached
     * instance the other screens use.
     */
    private FirmwareUpdateActivity injectFirmwareUpdateActivity(FirmwareUpdateActivity instance) {
      BaseActivity_MembersInjector.injectMBleWrapper(
              instance, (BleWrapper) providesBleWrapperProvider.get());
      BaseActivity_MembersInjector.injectFragmentDispatchingAndroidInjector(
              instance, getDispatchingAndroidInjectorOfObject());
      BaseActivity_MembersInjector.injectMPermissionManager(instance, new PermissionManager());
      return instance;
    }
  }

  private final class ProfileActivitySubcomponentImpl
          implements ActivityModule_BindProfileActivity.ProfileActivitySubcomponent {
    private ProfileActivitySubcomponentImpl(ProfileActivity activity) {}


    @Override
    public void inject(ProfileActivity activity) {
      injectProfileActivity(activity);
    }

    /**
     * ProfileActivity takes only the three base members.
     */
    private ProfileActivity injectProfileActivity(ProfileActivity instance) {
      BaseActivity_MembersInjector.injectMBleWrapper(
              instance, (BleWrapper) providesBleWrapperProvider.get());
      BaseActivity_MembersInjector.injectFragmentDispatchingAndroidInjector(
              instance, getDispatchingAndroidInjectorOfObject());
      BaseActivity_MembersInjector.injectMPermissionManager(instance, new PermissionManager());
      return instance;
    }
  }

  private final class OnBoardingActivitySubcomponentImpl
      implements ActivityModule_BindOnBoardingActivity.OnBoardingActivitySubcomponent {
    private OnBoardingActivitySubcomponentImpl(OnBoardingActivity activity) {}


    @Override
    public void inject(OnBoardingActivity activity) {
      injectOnBoardingActivity(activity);
    }

    /**
     * OnBoardingActivity takes only the three base members.
     */
    private OnBoardingActivity injectOnBoardingActivity(OnBoardingActivity instance) {
      BaseActivity_MembersInjector.injectMBleWrapper(
              instance, (BleWrapper) providesBleWrapperProvider.get());
      BaseActivity_MembersInjector.injectFragmentDispatchingAndroidInjector(
              instance, getDispatchingAndroidInjectorOfObject());
      BaseActivity_MembersInjector.injectMPermissionManager(instance, new PermissionManager());

      return instance;
    }
  }

  private final class GoogleHomeActivitySubcomponentImpl
      implements ActivityModule_BindGoogleHomeActivity.GoogleHomeActivitySubcomponent {
    private GoogleHomeActivitySubcomponentImpl(GoogleHomeActivity activity) {}


    @Override
    public void inject(GoogleHomeActivity activity) {
      injectGoogleHomeActivity(activity);
    }

    /**
     * GoogleHomeActivity takes only the three base members.
     */
    private GoogleHomeActivity injectGoogleHomeActivity(GoogleHomeActivity instance) {
      BaseActivity_MembersInjector.injectMBleWrapper(
              instance, (BleWrapper) providesBleWrapperProvider.get());
      BaseActivity_MembersInjector.injectFragmentDispatchingAndroidInjector(
              instance, getDispatchingAndroidInjectorOfObject());
      BaseActivity_MembersInjector.injectMPermissionManager(instance, new PermissionManager());
      return instance;
    }
  }

  private final class AppleHomeKitActivitySubcomponentImpl
      implements ActivityModule_BindAppleHomeKitActivity.AppleHomeKitActivitySubcomponent {
    private AppleHomeKitActivitySubcomponentImpl(AppleHomeKitActivity activity) {}


    @Override
    public void inject(AppleHomeKitActivity activity) {
      injectAppleHomeKitActivity(activity);
    }

    /**
     * AppleHomeKitActivity takes only the three base members.
     */
    private AppleHomeKitActivity injectAppleHomeKitActivity(AppleHomeKitActivity instance) {
      BaseActivity_MembersInjector.injectMBleWrapper(
              instance, (BleWrapper) providesBleWrapperProvider.get());
      BaseActivity_MembersInjector.injectFragmentDispatchingAndroidInjector(
              instance, getDispatchingAndroidInjectorOfObject());
      BaseActivity_MembersInjector.injectMPermissionManager(instance, new PermissionManager());
      return instance;
    }
  }

  private final class MeshRepairActivitySubcomponentImpl
      implements ActivityModule_BindMeshRepairActivity.MeshRepairActivitySubcomponent {
    private MeshRepairActivitySubcomponentImpl(MeshRepairActivity activity) {}


    @Override
    public void inject(MeshRepairActivity activity) {
      injectMeshRepairActivity(activity);
    }

    /**
     * MeshRepairActivity gets the base members and then the shared analytics manager, like
     * RoomActivity.
     */
    private MeshRepairActivity injectMeshRepairActivity(MeshRepairActivity instance) {
      BaseActivity_MembersInjector.injectMBleWrapper(
              instance, (BleWrapper) providesBleWrapperProvider.get());
      BaseActivity_MembersInjector.injectFragmentDispatchingAndroidInjector(
              instance, getDispatchingAndroidInjectorOfObject());
      BaseActivity_MembersInjector.injectMPermissionManager(instance, new PermissionManager());
      
      MeshRepairActivity_MembersInjector.injectMAnalyticsManager(
          instance, (AnalyticsManager) providesAnalyticsManagerProvider.get());

      return instance;
    }
  }

  private final class RoutinesActivitySubcomponentImpl
      implements ActivityModule_BindPresetActivity.RoutinesActivitySubcomponent {
    private RoutinesActivitySubcomponentImpl(RoutinesActivity activity) {}


    @Override
    public void inject(RoutinesActivity activity) {
      injectRoutinesActivity(activity);
    }

    /**
     * RoutinesActivity takes only the three base members, set in the same order as the others.
     */
    private RoutinesActivity injectRoutinesActivity(RoutinesActivity instance) {
      BaseActivity_MembersInjector.injectMBleWrapper(
              instance, (BleWrapper) providesBleWrapperProvider.get());
      BaseActivity_MembersInjector.injectFragmentDispatchingAndroidInjector(
              instance, getDispatchingAndroidInjectorOfObject());
      BaseActivity_MembersInjector.injectMPermissionManager(instance, new PermissionManager());
      return instance;
    }
  }

  private final class RoutineDetailActivitySubcomponentImpl
      implements ActivityModule_BindRoutineDetailActivity.RoutineDetailActivitySubcomponent {
    private RoutineDetailActivitySubcomponentImpl(RoutineDetailActivity activity) {}


    @Override
    public void inject(RoutineDetailActivity activity) {
      injectRoutineDetailActivity(activity);
    }

    /**
     * RoutineDetailActivity takes only the three base members.
     */
    private RoutineDetailActivity injectRoutineDetailActivity(RoutineDetailActivity instance) {
      BaseActivity_MembersInjector.injectMBleWrapper(
              instance, (BleWrapper) providesBleWrapperProvider.get());
      BaseActivity_MembersInjector.injectFragmentDispatchingAndroidInjector(
              instance, getDispatchingAndroidInjectorOfObject());
      BaseActivity_MembersInjector.injectMPermissionManager(instance, new PermissionManager());
      return instance;
    }
  }

  private final class RoutineTaskActivitySubcomponentImpl
      implements ActivityModule_BindRoutineTaskActivity.RoutineTaskActivitySubcomponent {
    private RoutineTaskActivitySubcomponentImpl(RoutineTaskActivity activity) {}


    @Override
    public void inject(RoutineTaskActivity activity) {
      injectRoutineTaskActivity(activity);
    }

    /**
     * RoutineTaskActivity takes only the three base members.
     */
    private RoutineTaskActivity injectRoutineTaskActivity(RoutineTaskActivity instance) {
      BaseActivity_MembersInjector.injectMBleWrapper(
              instance, (BleWrapper) providesBleWrapperProvider.get());
      BaseActivity_MembersInjector.injectFragmentDispatchingAndroidInjector(
              instance, getDispatchingAndroidInjectorOfObject());
      BaseActivity_MembersInjector.injectMPermissionManager(instance, new PermissionManager());
      return instance;
    }
  }

  private final class RoutineTaskDetailActivitySubcomponentImpl
      implements ActivityModule_BindRoutineTaskDetailActivity.RoutineTaskDetailActivitySubcomponent {
    private RoutineTaskDetailActivitySubcomponentImpl(RoutineTaskDetailActivity activity) {}


    @Override
    public void inject(RoutineTaskDetailActivity activity) {
      injectRoutineTaskDetailActivity(activity);
    }

    /**
     * RoutineTaskDetailActivity takes only the three base members.
     */
    private RoutineTaskDetailActivity injectRoutineTaskDetailActivity(
            RoutineTaskDetailActivity instance) {
      BaseActivity_MembersInjector.injectMBleWrapper(
              instance, (BleWrapper) providesBleWrapperProvider.get());
      BaseActivity_MembersInjector.injectFragmentDispatchingAndroidInjector(
              instance, getDispatchingAndroidInjectorOfObject());
      BaseActivity_MembersInjector.injectMPermissionManager(instance, new PermissionManager());
      return instance;
    }
  }

  private final class MoreSpeakerActivitySubcomponentImpl
      implements ActivityModule_BindMoreSpeakerActivity.MoreSpeakerActivitySubcomponent {
    private MoreSpeakerActivitySubcomponentImpl(MoreSpeakerActivity activity) {}


    @Override
    public void inject(MoreSpeakerActivity activity) {
      injectMoreSpeakerActivity(activity);
    }

    /**
     * MoreSpeakerActivity takes only the three base members. Like every base screen, it gets a new
     * PermissionManager on each injection.
     */
    private MoreSpeakerActivity injectMoreSpeakerActivity(MoreSpeakerActivity instance) {
      BaseActivity_MembersInjector.injectMBleWrapper(
              instance, (BleWrapper) providesBleWrapperProvider.get());
      BaseActivity_MembersInjector.injectFragmentDispatchingAndroidInjector(
              instance, getDispatchingAndroidInjectorOfObject());
      BaseActivity_MembersInjector.injectMPermissionManager(instance, new PermissionManager());
      return instance;
    }
  }

  private final class LoginFragmentSubcomponentImpl
          implements FragmentModule_BindLoginFragment.LoginFragmentSubcomponent {
    private LoginFragmentSubcomponentImpl(LoginFragment fragment) {}


    @Override
    public void inject(LoginFragment fragment) {

    }

  }

  private final class CreateAccountFragmentSubcomponentImpl
          implements FragmentModule_BindCreateAccountFragment.CreateAccountFragmentSubcomponent {
    private CreateAccountFragmentSubcomponentImpl(CreateAccountFragment fragment) {}


    @Override
    public void inject(CreateAccountFragment fragment) {

    }

  }

  private final class VerificationFragmentSubcomponentImpl
          implements FragmentModule_BindVerificationFragment.VerificationFragmentSubcomponent {
    private VerificationFragmentSubcomponentImpl(VerificationFragment fragment) {}


    @Override
    public void inject(VerificationFragment fragment) {

    }

  }

  private final class ForgetPasswordFragmentSubcomponentImpl
          implements FragmentModule_BindForgetPasswordFragment.ForgetPasswordFragmentSubcomponent {
    private ForgetPasswordFragmentSubcomponentImpl(ForgetPasswordFragment fragment) {}


    @Override
    public void inject(ForgetPasswordFragment fragment) {

    }

  }

  private final class MasterControlFragmentSubcomponentImpl
          implements FragmentModule_BindMasterControlFragment.MasterControlFragmentSubcomponent {
    private MasterControlFragmentSubcomponentImpl(MasterControlFragment fragment) {}


    @Override
    public void inject(MasterControlFragment fragment) {

    }

  }

  private final class DeviceListFragmentSubcomponentImpl
          implements FragmentModule_BindDeviceListFragment.DeviceListFragmentSubcomponent {
    private DeviceListFragmentSubcomponentImpl(DeviceListFragment fragment) {}


    @Override
    public void inject(DeviceListFragment fragment) {

    }

  }

  /**
   * Collects the one required input, the Application. The modules take no arguments and are
   * created inside build.
   */
  private static final class Builder implements ApplicationComponent.Builder {
    /**
     * Stays null until application is called; build checks it before creating the component.
     */
    private Application application;

    @Override
    public Builder application(Application application) {
      // Rejects null at once with NullPointerException, so the failure points at the caller rather
      // than at build. Returns this so the calls can be chained.
      this.application = Preconditions.checkNotNull(application);
      return this;
    }

    @Override
    public ApplicationComponent build() {
      // Throws IllegalStateException naming Application when application was never called, so a
      // component without its root instance is never created.
      Preconditions.checkBuilderRequirement(application, Application.class);
      // Each build makes new modules and a new component. Singletons cached by DoubleCheck are
      // therefore per component: two builds give two BLE wrappers, two job dispatchers and two
      // analytics managers.
      return new DaggerApplicationComponent(
          new AppModule(), new BluetoothModule(), application);
    }
  }
}
