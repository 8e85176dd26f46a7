/*
 * Builds ClearAllDataUseCase for Dagger from six providers. create only stores the providers and
 * calls none of them. Each get call asks every provider for a value and passes all six, in a fixed
 * order, to newInstance, which calls the use case's constructor. newInstance can also be called on
 * its own with ready objects, without any providers.
 */
package io.github.ixveren.jiarenxia.domain;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

import io.github.ixveren.jiarenxia.data.FamilyRepository;
import io.github.ixveren.jiarenxia.data.backup.QuickSnapshotStore;
import io.github.ixveren.jiarenxia.data.settings.SettingsRepository;
import io.github.ixveren.jiarenxia.domain.merge.SpousePairingStore;
import io.github.ixveren.jiarenxia.reminder.ReminderScheduler;

public final class ClearAllDataUseCase_Factory implements Factory<ClearAllDataUseCase> {
  /**
   * Supplies the Android Context. It and the five providers below are set once in the constructor
   * and read only inside get.
   */
  private final Provider<Context> contextProvider;

  private final Provider<FamilyRepository> repositoryProvider;

  private final Provider<SettingsRepository> settingsProvider;

  private final Provider<ReminderScheduler> schedulerProvider;

  private final Provider<SpousePairingStore> pairingStoreProvider;

  private final Provider<QuickSnapshotStore> snapshotsProvider;

  /**
   * Private, so instances come only through create.
   */
  private ClearAllDataUseCase_Factory(Provider<Context> contextProvider,
      Provider<FamilyRepository> repositoryProvider, Provider<SettingsRepository> settingsProvider,
      Provider<ReminderScheduler> schedulerProvider,
      Provider<SpousePairingStore> pairingStoreProvider,
      Provider<QuickSnapshotStore> snapshotsProvider) {
    this.contextProvider = contextProvider;
    this.repositoryProvider = repositoryProvider;
    this.settingsProvider = settingsProvider;
    this.schedulerProvider = schedulerProvider;
    this.pairingStoreProvider = pairingStoreProvider;
    this.snapshotsProvider = snapshotsProvider;
  }

  @Override
  public ClearAllDataUseCase get() {
    // Each call asks all six providers again and returns a new ClearAllDataUseCase. Whether the
    // parts are shared between use cases depends on the providers themselves.
    return newInstance(contextProvider.get(), repositoryProvider.get(), settingsProvider.get(), schedulerProvider.get(), pairingStoreProvider.get(), snapshotsProvider.get());
  }

  public static ClearAllDataUseCase_Factory create(Provider<Context> contextProvider,
      Provider<FamilyRepository> repositoryProvider, Provider<SettingsRepository> settingsProvider,
      Provider<ReminderScheduler> schedulerProvider,
      Provider<SpousePairingStore> pairingStoreProvider,
      Provider<QuickSnapshotStore> snapshotsProvider) {
    return new ClearAllDataUseCase_Factory(contextProvider, repositoryProvider, settingsProvider, schedulerProvider, pairingStoreProvider, snapshotsProvider);
  }

  /**
   * Argument order must match the use case's constructor: context, repository, settings,
   * scheduler, pairing store, snapshots.
   */
  public static ClearAllDataUseCase newInstance(Context context, FamilyRepository repository,
      SettingsRepository settings, ReminderScheduler scheduler, SpousePairingStore pairingStore,
      QuickSnapshotStore snapshots) {
    return new ClearAllDataUseCase(context, repository, settings, scheduler, pairingStore, snapshots);
  }
}
