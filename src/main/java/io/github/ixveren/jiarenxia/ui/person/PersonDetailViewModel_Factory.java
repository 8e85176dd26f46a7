/*
 * Builds PersonDetailViewModel for Dagger from a saved state handle plus fourteen repositories and
 * services. Among these are family, contact, task, fact, pregnancy, checklist, celebration,
 * medication, settings and call-question repositories, app events, a kinship engine, a lunar
 * calendar and the family overview use case. create wraps the fifteen providers in a factory.
 * get() asks each provider for one value and passes them, in constructor order, to newInstance.
 * Apart from the stored providers, nothing is kept between calls.
 */
package io.github.ixveren.jiarenxia.ui.person;

import androidx.lifecycle.SavedStateHandle;

import dagger.internal.Factory;
import dagger.internal.Provider;

import io.github.ixveren.jiarenxia.core.kinship.KinshipEngine;
import io.github.ixveren.jiarenxia.data.AppEvents;
import io.github.ixveren.jiarenxia.data.BabyCelebrationRepository;
import io.github.ixveren.jiarenxia.data.CallQuestionRepository;
import io.github.ixveren.jiarenxia.data.ChecklistRepository;
import io.github.ixveren.jiarenxia.data.ContactRepository;
import io.github.ixveren.jiarenxia.data.FamilyRepository;
import io.github.ixveren.jiarenxia.data.FamilyTaskRepository;
import io.github.ixveren.jiarenxia.data.MedicationRepository;
import io.github.ixveren.jiarenxia.data.PersonFactRepository;
import io.github.ixveren.jiarenxia.data.PregnancyRepository;
import io.github.ixveren.jiarenxia.data.settings.SettingsRepository;
import io.github.ixveren.jiarenxia.domain.ObserveFamilyOverview;
import io.github.ixveren.jiarenxia.domain.lunar.LunarCalendar;

public final class PersonDetailViewModel_Factory implements Factory<PersonDetailViewModel> {
  /**
   * Each provider field is read only in get(). The field order follows the constructor's
   * parameters, which newInstance must match.
   */
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  private final Provider<FamilyRepository> repositoryProvider;

  private final Provider<ContactRepository> contactRepositoryProvider;

  private final Provider<AppEvents> appEventsProvider;

  private final Provider<FamilyTaskRepository> taskRepositoryProvider;

  private final Provider<KinshipEngine> engineProvider;

  private final Provider<ObserveFamilyOverview> observeOverviewProvider;

  private final Provider<LunarCalendar> lunarProvider;

  private final Provider<PersonFactRepository> factRepositoryProvider;

  private final Provider<PregnancyRepository> pregnancyRepositoryProvider;

  private final Provider<ChecklistRepository> checklistRepositoryProvider;

  private final Provider<BabyCelebrationRepository> celebrationRepositoryProvider;

  private final Provider<MedicationRepository> medicationRepositoryProvider;

  private final Provider<SettingsRepository> settingsProvider;

  private final Provider<CallQuestionRepository> callQuestionRepositoryProvider;

  /**
   * Private, so instances come only from create(). It copies the fifteen references and does
   * nothing else.
   */
  private PersonDetailViewModel_Factory(Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<FamilyRepository> repositoryProvider,
      Provider<ContactRepository> contactRepositoryProvider,
      Provider<AppEvents> appEventsProvider,
      Provider<FamilyTaskRepository> taskRepositoryProvider,
      Provider<KinshipEngine> engineProvider,
      Provider<ObserveFamilyOverview> observeOverviewProvider,
      Provider<LunarCalendar> lunarProvider,
      Provider<PersonFactRepository> factRepositoryProvider,
      Provider<PregnancyRepository> pregnancyRepositoryProvider,
      Provider<ChecklistRepository> checklistRepositoryProvider,
      Provider<BabyCelebrationRepository> celebrationRepositoryProvider,
      Provider<MedicationRepository> medicationRepositoryProvider,
      Provider<SettingsRepository> settingsProvider,
      Provider<CallQuestionRepository> callQuestionRepositoryProvider) {
    // Storing the providers rather than calling them means building this factory resolves nothing.
    // Each dependency is first requested inside get().
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.repositoryProvider = repositoryProvider;
    this.contactRepositoryProvider = contactRepositoryProvider;
    this.appEventsProvider = appEventsProvider;
    this.taskRepositoryProvider = taskRepositoryProvider;
    this.engineProvider = engineProvider;
    this.observeOverviewProvider = observeOverviewProvider;
    this.lunarProvider = lunarProvider;
    this.factRepositoryProvider = factRepositoryProvider;
    this.pregnancyRepositoryProvider = pregnancyRepositoryProvider;
    this.checklistRepositoryProvider = checklistRepositoryProvider;
    this.celebrationRepositoryProvider = celebrationRepositoryProvider;
    this.medicationRepositoryProvider = medicationRepositoryProvider;
    this.settingsProvider = settingsProvider;
    this.callQuestionRepositoryProvider = callQuestionRepositoryProvider;
  }

