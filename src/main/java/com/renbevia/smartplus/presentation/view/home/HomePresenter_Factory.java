/*
 * Builds HomePresenter objects for Dagger in two steps. First it constructs the presenter with
 * values from three providers, then it hands the instance to a MembersInjector that fills its
 * injectable fields. The factory holds only providers, so no dependency is resolved until get is
 * called, and create is a static shortcut to the constructor.
 */
package com.renbevia.smartplus.presentation.view.home;

import com.renbevia.smartplus.data.repository.ApiService;
import com.renbevia.smartplus.domain.intractor.home.HomeMeshInteractor;
import com.renbevia.smartplus.domain.intractor.home.HomeUpdateDeviceWithIDInteractor;

import dagger.MembersInjector;
import dagger.internal.Factory;

import javax.inject.Provider;

public final class HomePresenter_Factory implements Factory<HomePresenter> {
    /**
     * Runs after construction, so any field it sets has not yet been injected while the
     * HomePresenter constructor runs.
     */
    private final MembersInjector<HomePresenter> homePresenterMembersInjector;
    private final Provider<ApiService> clientProvider;

    private final Provider<HomeUpdateDeviceWithIDInteractor>
            homeUpdateDeviceWithIDInteractorProvider;

    private final Provider<HomeMeshInteractor> homeMeshInteractorProvider;

    public HomePresenter_Factory(
            MembersInjector<HomePresenter> homePresenterMembersInjector,
            Provider<ApiService> clientProvider,
            Provider<HomeUpdateDeviceWithIDInteractor> homeUpdateDeviceWithIDInteractorProvider,
            Provider<HomeMeshInteractor> homeMeshInteractorProvider) {
        this.homePresenterMembersInjector = homePresenterMembersInjector;
        this.clientProvider = clientProvider;
        this.homeUpdateDeviceWithIDInteractorProvider = homeUpdateDeviceWithIDInteractorProvider;
        this.homeMeshInteractorProvider = homeMeshInteractorProvider;
    }

    @Override
    public HomePresenter get() {
        // Providers are queried in the constructor's parameter order: client, update-by-ID
        // interactor, mesh interactor. Every call builds a new presenter.
        HomePresenter instance = new HomePresenter(
                        clientProvider.get(),
                        homeUpdateDeviceWithIDInteractorProvider.get(),
                        homeMeshInteractorProvider.get());
        // Field injection needs an existing instance, so it must come after the constructor. Only
        // after this line is the presenter fully wired.
        homePresenterMembersInjector.injectMembers(instance);
        return instance;
    }

    /**
     * Takes the same arguments in the same order as the constructor. Swapping two providers of the
     * same generic shape would not compile, but order still has to match.
     */
    public static Factory<HomePresenter> create(
            MembersInjector<HomePresenter> homePresenterMembersInjector,
            Provider<ApiService> clientProvider,
            Provider<HomeUpdateDeviceWithIDInteractor> homeUpdateDeviceWithIDInteractorProvider,
            Provider<HomeMeshInteractor> homeMeshInteractorProvider) {
        return new HomePresenter_Factory(
                homePresenterMembersInjector,
                clientProvider,
                homeUpdateDeviceWithIDInteractorProvider,
                homeMeshInteractorProvider);
    }
}
