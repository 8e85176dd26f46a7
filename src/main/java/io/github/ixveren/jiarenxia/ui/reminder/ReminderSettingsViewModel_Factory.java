/*
 * Builds ReminderSettingsViewModel objects for Dagger from three providers. create stores the
 * providers, get takes one value from each one in order, and newInstance calls the constructor.
 * That order is settings, overview observer, then home-visit repository, and it must match in get,
 * create and newInstance.
 */
package io.github.ixveren.jiarenxia.ui.reminder;

import dagger.internal.Factory;
import dagger.internal.Provider;

import io.github.ixveren.jiarenxia.data.HomeVisitRepository;
import io.github.ixveren.jiarenxia.data.settings.SettingsRepository;
import io.github.ixveren.jiarenxia.domain.ObserveFamilyOverview;

public final class ReminderSettingsViewModel_Factory implements Factory<ReminderSettingsViewModel> {
  private final Provider<SettingsRepository> settingsProvider;

  private final Provider<ObserveFamilyOverview> observeOverviewProvider;

  private final Provider<HomeVisitRepository> homeVisitRepositoryProvider;

  /**
   * Private; use create. The providers are kept but not called here, so nothing is built yet.
   */
  private ReminderSettingsViewModel_Factory(Provider<SettingsRepository> settingsProvider,
      Provider<ObserveFamilyOverview> observeOverviewProvider,
      Provider<HomeVisitRepository> homeVisitRepositoryProvider) {
    this.settingsProvider = settingsProvider;
    this.observeOverviewProvider = observeOverviewProvider;
    this.homeVisitRepositoryProvider = homeVisitRepositoryProvider;
  }

  @Override
  public ReminderSettingsViewModel get() {
    return newInstance(settingsProvider.get(), observeOverviewProvider.get(), homeVisitRepositoryProvider.get());
  }

  public static ReminderSettingsViewModel_Factory create(
      Provider<SettingsRepository> settingsProvider,
      Provider<ObserveFamilyOverview> observeOverviewProvider,
      Provider<HomeVisitRepository> homeVisitRepositoryProvider) {
    return new ReminderSettingsViewModel_Factory(settingsProvider, observeOverviewProvider, homeVisitRepositoryProvider);
  }

  /**
   * Constructs the view model directly from dependencies that are already built, with no providers
   * involved.
   */
  public static ReminderSettingsViewModel newInstance(SettingsRepository settings,
      ObserveFamilyOverview observeOverview, HomeVisitRepository homeVisitRepository) {
    return new ReminderSettingsViewModel(settings, observeOverview, homeVisitRepository);
  }
}
