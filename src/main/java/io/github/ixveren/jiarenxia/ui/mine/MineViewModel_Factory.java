/*
 * Builds MineViewModel for Dagger from seven providers: family repository, settings, reminder
 * scheduler, clear-all use case, backup manager, app events and demo seed. Because the constructor
 * is private, a factory comes only from create(), which stores the providers unchanged. Each get()
 * call resolves all seven providers in that order and passes the results to newInstance, which
 * calls the MineViewModel constructor. Nothing is fetched before get(), so a provider that fails
 * to resolve only surfaces when a view model is requested.
 */
package io.github.ixveren.jiarenxia.ui.mine;

import dagger.internal.Factory;
import dagger.internal.Provider;

import io.github.ixveren.jiarenxia.data.AppEvents;
import io.github.ixveren.jiarenxia.data.FamilyRepository;
import io.github.ixveren.jiarenxia.data.backup.BackupManager;
import io.github.ixveren.jiarenxia.data.demo.DemoSeed;
import io.github.ixveren.jiarenxia.data.settings.SettingsRepository;
import io.github.ixveren.jiarenxia.domain.ClearAllDataUseCase;
import io.github.ixveren.jiarenxia.reminder.ReminderScheduler;

public final class MineViewModel_Factory implements Factory<MineViewModel> {
  private final Provider<FamilyRepository> repositoryProvider;

  private final Provider<SettingsRepository> settingsProvider;

  private final Provider<ReminderScheduler> schedulerProvider;

  private final Provider<ClearAllDataUseCase> clearAllProvider;

  private final Provider<BackupManager> backupProvider;

  private final Provider<AppEvents> appEventsProvider;

  private final Provider<DemoSeed> demoSeedProvider;

  private MineViewModel_Factory(Provider<FamilyRepository> repositoryProvider,
      Provider<SettingsRepository> settingsProvider,
      Provider<ReminderScheduler> schedulerProvider,
      Provider<ClearAllDataUseCase> clearAllProvider, Provider<BackupManager> backupProvider,
      Provider<AppEvents> appEventsProvider, Provider<DemoSeed> demoSeedProvider) {
    this.repositoryProvider = repositoryProvider;
    this.settingsProvider = settingsProvider;
    this.schedulerProvider = schedulerProvider;
    this.clearAllProvider = clearAllProvider;
    this.backupProvider = backupProvider;
    this.appEventsProvider = appEventsProvider;
    this.demoSeedProvider = demoSeedProvider;
  }

  @Override
  public MineViewModel get() {
    // Arguments are positional, so if a constructor parameter is added or reordered, both this
    // call and newInstance must change in the same order.
    return newInstance(repositoryProvider.get(), settingsProvider.get(), schedulerProvider.get(), clearAllProvider.get(), backupProvider.get(), appEventsProvider.get(), demoSeedProvider.get());
  }

  public static MineViewModel_Factory create(Provider<FamilyRepository> repositoryProvider,
      Provider<SettingsRepository> settingsProvider,
      Provider<ReminderScheduler> schedulerProvider,
      Provider<ClearAllDataUseCase> clearAllProvider, Provider<BackupManager> backupProvider,
      Provider<AppEvents> appEventsProvider, Provider<DemoSeed> demoSeedProvider) {
    return new MineViewModel_Factory(repositoryProvider, settingsProvider, schedulerProvider, clearAllProvider, backupProvider, appEventsProvider, demoSeedProvider);
  }

  public static MineViewModel newInstance(FamilyRepository repository,
      SettingsRepository settings, ReminderScheduler scheduler, ClearAllDataUseCase clearAll,
      BackupManager backup, AppEvents appEvents, DemoSeed demoSeed) {
    // newInstance lets a caller with already-resolved values build the view model without any
    // providers.
    return new MineViewModel(repository, settings, scheduler, clearAll, backup, appEvents, demoSeed);
  }
}
