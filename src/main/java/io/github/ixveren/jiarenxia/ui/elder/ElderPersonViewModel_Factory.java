/*
 * Builds an ElderPersonViewModel for Dagger from four providers: a SavedStateHandle, a
 * FamilyRepository, an ObserveFamilyOverview and a LunarCalendar. create only stores the
 * providers. Each get call asks every provider for a value and forwards the four results to
 * newInstance, which calls the constructor.
 */
package io.github.ixveren.jiarenxia.ui.elder;

import androidx.lifecycle.SavedStateHandle;

import dagger.internal.Factory;
import dagger.internal.Provider;

import io.github.ixveren.jiarenxia.data.FamilyRepository;
import io.github.ixveren.jiarenxia.domain.ObserveFamilyOverview;
import io.github.ixveren.jiarenxia.domain.lunar.LunarCalendar;

public final class ElderPersonViewModel_Factory implements Factory<ElderPersonViewModel> {
  /**
   * The providers stay unresolved until get runs, so building the factory fetches none of the
   * dependencies.
   */
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  private final Provider<FamilyRepository> repositoryProvider;

  private final Provider<ObserveFamilyOverview> observeOverviewProvider;

  private final Provider<LunarCalendar> lunarProvider;

  private ElderPersonViewModel_Factory(Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<FamilyRepository> repositoryProvider,
      Provider<ObserveFamilyOverview> observeOverviewProvider,
      Provider<LunarCalendar> lunarProvider) {
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.repositoryProvider = repositoryProvider;
    this.observeOverviewProvider = observeOverviewProvider;
    this.lunarProvider = lunarProvider;
  }

  @Override
  public ElderPersonViewModel get() {
    // The values are fetched left to right in the constructor's parameter order, starting with the
    // saved-state handle. Whether the repository or calendar is shared between view models depends
    // on the bound providers.
    return newInstance(savedStateHandleProvider.get(), repositoryProvider.get(), observeOverviewProvider.get(), lunarProvider.get());
  }

  public static ElderPersonViewModel_Factory create(
      Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<FamilyRepository> repositoryProvider,
      Provider<ObserveFamilyOverview> observeOverviewProvider,
      Provider<LunarCalendar> lunarProvider) {
    return new ElderPersonViewModel_Factory(savedStateHandleProvider, repositoryProvider, observeOverviewProvider, lunarProvider);
  }

  /**
   * Being static, newInstance lets callers that already hold the four dependencies build the view
   * model directly, with no providers.
   */
  public static ElderPersonViewModel newInstance(SavedStateHandle savedStateHandle,
      FamilyRepository repository, ObserveFamilyOverview observeOverview, LunarCalendar lunar) {
    return new ElderPersonViewModel(savedStateHandle, repository, observeOverview, lunar);
  }
}
