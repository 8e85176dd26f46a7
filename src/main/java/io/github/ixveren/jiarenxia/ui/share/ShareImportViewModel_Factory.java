/*
 * Builds ShareImportViewModel for Dagger from seven providers: an Android Context, BackupManager,
 * AppDatabase, AppEvents, KinshipEngine, LunarCalendar and a SavedStateHandle. create wraps the
 * providers in a new factory. get resolves each provider in that fixed order and hands the values
 * to newInstance, which passes them to the constructor in the same order. The factory keeps no
 * other state, so one instance can serve repeated get calls.
 */
package io.github.ixveren.jiarenxia.ui.share;

import android.content.Context;

import androidx.lifecycle.SavedStateHandle;

import dagger.internal.Factory;
import dagger.internal.Provider;

import io.github.ixveren.jiarenxia.core.kinship.KinshipEngine;
import io.github.ixveren.jiarenxia.data.AppEvents;
import io.github.ixveren.jiarenxia.data.backup.BackupManager;
import io.github.ixveren.jiarenxia.data.db.AppDatabase;
import io.github.ixveren.jiarenxia.domain.lunar.LunarCalendar;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class ShareImportViewModel_Factory implements Factory<ShareImportViewModel> {
  // Each field is a provider rather than a resolved value, so every get obtains its dependencies
  // at the moment the view model is made.
  private final Provider<Context> contextProvider;

  private final Provider<BackupManager> backupProvider;

  private final Provider<AppDatabase> dbProvider;

  private final Provider<AppEvents> appEventsProvider;

  private final Provider<KinshipEngine> engineProvider;

  private final Provider<LunarCalendar> lunarProvider;

  // SavedStateHandle comes last, matching the constructor's final parameter.
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  private ShareImportViewModel_Factory(Provider<Context> contextProvider,
      Provider<BackupManager> backupProvider, Provider<AppDatabase> dbProvider,
      Provider<AppEvents> appEventsProvider, Provider<KinshipEngine> engineProvider,
      Provider<LunarCalendar> lunarProvider, Provider<SavedStateHandle> savedStateHandleProvider) {
    this.contextProvider = contextProvider;
    this.backupProvider = backupProvider;
    this.dbProvider = dbProvider;
    this.appEventsProvider = appEventsProvider;
    this.engineProvider = engineProvider;
    this.lunarProvider = lunarProvider;
    this.savedStateHandleProvider = savedStateHandleProvider;
  }

  @Override
  public ShareImportViewModel get() {
    // All seven parameter types differ, so a misordered argument fails to compile. The lists here,
    // in create and in newInstance must still change together with the constructor.
    return newInstance(contextProvider.get(), backupProvider.get(), dbProvider.get(), appEventsProvider.get(), engineProvider.get(), lunarProvider.get(), savedStateHandleProvider.get());
  }

  public static ShareImportViewModel_Factory create(Provider<Context> contextProvider,
      Provider<BackupManager> backupProvider, Provider<AppDatabase> dbProvider,
      Provider<AppEvents> appEventsProvider, Provider<KinshipEngine> engineProvider,
      Provider<LunarCalendar> lunarProvider, Provider<SavedStateHandle> savedStateHandleProvider) {
    return new ShareImportViewModel_Factory(contextProvider, backupProvider, dbProvider, appEventsProvider, engineProvider, lunarProvider, savedStateHandleProvider);
  }

  // Static, so code holding ready values can build the view model directly, bypassing the
  // providers.
  public static ShareImportViewModel newInstance(Context context, BackupManager backup,
      AppDatabase db, AppEvents appEvents, KinshipEngine engine, LunarCalendar lunar,
      SavedStateHandle savedStateHandle) {
    return new ShareImportViewModel(context, backup, db, appEvents, engine, lunar, savedStateHandle);
  }
}
