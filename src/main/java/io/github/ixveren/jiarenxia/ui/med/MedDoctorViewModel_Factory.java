/*
 * Builds MedDoctorViewModel for Dagger. It holds one Provider per constructor argument and
 * resolves them only when get() runs. Callers obtain the factory through create(), because the
 * constructor is private, and then call get() whenever a view model is needed. get() takes one
 * value from every provider and passes them to newInstance, which calls the view model
 * constructor. The five provider fields are final and set once, so every get() reads from the same
 * sources.
 */
package io.github.ixveren.jiarenxia.ui.med;

import androidx.lifecycle.SavedStateHandle;

import dagger.internal.Factory;
import dagger.internal.Provider;

import io.github.ixveren.jiarenxia.data.FamilyRepository;
import io.github.ixveren.jiarenxia.data.MedicationRepository;
import io.github.ixveren.jiarenxia.domain.ObserveFamilyOverview;
import io.github.ixveren.jiarenxia.domain.lunar.LunarCalendar;

public final class MedDoctorViewModel_Factory implements Factory<MedDoctorViewModel> {
  private final Provider<SavedStateHandle> savedStateProvider;

  private final Provider<FamilyRepository> repositoryProvider;

  private final Provider<MedicationRepository> medicationRepositoryProvider;

  private final Provider<ObserveFamilyOverview> observeOverviewProvider;

  private final Provider<LunarCalendar> lunarProvider;

  private MedDoctorViewModel_Factory(Provider<SavedStateHandle> savedStateProvider,
      Provider<FamilyRepository> repositoryProvider,
      Provider<MedicationRepository> medicationRepositoryProvider,
      Provider<ObserveFamilyOverview> observeOverviewProvider,
      Provider<LunarCalendar> lunarProvider) {
    this.savedStateProvider = savedStateProvider;
    this.repositoryProvider = repositoryProvider;
    this.medicationRepositoryProvider = medicationRepositoryProvider;
    this.observeOverviewProvider = observeOverviewProvider;
    this.lunarProvider = lunarProvider;
  }

  @Override
  public MedDoctorViewModel get() {
    // Providers are read in constructor-parameter order: saved state, family repository,
    // medication repository, overview use case, lunar calendar. Each call asks them again, so
    // whether two view models share an instance depends on how each provider is scoped.
    return newInstance(savedStateProvider.get(), repositoryProvider.get(), medicationRepositoryProvider.get(), observeOverviewProvider.get(), lunarProvider.get());
  }

  public static MedDoctorViewModel_Factory create(
      Provider<SavedStateHandle> savedStateProvider,
      Provider<FamilyRepository> repositoryProvider,
      Provider<MedicationRepository> medicationRepositoryProvider,
      Provider<ObserveFamilyOverview> observeOverviewProvider,
      Provider<LunarCalendar> lunarProvider) {
    return new MedDoctorViewModel_Factory(savedStateProvider, repositoryProvider, medicationRepositoryProvider, observeOverviewProvider, lunarProvider);
  }

  public static MedDoctorViewModel newInstance(SavedStateHandle savedState,
      FamilyRepository repository, MedicationRepository medicationRepository,
      ObserveFamilyOverview observeOverview, LunarCalendar lunar) {
    return new MedDoctorViewModel(savedState, repository, medicationRepository, observeOverview, lunar);
  }
}
