/*
 * Builds a new LaunchViewModel on every get. It reads the family repository and settings providers
 * stored by create and passes them, in that order, to newInstance.
 */
package io.github.ixveren.jiarenxia.ui.launch;

import dagger.internal.Factory;
import dagger.internal.Provider;

import io.github.ixveren.jiarenxia.data.FamilyRepository;
import io.github.ixveren.jiarenxia.data.settings.SettingsRepository;

public final class LaunchViewModel_Factory implements Factory<LaunchViewModel> {
  private final Provider<FamilyRepository> repositoryProvider;

  private final Provider<SettingsRepository> settingsProvider;

  /**
   * Private; instances come only from create, and the providers are stored without checks.
   */
  private LaunchViewModel_Factory(Provider<FamilyRepository> repositoryProvider,
      Provider<SettingsRepository> settingsProvider) {
    this.repositoryProvider = repositoryProvider;
    this.settingsProvider = settingsProvider;
  }

  @Override
  public LaunchViewModel get() {
    // Nothing is cached, so each call yields a separate view model.
    return newInstance(repositoryProvider.get(), settingsProvider.get());
  }

  public static LaunchViewModel_Factory create(Provider<FamilyRepository> repositoryProvider,
      Provider<SettingsRepository> settingsProvider) {
    return new LaunchViewModel_Factory(repositoryProvider, settingsProvider);
  }

  /**
   * Lets callers that already hold both dependencies skip the providers.
   */
  public static LaunchViewModel newInstance(FamilyRepository repository,
      SettingsRepository settings) {
    return new LaunchViewModel(repository, settings);
  }
}
