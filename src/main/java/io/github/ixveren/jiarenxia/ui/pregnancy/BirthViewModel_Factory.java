/*
 * Builds BirthViewModel objects for Dagger. create stores five providers, get asks each provider
 * for one value and passes them to newInstance, and newInstance calls the BirthViewModel
 * constructor. The arguments in get must follow newInstance's parameter order: saved-state handle,
 * pregnancy repository, family repository, overview observer, then engine. Java evaluates the
 * arguments left to right, so the providers are asked in that order, and if one throws, the later
 * ones are never asked.
 */
package io.github.ixveren.jiarenxia.ui.pregnancy;

import androidx.lifecycle.SavedStateHandle;

import dagger.internal.Factory;
import dagger.internal.Provider;

import io.github.ixveren.jiarenxia.core.kinship.KinshipEngine;
import io.github.ixveren.jiarenxia.data.FamilyRepository;
import io.github.ixveren.jiarenxia.data.PregnancyRepository;
import io.github.ixveren.jiarenxia.domain.ObserveFamilyOverview;

public final class BirthViewModel_Factory implements Factory<BirthViewModel> {
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  private final Provider<PregnancyRepository> pregnancyRepositoryProvider;

  private final Provider<FamilyRepository> familyRepositoryProvider;

  private final Provider<ObserveFamilyOverview> observeOverviewProvider;

  private final Provider<KinshipEngine> engineProvider;

  /**
   * The constructor is private so that callers go through create. It only stores the providers and
   * calls none of them, so no dependency is built until get runs.
   */
  private BirthViewModel_Factory(Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<PregnancyRepository> pregnancyRepositoryProvider,
      Provider<FamilyRepository> familyRepositoryProvider,
      Provider<ObserveFamilyOverview> observeOverviewProvider,
      Provider<KinshipEngine> engineProvider) {
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.pregnancyRepositoryProvider = pregnancyRepositoryProvider;
    this.familyRepositoryProvider = familyRepositoryProvider;
    this.observeOverviewProvider = observeOverviewProvider;
    this.engineProvider = engineProvider;
  }

  @Override
  public BirthViewModel get() {
    return newInstance(savedStateHandleProvider.get(), pregnancyRepositoryProvider.get(), familyRepositoryProvider.get(), observeOverviewProvider.get(), engineProvider.get());
  }

  public static BirthViewModel_Factory create(
      Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<PregnancyRepository> pregnancyRepositoryProvider,
      Provider<FamilyRepository> familyRepositoryProvider,
      Provider<ObserveFamilyOverview> observeOverviewProvider,
      Provider<KinshipEngine> engineProvider) {
    return new BirthViewModel_Factory(savedStateHandleProvider, pregnancyRepositoryProvider, familyRepositoryProvider, observeOverviewProvider, engineProvider);
  }

  /**
   * Static, so that code which already holds the five built dependencies can construct the view
   * model without going through providers.
   */
  public static BirthViewModel newInstance(SavedStateHandle savedStateHandle,
      PregnancyRepository pregnancyRepository, FamilyRepository familyRepository,
      ObserveFamilyOverview observeOverview, KinshipEngine engine) {
    return new BirthViewModel(savedStateHandle, pregnancyRepository, familyRepository, observeOverview, engine);
  }
}