  /**
   * Returns a new PersonDetailViewModel on every call, because newInstance always constructs one
   * with new.
   */
  @Override
  public PersonDetailViewModel get() {
    // Java evaluates these fifteen get() calls left to right, from the saved state handle to the
    // call-question repository. If the lunar provider, the eighth call, throws, the remaining
    // seven providers are never asked and no view model is built. Whether a value is shared or
    // fresh is decided by each provider, not here.
    return newInstance(savedStateHandleProvider.get(), repositoryProvider.get(), contactRepositoryProvider.get(), appEventsProvider.get(), taskRepositoryProvider.get(), engineProvider.get(), observeOverviewProvider.get(), lunarProvider.get(), factRepositoryProvider.get(), pregnancyRepositoryProvider.get(), checklistRepositoryProvider.get(), celebrationRepositoryProvider.get(), medicationRepositoryProvider.get(), settingsProvider.get(), callQuestionRepositoryProvider.get());
  }

  /**
   * Static entry point for obtaining the factory. Adding a dependency means adding it here, in the
   * constructor, as a field, and in get() and newInstance, each time in the same position.
   */
  public static PersonDetailViewModel_Factory create(
      Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<FamilyRepository> repositoryProvider,
      Provider<ContactRepository> contactRepositoryProvider,
      Provider<AppEvents> appEventsProvider,
      Provider<FamilyTaskRepository> taskRepositoryProvider,
      Provider<KinshipEngine> engineProvider,
      Provider<ObserveFamilyOverview> observeOverviewProvider,
      Provider<LunarCalendar> lunarProvider,
      Provider<PersonFactRepository> factRepositoryProvider,
      Provider<PregnancyRepository> pregnancyRepositoryProvider,
      Provider<ChecklistRepository> checklistRepositoryProvider,
      Provider<BabyCelebrationRepository> celebrationRepositoryProvider,
      Provider<MedicationRepository> medicationRepositoryProvider,
      Provider<SettingsRepository> settingsProvider,
      Provider<CallQuestionRepository> callQuestionRepositoryProvider) {
    return new PersonDetailViewModel_Factory(savedStateHandleProvider, repositoryProvider, contactRepositoryProvider, appEventsProvider, taskRepositoryProvider, engineProvider, observeOverviewProvider, lunarProvider, factRepositoryProvider, pregnancyRepositoryProvider, checklistRepositoryProvider, celebrationRepositoryProvider, medicationRepositoryProvider, settingsProvider, callQuestionRepositoryProvider);
  }

  /**
   * Builds the view model directly from already resolved values, skipping the providers. The
   * fifteen arguments pass straight through in the constructor's parameter order.
   */
  public static PersonDetailViewModel newInstance(SavedStateHandle savedStateHandle,
      FamilyRepository repository, ContactRepository contactRepository, AppEvents appEvents,
      FamilyTaskRepository taskRepository, KinshipEngine engine,
      ObserveFamilyOverview observeOverview, LunarCalendar lunar, PersonFactRepository factRepository,
      PregnancyRepository pregnancyRepository, ChecklistRepository checklistRepository,
      BabyCelebrationRepository celebrationRepository,
      MedicationRepository medicationRepository, SettingsRepository settings,
      CallQuestionRepository callQuestionRepository) {
    return new PersonDetailViewModel(savedStateHandle, repository, contactRepository, appEvents, taskRepository, engine, observeOverview, lunar, factRepository, pregnancyRepository, checklistRepository, celebrationRepository, medicationRepository, settings, callQuestionRepository);
  }
}
