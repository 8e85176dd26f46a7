/*
 * Builds MedEditViewModel for Dagger from four providers: saved state, medication repository,
 * overview use case and lunar calendar. create() is the only way to get a factory, because the
 * constructor is private. Nothing is resolved until get(), which reads each provider and forwards
 * the results to newInstance, which calls the view model constructor. newInstance can also be
 * called directly with values already in hand, bypassing the providers.
 */
package io.github.ixveren.jiarenxia.ui.med;

import androidx.lifecycle.SavedStateHandle;

import dagger.internal.Factory;
import dagger.internal.Provider;

import io.github.ixveren.jiarenxia.data.MedicationRepository;
import io.github.ixveren.jiarenxia.domain.ObserveFamilyOverview;
import io.github.ixveren.jiarenxia.domain.lunar.LunarCalendar;

public final class MedEditViewModel_Factory implements Factory<MedEditViewModel> {
  private final Provider<SavedStateHandle> savedStateProvider;

  private final Provider<MedicationRepository> medicationRepositoryProvider;

  private final Provider<ObserveFamilyOverview> observeOverviewProvider;

  private final Provider<LunarCalendar> lunarProvider;

  private MedEditViewModel_Factory(Provider<SavedStateHandle> savedStateProvider,
      Provider<MedicationRepository> medicationRepositoryProvider,
      Provider<ObserveFamilyOverview> observeOverviewProvider,
      Provider<LunarCalendar> lunarProvider) {
    this.savedStateProvider = savedStateProvider;
    this.medicationRepositoryProvider = medicationRepositoryProvider;
    this.observeOverviewProvider = observeOverviewProvider;
    this.lunarProvider = lunarProvider;
  }

  @Override
  public MedEditViewModel get() {
    // Provider order must match the newInstance parameter list, since the arguments are passed by
    // position and two mismatched types would fail to compile rather than swap silently.
    return newInstance(savedStateProvider.get(), medicationRepositoryProvider.get(), observeOverviewProvider.get(), lunarProvider.get());
  }

  public static MedEditViewModel_Factory create(
      Provider<SavedStateHandle> savedStateProvider,
      Provider<MedicationRepository> medicationRepositoryProvider,
      Provider<ObserveFamilyOverview> observeOverviewProvider,
      Provider<LunarCalendar> lunarProvider) {
    return new MedEditViewModel_Factory(savedStateProvider, medicationRepositoryProvider, observeOverviewProvider, lunarProvider);
  }

  public static MedEditViewModel newInstance(SavedStateHandle savedState,
      MedicationRepository medicationRepository, ObserveFamilyOverview observeOverview,
      LunarCalendar lunar) {
    return new MedEditViewModel(savedState, medicationRepository, observeOverview, lunar);
  }
}
