/*
 * Supplies TapViewModel instances to Dagger from ten providers: backup, family overview, tap
 * session, kinship engine, lunar calendar, settings, spouse pairing, payload factory, database and
 * saved state. create stores the providers, and each get resolves all of them in constructor order
 * and hands the values to newInstance, which calls the constructor. Because a TapPayloadFactory is
 * among the dependencies, one get can trigger building that factory's own dependencies as well.
 */
package io.github.ixveren.jiarenxia.ui.tap;

import androidx.lifecycle.SavedStateHandle;

import dagger.internal.Factory;
import dagger.internal.Provider;

import io.github.ixveren.jiarenxia.core.kinship.KinshipEngine;
import io.github.ixveren.jiarenxia.data.backup.BackupManager;
import io.github.ixveren.jiarenxia.data.db.AppDatabase;
import io.github.ixveren.jiarenxia.data.settings.SettingsRepository;
import io.github.ixveren.jiarenxia.domain.ObserveFamilyOverview;
import io.github.ixveren.jiarenxia.domain.lunar.LunarCalendar;
import io.github.ixveren.jiarenxia.domain.merge.SpousePairingStore;
import io.github.ixveren.jiarenxia.nfc.TapSession;

public final class TapViewModel_Factory implements Factory<TapViewModel> {
  private final Provider<BackupManager> backupProvider;

  private final Provider<ObserveFamilyOverview> observeOverviewProvider;

  private final Provider<TapSession> sessionProvider;

  private final Provider<KinshipEngine> engineProvider;

  private final Provider<LunarCalendar> lunarProvider;

  private final Provider<SettingsRepository> settingsProvider;

  private final Provider<SpousePairingStore> pairingStoreProvider;

  /**
   * TapPayloadFactory takes the same BackupManager, SpousePairingStore and AppDatabase types as
   * the view model, but it and the view model get them through separate provider calls, so whether
   * they share instances depends on the bindings.
   */
  private final Provider<TapPayloadFactory> payloadFactoryProvider;

  private final Provider<AppDatabase> dbProvider;

  /**
   * Read on every get like the other providers, so each new TapViewModel receives whatever handle
   * this provider returns at that moment.
   */
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  private TapViewModel_Factory(Provider<BackupManager> backupProvider,
      Provider<ObserveFamilyOverview> observeOverviewProvider, Provider<TapSession> sessionProvider,
      Provider<KinshipEngine> engineProvider, Provider<LunarCalendar> lunarProvider,
      Provider<SettingsRepository> settingsProvider,
      Provider<SpousePairingStore> pairingStoreProvider,
      Provider<TapPayloadFactory> payloadFactoryProvider, Provider<AppDatabase> dbProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    this.backupProvider = backupProvider;
    this.observeOverviewProvider = observeOverviewProvider;
    this.sessionProvider = sessionProvider;
    this.engineProvider = engineProvider;
    this.lunarProvider = lunarProvider;
    this.settingsProvider = settingsProvider;
    this.pairingStoreProvider = pairingStoreProvider;
    this.payloadFactoryProvider = payloadFactoryProvider;
    this.dbProvider = dbProvider;
    this.savedStateHandleProvider = savedStateHandleProvider;
  }

  @Override
  public TapViewModel get() {
    // Java evaluates these arguments left to right, so the providers run in constructor order; if
    // any provider throws, no view model is built and the exception propagates to the caller.
    return newInstance(backupProvider.get(), observeOverviewProvider.get(), sessionProvider.get(), engineProvider.get(), lunarProvider.get(), settingsProvider.get(), pairingStoreProvider.get(), payloadFactoryProvider.get(), dbProvider.get(), savedStateHandleProvider.get());
  }

  /**
   * Parameter order is the same as in the constructor and newInstance; all ten types are distinct,
   * so putting two providers in the wrong order fails to compile rather than miswiring silently.
   */
  public static TapViewModel_Factory create(Provider<BackupManager> backupProvider,
      Provider<ObserveFamilyOverview> observeOverviewProvider, Provider<TapSession> sessionProvider,
      Provider<KinshipEngine> engineProvider, Provider<LunarCalendar> lunarProvider,
      Provider<SettingsRepository> settingsProvider,
      Provider<SpousePairingStore> pairingStoreProvider,
      Provider<TapPayloadFactory> payloadFactoryProvider, Provider<AppDatabase> dbProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    return new TapViewModel_Factory(backupProvider, observeOverviewProvider, sessionProvider, engineProvider, lunarProvider, settingsProvider, pairingStoreProvider, payloadFactoryProvider, dbProvider, savedStateHandleProvider);
  }

  /**
   * Direct construction path for callers that already hold every dependency; the values are passed
   * to the constructor unchanged.
   */
  public static TapViewModel newInstance(BackupManager backup,
      ObserveFamilyOverview observeOverview, TapSession session, KinshipEngine engine,
      LunarCalendar lunar, SettingsRepository settings, SpousePairingStore pairingStore,
      TapPayloadFactory payloadFactory, AppDatabase db, SavedStateHandle savedStateHandle) {
    return new TapViewModel(backup, observeOverview, session, engine, lunar, settings, pairingStore, payloadFactory, db, savedStateHandle);
  }
}
