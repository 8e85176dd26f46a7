/*
 * Builds ShareScopeViewModel for Dagger from four providers: Context, ObserveFamilyOverview,
 * BackupManager and SavedStateHandle. create stores them in a new factory. Each get resolves all
 * four in that order and passes them to newInstance, which calls the constructor. The providers
 * are the factory's only state.
 */
package io.github.ixveren.jiarenxia.ui.share;

import android.content.Context;

import androidx.lifecycle.SavedStateHandle;

import dagger.internal.Factory;
import dagger.internal.Provider;

import io.github.ixveren.jiarenxia.data.backup.BackupManager;
import io.github.ixveren.jiarenxia.domain.ObserveFamilyOverview;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class ShareScopeViewModel_Factory implements Factory<ShareScopeViewModel> {
  // Providers are stored instead of values, so dependencies are resolved per get call rather than
  // once.
  private final Provider<Context> contextProvider;

  private final Provider<ObserveFamilyOverview> observeOverviewProvider;

  private final Provider<BackupManager> backupProvider;

  private final Provider<SavedStateHandle> savedStateHandleProvider;

  private ShareScopeViewModel_Factory(Provider<Context> contextProvider,
      Provider<ObserveFamilyOverview> observeOverviewProvider,
      Provider<BackupManager> backupProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    this.contextProvider = contextProvider;
    this.observeOverviewProvider = observeOverviewProvider;
    this.backupProvider = backupProvider;
    this.savedStateHandleProvider = savedStateHandleProvider;
  }

  @Override
  public ShareScopeViewModel get() {
    // All four argument types differ, so the order here is checked by the compiler against
    // newInstance.
    return newInstance(contextProvider.get(), observeOverviewProvider.get(), backupProvider.get(), savedStateHandleProvider.get());
  }

  public static ShareScopeViewModel_Factory create(Provider<Context> contextProvider,
      Provider<ObserveFamilyOverview> observeOverviewProvider,
      Provider<BackupManager> backupProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    return new ShareScopeViewModel_Factory(contextProvider, observeOverviewProvider, backupProvider, savedStateHandleProvider);
  }

  // Static, so callers with ready values can construct the view model without going through
  // providers.
  public static ShareScopeViewModel newInstance(Context context,
      ObserveFamilyOverview observeOverview, BackupManager backup, SavedStateHandle savedStateHandle) {
    return new ShareScopeViewModel(context, observeOverview, backup, savedStateHandle);
  }
}
