/*
 * Builds HomeVisitViewModel objects for Dagger. create stores four providers, get takes one value
 * from each provider, and newInstance passes those values to the constructor. The order of the
 * arguments in get must match newInstance: home-visit repository, contact repository, overview
 * observer, then settings. Arguments are evaluated left to right, so a provider that throws stops
 * the later providers from being asked.
 */
package io.github.ixveren.jiarenxia.ui.reminder;

import dagger.internal.Factory;
import dagger.internal.Provider;

import io.github.ixveren.jiarenxia.data.ContactRepository;
import io.github.ixveren.jiarenxia.data.HomeVisitRepository;
import io.github.ixveren.jiarenxia.data.settings.SettingsRepository;
import io.github.ixveren.jiarenxia.domain.ObserveFamilyOverview;

public final class HomeVisitViewModel_Factory implements Factory<HomeVisitViewModel> {
  private final Provider<HomeVisitRepository> homeVisitRepositoryProvider;

  private final Provider<ContactRepository> contactRepositoryProvider;

  private final Provider<ObserveFamilyOverview> observeOverviewProvider;

  private final Provider<SettingsRepository> settingsProvider;

  /**
   * Private, so that the providers are supplied only through create. No provider is called here.
   */
  private HomeVisitViewModel_Factory(Provider<HomeVisitRepository> homeVisitRepositoryProvider,
      Provider<ContactRepository> contactRepositoryProvider,
      Provider<ObserveFamilyOverview> observeOverviewProvider,
      Provider<SettingsRepository> settingsProvider) {
    this.homeVisitRepositoryProvider = homeVisitRepositoryProvider;
    this.contactRepositoryProvider = contactRepositoryProvider;
    this.observeOverviewProvider = observeOverviewProvider;
    this.settingsProvider = settingsProvider;
  }

  @Override
  public HomeVisitViewModel get() {
    return newInstance(homeVisitRepositoryProvider.get(), contactRepositoryProvider.get(), observeOverviewProvider.get(), settingsProvider.get());
  }

  public static HomeVisitViewModel_Factory create(
      Provider<HomeVisitRepository> homeVisitRepositoryProvider,
      Provider<ContactRepository> contactRepositoryProvider,
      Provider<ObserveFamilyOverview> observeOverviewProvider,
      Provider<SettingsRepository> settingsProvider) {
    return new HomeVisitViewModel_Factory(homeVisitRepositoryProvider, contactRepositoryProvider, observeOverviewProvider, settingsProvider);
  }

  /**
   * Lets code that already holds the built dependencies construct the view model directly, without
   * providers.
   */
  public static HomeVisitViewModel newInstance(HomeVisitRepository homeVisitRepository,
      ContactRepository contactRepository, ObserveFamilyOverview observeOverview,
      SettingsRepository settings) {
    return new HomeVisitViewModel(homeVisitRepository, contactRepository, observeOverview, settings);
  }
}
