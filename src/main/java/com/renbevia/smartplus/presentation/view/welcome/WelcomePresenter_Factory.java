/*
 * Builds WelcomePresenter objects through constructor arguments alone. Eight providers supply
 * them: the mesh navigator, an ApiService client, and six welcome interactors for getting,
 * deleting and creating devices, getting the user, and putting or getting the network file. Unlike
 * the login factory, this factory applies no members injector, so everything the presenter
 * receives passes through its constructor. Each get() asks every provider once and returns a new
 * presenter.
 */
package com.renbevia.smartplus.presentation.view.welcome;

import com.renbevia.smartplus.data.repository.ApiService;
import com.renbevia.smartplus.domain.intractor.welcome.WelcomeCreateDeviceInteractor;
import com.renbevia.smartplus.domain.intractor.welcome.WelcomeDeleteDeviceInteractor;
import com.renbevia.smartplus.domain.intractor.welcome.WelcomeGetDeviceInteractor;
import com.renbevia.smartplus.domain.intractor.welcome.WelcomeGetNetworkFileInteractor;
import com.renbevia.smartplus.domain.intractor.welcome.WelcomeGetUserInteractor;
import com.renbevia.smartplus.domain.intractor.welcome.WelcomePutNetworkFileInteractor;
import com.renbevia.smartplus.meshbridge.MeshNavigator;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class WelcomePresenter_Factory implements Factory<WelcomePresenter> {
  private final Provider<MeshNavigator> meshNavigatorProvider;
  /**
   * Named clientProvider but typed ApiService; it supplies the constructor's second argument.
   */
  private final Provider<ApiService> clientProvider;
  private final Provider<WelcomeGetDeviceInteractor> welcomeGetDeviceInteractorProvider;
  private final Provider<WelcomeGetUserInteractor> welcomeGetUserInteractorProvider;
  private final Provider<WelcomeDeleteDeviceInteractor> welcomeDeleteDeviceInteractorProvider;
  private final Provider<WelcomeCreateDeviceInteractor> welcomeCreateDeviceInteractorProvider;
  private final Provider<WelcomePutNetworkFileInteractor> welcomePutNetworkFileInteractorProvider;
  private final Provider<WelcomeGetNetworkFileInteractor> welcomeGetNetworkFileInteractorProvider;

  /**
   * Only stores the eight providers. None of them is asked for a value until get() runs, so
   * building the factory creates no interactor or client.
   */
  public WelcomePresenter_Factory(
      Provider<MeshNavigator> meshNavigatorProvider,
      Provider<ApiService> clientProvider,
      Provider<WelcomeGetDeviceInteractor> welcomeGetDeviceInteractorProvider,
      Provider<WelcomeGetUserInteractor> welcomeGetUserInteractorProvider,
      Provider<WelcomeDeleteDeviceInteractor> welcomeDeleteDeviceInteractorProvider,
      Provider<WelcomeCreateDeviceInteractor> welcomeCreateDeviceInteractorProvider,
      Provider<WelcomePutNetworkFileInteractor> welcomePutNetworkFileInteractorProvider,
      Provider<WelcomeGetNetworkFileInteractor> welcomeGetNetworkFileInteractorProvider) {
    this.meshNavigatorProvider = meshNavigatorProvider;
    this.clientProvider = clientProvider;
    this.welcomeGetDeviceInteractorProvider = welcomeGetDeviceInteractorProvider;
    this.welcomeGetUserInteractorProvider = welcomeGetUserInteractorProvider;
    this.welcomeDeleteDeviceInteractorProvider = welcomeDeleteDeviceInteractorProvider;
    this.welcomeCreateDeviceInteractorProvider = welcomeCreateDeviceInteractorProvider;
    this.welcomePutNetworkFileInteractorProvider = welcomePutNetworkFileInteractorProvider;
    this.welcomeGetNetworkFileInteractorProvider = welcomeGetNetworkFileInteractorProvider;
  }

  @Override
  public WelcomePresenter get() {
    // The arguments are fetched left to right in the constructor's parameter order. If any
    // provider throws, no presenter is built and the exception leaves get(); the providers after
    // it are never called.
    return new WelcomePresenter(
        meshNavigatorProvider.get(),
        clientProvider.get(),
        welcomeGetDeviceInteractorProvider.get(),
        welcomeGetUserInteractorProvider.get(),
        welcomeDeleteDeviceInteractorProvider.get(),
        welcomeCreateDeviceInteractorProvider.get(),
        welcomePutNetworkFileInteractorProvider.get(),
        welcomeGetNetworkFileInteractorProvider.get());
  }

  /**
   * Only wraps the constructor, taking the same eight providers in the same order. The result is
   * returned as Factory<WelcomePresenter>, so callers are not tied to this concrete class.
   */
  public static Factory<WelcomePresenter> create(
      Provider<MeshNavigator> meshNavigatorProvider,
      Provider<ApiService> clientProvider,
      Provider<WelcomeGetDeviceInteractor> welcomeGetDeviceInteractorProvider,
      Provider<WelcomeGetUserInteractor> welcomeGetUserInteractorProvider,
      Provider<WelcomeDeleteDeviceInteractor> welcomeDeleteDeviceInteractorProvider,
      Provider<WelcomeCreateDeviceInteractor> welcomeCreateDeviceInteractorProvider,
      Provider<WelcomePutNetworkFileInteractor> welcomePutNetworkFileInteractorProvider,
      Provider<WelcomeGetNetworkFileInteractor> welcomeGetNetworkFileInteractorProvider) {
    return new WelcomePresenter_Factory(
        meshNavigatorProvider,
        clientProvider,
        welcomeGetDeviceInteractorProvider,
        welcomeGetUserInteractorProvider,
        welcomeDeleteDeviceInteractorProvider,
        welcomeCreateDeviceInteractorProvider,
        welcomePutNetworkFileInteractorProvider,
        welcomeGetNetworkFileInteractorProvider);
  }
}
