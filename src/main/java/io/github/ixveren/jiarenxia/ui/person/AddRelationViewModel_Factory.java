/*
 * Builds AddRelationViewModel instances for Dagger from three providers. create only stores the
 * providers. Each get() then takes one value from every provider and hands them to newInstance,
 * which calls the constructor.
 */
package io.github.ixveren.jiarenxia.ui.person;

import androidx.lifecycle.SavedStateHandle;

import dagger.internal.Factory;
import dagger.internal.Provider;

import io.github.ixveren.jiarenxia.data.FamilyRepository;
import io.github.ixveren.jiarenxia.domain.ObserveFamilyOverview;

public final class AddRelationViewModel_Factory implements Factory<AddRelationViewModel> {
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  private final Provider<FamilyRepository> repositoryProvider;

  private final Provider<ObserveFamilyOverview> observeOverviewProvider;

  private AddRelationViewModel_Factory(Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<FamilyRepository> repositoryProvider,
      Provider<ObserveFamilyOverview> observeOverviewProvider) {
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.repositoryProvider = repositoryProvider;
    this.observeOverviewProvider = observeOverviewProvider;
  }

  @Override
  public AddRelationViewModel get() {
    // Java evaluates these calls left to right, so the saved state handle is requested first. If,
    // say, the repository provider (the second) throws, the overview provider is never asked and
    // no view model is built. Each call returns a new object.
    return newInstance(savedStateHandleProvider.get(), repositoryProvider.get(), observeOverviewProvider.get());
  }

  public static AddRelationViewModel_Factory create(
      Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<FamilyRepository> repositoryProvider,
      Provider<ObserveFamilyOverview> observeOverviewProvider) {
    return new AddRelationViewModel_Factory(savedStateHandleProvider, repositoryProvider, observeOverviewProvider);
  }

  /**
   * Passes already resolved values straight to the constructor in its parameter order, skipping
   * the providers entirely.
   */
  public static AddRelationViewModel newInstance(SavedStateHandle savedStateHandle,
      FamilyRepository repository, ObserveFamilyOverview observeOverview) {
    return new AddRelationViewModel(savedStateHandle, repository, observeOverview);
  }
}
