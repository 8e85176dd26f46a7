/*
 * Builds an ElderViewModel for Dagger from five providers: a FamilyRepository, a
 * SettingsRepository, an ObserveFamilyOverview, a LunarCalendar and a MedicationRepository. Unlike
 * the person-level factory, it takes no SavedStateHandle. create stores the providers untouched,
 * and each get call pulls one value from every provider and hands all five to newInstance, which
 * invokes the constructor.
 */
package io.github.ixveren.jiarenxia.ui.elder;

import dagger.internal.Factory;
import dagger.internal.Provider;

import io.github.ixveren.jiarenxia.data.FamilyRepository;
import io.github.ixveren.jiarenxia.data.MedicationRepository;
import io.github.ixveren.jiarenxia.data.settings.SettingsRepository;
import io.github.ixveren.jiarenxia.domain.ObserveFamilyOverview;
import io.github.ixveren.jiarenxia.domain.lunar.LunarCalendar;

public final class ElderViewModel_Factory implements Factory<ElderViewModel> {
  /**
   * No provider is resolved in the constructor, so building the factory creates no repository,
   * settings store or calendar.
   */
  private final Provider<FamilyRepository> repositoryProvider;

  private final Provider<SettingsRepository> settingsProvider;

  private final Provider<ObserveFamilyOverview> observeOverviewProvider;

  private final Provider<LunarCalendar> lunarProvider;

  private final Provider<MedicationRepository> medicationRepositoryProvider;

  private ElderViewModel_Factory(Provider<FamilyRepository> repositoryProvider,
      Provider<SettingsRepository> settingsProvider,
      Provider<ObserveFamilyOverview> observeOverviewProvider,
      Provider<LunarCalendar> lunarProvider,
      Provider<MedicationRepository> medicationRepositoryProvider) {
    this.repositoryProvider = repositoryProvider;
    this.settingsProvider = settingsProvider;
    this.observeOverviewProvider = observeOverviewProvider;
    this.lunarProvider = lunarProvider;
    this.medicationRepositoryProvider = medicationRepositoryProvider;
  }

  @Override
  public ElderViewModel get() {
    // The provider calls run left to right in constructor order, from the family repository to the
    // medication repository. Each call returns whatever its binding yields, so sharing across view
    // models depends on those bindings.
    return newInstance(repositoryProvider.get(), settingsProvider.get(), observeOverviewProvider.get(), lunarProvider.get(), medicationRepositoryProvider.get());
  }

  public static ElderViewModel_Factory create(Provider<FamilyRepository> repositoryProvider,
      Provider<SettingsRepository> settingsProvider,
      Provider<ObserveFamilyOverview> observeOverviewProvider,
      Provider<LunarCalendar> lunarProvider,
      Provider<MedicationRepository> medicationRepositoryProvider) {
    return new ElderViewModel_Factory(repositoryProvider, settingsProvider, observeOverviewProvider, lunarProvider, medicationRepositoryProvider);
  }

  /**
   * Being static, newInstance lets callers that already hold all five dependencies build the view
   * model directly, bypassing the providers.
   */
  public static ElderViewModel newInstance(FamilyRepository repository, SettingsRepository settings,
      ObserveFamilyOverview observeOverview, LunarCalendar lunar,
      MedicationRepository medicationRepository) {
    return new ElderViewModel(repository, settings, observeOverview, lunar, medicationRepository);
  }
}
