/*
 * Builds ReminderViewModel objects for Dagger from nine providers. create stores the providers,
 * get takes one value from each, and newInstance hands the nine values to the constructor. Every
 * method uses the same order: family repository, task repository, settings, overview observer,
 * lunar calendar, app events, contact repository, home-visit repository, then call-question
 * repository. Changing one of the three lists without the other two changes which dependency lands
 * in which constructor slot.
 */
package io.github.ixveren.jiarenxia.ui.reminder;

import dagger.internal.Factory;
import dagger.internal.Provider;

import io.github.ixveren.jiarenxia.data.AppEvents;
import io.github.ixveren.jiarenxia.data.CallQuestionRepository;
import io.github.ixveren.jiarenxia.data.ContactRepository;
import io.github.ixveren.jiarenxia.data.FamilyRepository;
import io.github.ixveren.jiarenxia.data.FamilyTaskRepository;
import io.github.ixveren.jiarenxia.data.HomeVisitRepository;
import io.github.ixveren.jiarenxia.data.settings.SettingsRepository;
import io.github.ixveren.jiarenxia.domain.ObserveFamilyOverview;
import io.github.ixveren.jiarenxia.domain.lunar.LunarCalendar;

public final class ReminderViewModel_Factory implements Factory<ReminderViewModel> {
  /**
   * Named repositoryProvider, but it supplies FamilyRepository. Its value goes into the first
   * constructor slot, which newInstance calls repository.
   */
  private final Provider<FamilyRepository> repositoryProvider;

  private final Provider<FamilyTaskRepository> taskRepositoryProvider;

  private final Provider<SettingsRepository> settingsProvider;

  private final Provider<ObserveFamilyOverview> observeOverviewProvider;

  private final Provider<LunarCalendar> lunarProvider;

  private final Provider<AppEvents> appEventsProvider;

  private final Provider<ContactRepository> contactRepositoryProvider;

  private final Provider<HomeVisitRepository> homeVisitRepositoryProvider;

  private final Provider<CallQuestionRepository> callQuestionRepositoryProvider;

  /**
   * Private so that instances come only from create. It only stores the nine providers and calls
   * none of them, so no dependency is built until get.
   */
  private ReminderViewModel_Factory(Provider<FamilyRepository> repositoryProvider,
      Provider<FamilyTaskRepository> taskRepositoryProvider,
      Provider<SettingsRepository> settingsProvider,
      Provider<ObserveFamilyOverview> observeOverviewProvider,
      Provider<LunarCalendar> lunarProvider, Provider<AppEvents> appEventsProvider,
      Provider<ContactRepository> contactRepositoryProvider,
      Provider<HomeVisitRepository> homeVisitRepositoryProvider,
      Provider<CallQuestionRepository> callQuestionRepositoryProvider) {
    this.repositoryProvider = repositoryProvider;
    this.taskRepositoryProvider = taskRepositoryProvider;
    this.settingsProvider = settingsProvider;
    this.observeOverviewProvider = observeOverviewProvider;
    this.lunarProvider = lunarProvider;
    this.appEventsProvider = appEventsProvider;
    this.contactRepositoryProvider = contactRepositoryProvider;
    this.homeVisitRepositoryProvider = homeVisitRepositoryProvider;
    this.callQuestionRepositoryProvider = callQuestionRepositoryProvider;
  }

  @Override
  public ReminderViewModel get() {
    return newInstance(repositoryProvider.get(), taskRepositoryProvider.get(), settingsProvider.get(), observeOverviewProvider.get(), lunarProvider.get(), appEventsProvider.get(), contactRepositoryProvider.get(), homeVisitRepositoryProvider.get(), callQuestionRepositoryProvider.get());
  }

  public static ReminderViewModel_Factory create(Provider<FamilyRepository> repositoryProvider,
      Provider<FamilyTaskRepository> taskRepositoryProvider,
      Provider<SettingsRepository> settingsProvider,
      Provider<ObserveFamilyOverview> observeOverviewProvider,
      Provider<LunarCalendar> lunarProvider, Provider<AppEvents> appEventsProvider,
      Provider<ContactRepository> contactRepositoryProvider,
      Provider<HomeVisitRepository> homeVisitRepositoryProvider,
      Provider<CallQuestionRepository> callQuestionRepositoryProvider) {
    return new ReminderViewModel_Factory(repositoryProvider, taskRepositoryProvider, settingsProvider, observeOverviewProvider, lunarProvider, appEventsProvider, contactRepositoryProvider, homeVisitRepositoryProvider, callQuestionRepositoryProvider);
  }

  /**
   * Static entry point for code that already holds all nine built dependencies. It passes them to
   * the constructor in the same order as the parameters.
   */
  public static ReminderViewModel newInstance(FamilyRepository repository,
      FamilyTaskRepository taskRepository, SettingsRepository settings,
      ObserveFamilyOverview observeOverview, LunarCalendar lunar, AppEvents appEvents,
      ContactRepository contactRepository, HomeVisitRepository homeVisitRepository,
      CallQuestionRepository callQuestionRepository) {
    return new ReminderViewModel(repository, taskRepository, settings, observeOverview, lunar, appEvents, contactRepository, homeVisitRepository, callQuestionRepository);
  }
}
