/*
 * Builds TombSettingsViewModel objects for Dagger from two providers, settings and overview
 * observer, in that order. create stores them, get asks each one and passes the results to
 * newInstance, and newInstance calls the constructor.
 */
package io.github.ixveren.jiarenxia.ui.reminder;

import dagger.internal.Factory;
import dagger.internal.Provider;

import io.github.ixveren.jiarenxia.data.settings.SettingsRepository;
import io.github.ixveren.jiarenxia.domain.ObserveFamilyOverview;

public final class TombSettingsViewModel_Factory implements Factory<TombSettingsViewModel> {
  private final Provider<SettingsRepository> settingsProvider;

  private final Provider<ObserveFamilyOverview> observeOverviewProvider;

  /**
   * Private, so that create is the only way to supply the providers. Neither provider is called
   * here.
   */
  private TombSettingsViewModel_Factory(Provider<SettingsRepository> settingsProvider,
      Provider<ObserveFamilyOverview> observeOverviewProvider) {
    this.settingsProvider = settingsProvider;
    this.observeOverviewProvider = observeOverviewProvider;
  }

  @Override
  public TombSettingsViewModel get() {
    return newInstance(settingsProvider.get(), observeOverviewProvider.get());
  }

  public static TombSettingsViewModel_Factory create(Provider<SettingsRepository> settingsProvider,
      Provider<ObserveFamilyOverview> observeOverviewProvider) {
    return new TombSettingsViewModel_Factory(settingsProvider, observeOverviewProvider);
  }

  /**
   * Constructs the view model directly from an already built settings repository and overview
   * observer.
   */
  public static TombSettingsViewModel newInstance(SettingsRepository settings,
      ObserveFamilyOverview observeOverview) {
    return new TombSettingsViewModel(settings, observeOverview);
  }
}
