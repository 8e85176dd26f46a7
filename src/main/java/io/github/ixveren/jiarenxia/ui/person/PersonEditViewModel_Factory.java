/*
 * Builds PersonEditViewModel instances for Dagger from four providers: saved state handle, family
 * repository, family overview use case and lunar calendar. create only stores the providers. Each
 * get() takes one value from every provider and passes them, in constructor order, to newInstance,
 * which calls the constructor.
 */
package io.github.ixveren.jiarenxia.ui.person;

import androidx.lifecycle.SavedStateHandle;

import dagger.internal.Factory;
import dagger.internal.Provider;

import io.github.ixveren.jiarenxia.data.FamilyRepository;
import io.github.ixveren.jiarenxia.domain.ObserveFamilyOverview;
import io.github.ixveren.jiarenxia.domain.lunar.LunarCalendar;

public final class PersonEditViewModel_Factory implements Factory<PersonEditViewModel> {
  /**
   * Each provider field is read only in get(). Building the factory therefore resolves no
   * dependency until a view model is requested.
   */
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  private final Provider<FamilyRepository> repositoryProvider;

  private final Provider<ObserveFamilyOverview> observeOverviewProvider;

  private final Provider<LunarCalendar> lunarProvider;

  private PersonEditViewModel_Factory(Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<FamilyRepository> repositoryProvider,
      Provider<ObserveFamilyOverview> observeOverviewProvider,
      Provider<LunarCalendar> lunarProvider) {
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.repositoryProvider = repositoryProvider;
    this.observeOverviewProvider = observeOverviewProvider;
    this.lunarProvider = lunarProvider;
  }

  @Override
  public PersonEditViewModel get() {
    // Java evaluates the four calls left to right. If the overview provider, the third, throws,
    // the lunar calendar provider is never asked and no view model results. Every successful call
    // returns a new object.
    return newInstance(savedStateHandleProvider.get(), repositoryProvider.get(), observeOverviewProvider.get(), lunarProvider.get());
  }

  /**
   * Static entry point for obtaining the factory. A new dependency must be added here, in the
   * constructor, as a field, and in get() and newInstance, in the same position.
   */
  public static PersonEditViewModel_Factory create(
      Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<FamilyRepository> repositoryProvider,
      Provider<ObserveFamilyOverview> observeOverviewProvider,
      Provider<LunarCalendar> lunarProvider) {
    return new PersonEditViewModel_Factory(savedStateHandleProvider, repositoryProvider, observeOverviewProvider, lunarProvider);
  }

  /**
   * Passes already resolved values straight to the constructor, skipping the providers.
   */
  public static PersonEditViewModel newInstance(SavedStateHandle savedStateHandle,
      FamilyRepository repository, ObserveFamilyOverview observeOverview, LunarCalendar lunar) {
    return new PersonEditViewModel(savedStateHandle, repository, observeOverview, lunar);
  }
}
