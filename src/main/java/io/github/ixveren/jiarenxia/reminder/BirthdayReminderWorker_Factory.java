/*
 * Builds BirthdayReminderWorker instances. Two values are known only when the work runs: the
 * application context and the worker parameters. These are combined with twelve dependencies read
 * from providers. The factory stores only providers. get reads each provider once per call, in
 * field order, and passes the results with the two runtime values to newInstance, which calls the
 * worker constructor. It does not implement Factory because a worker cannot be built without those
 * two runtime values. BirthdayReminderWorker_AssistedFactory_Impl wraps it and supplies them.
 */
package io.github.ixveren.jiarenxia.reminder;

import android.content.Context;

import androidx.work.WorkerParameters;

import dagger.internal.Provider;

import io.github.ixveren.jiarenxia.data.BabyCelebrationRepository;
import io.github.ixveren.jiarenxia.data.ChecklistRepository;
import io.github.ixveren.jiarenxia.data.ContactRepository;
import io.github.ixveren.jiarenxia.data.FamilyRepository;
import io.github.ixveren.jiarenxia.data.FamilyTaskRepository;
import io.github.ixveren.jiarenxia.data.HomeVisitRepository;
import io.github.ixveren.jiarenxia.data.MedicationRepository;
import io.github.ixveren.jiarenxia.data.PregnancyRepository;
import io.github.ixveren.jiarenxia.data.TimeSource;
import io.github.ixveren.jiarenxia.data.settings.SettingsRepository;
import io.github.ixveren.jiarenxia.domain.ObserveFamilyOverview;
import io.github.ixveren.jiarenxia.domain.lunar.LunarCalendar;

public final class BirthdayReminderWorker_Factory {
  /**
   * Each dependency is kept as a provider rather than a resolved value, so it is looked up again
   * for every worker built.
   */
  private final Provider<FamilyRepository> repositoryProvider;

  private final Provider<FamilyTaskRepository> taskRepositoryProvider;

  private final Provider<ContactRepository> contactRepositoryProvider;

  private final Provider<HomeVisitRepository> homeVisitRepositoryProvider;

  private final Provider<PregnancyRepository> pregnancyRepositoryProvider;

  private final Provider<ChecklistRepository> checklistRepositoryProvider;

  private final Provider<BabyCelebrationRepository> celebrationRepositoryProvider;

  private final Provider<MedicationRepository> medicationRepositoryProvider;

  private final Provider<SettingsRepository> settingsProvider;

  private final Provider<ObserveFamilyOverview> observeOverviewProvider;

  /**
   * Lunar calendar access is a separate dependency from the clock. The worker receives both and
   * combines them itself.
   */
  private final Provider<LunarCalendar> lunarProvider;

  /**
   * Time reaches the worker only through this TimeSource, so the worker's idea of now is whatever
   * the binding supplies.
   */
  private final Provider<TimeSource> clockProvider;

  /**
   * Private, so create is the only way to get a factory. The parameter order here is the order
   * create forwards in.
   */
  private BirthdayReminderWorker_Factory(Provider<FamilyRepository> repositoryProvider,
      Provider<FamilyTaskRepository> taskRepositoryProvider,
      Provider<ContactRepository> contactRepositoryProvider,
      Provider<HomeVisitRepository> homeVisitRepositoryProvider,
      Provider<PregnancyRepository> pregnancyRepositoryProvider,
      Provider<ChecklistRepository> checklistRepositoryProvider,
      Provider<BabyCelebrationRepository> celebrationRepositoryProvider,
      Provider<MedicationRepository> medicationRepositoryProvider,
      Provider<SettingsRepository> settingsProvider,
      Provider<ObserveFamilyOverview> observeOverviewProvider, Provider<LunarCalendar> lunarProvider,
      Provider<TimeSource> clockProvider) {
    this.repositoryProvider = repositoryProvider;
    this.taskRepositoryProvider = taskRepositoryProvider;
    this.contactRepositoryProvider = contactRepositoryProvider;
    this.homeVisitRepositoryProvider = homeVisitRepositoryProvider;
    this.pregnancyRepositoryProvider = pregnancyRepositoryProvider;
    this.checklistRepositoryProvider = checklistRepositoryProvider;
    this.celebrationRepositoryProvider = celebrationRepositoryProvider;
    this.medicationRepositoryProvider = medicationRepositoryProvider;
    this.settingsProvider = settingsProvider;
    this.observeOverviewProvider = observeOverviewProvider;
    this.lunarProvider = lunarProvider;
    this.clockProvider = clockProvider;
  }

  /**
   * Called once per worker. appContext and workerParams come from the caller, and the twelve other
   * arguments are fetched from their providers at this point. A provider bound to a new object per
   * request therefore gives each worker its own copy.
   */
  public BirthdayReminderWorker get(Context appContext, WorkerParameters workerParams) {
    // Arguments are evaluated left to right. If any provider throws, the providers after it are
    // not read and no worker is created.
    return newInstance(appContext, workerParams, repositoryProvider.get(), taskRepositoryProvider.get(), contactRepositoryProvider.get(), homeVisitRepositoryProvider.get(), pregnancyRepositoryProvider.get(), checklistRepositoryProvider.get(), celebrationRepositoryProvider.get(), medicationRepositoryProvider.get(), settingsProvider.get(), observeOverviewProvider.get(), lunarProvider.get(), clockProvider.get());
  }

  /**
   * Takes the twelve providers in the same order as the private constructor and stores them
   * unread. Nothing is resolved until get.
   */
  public static BirthdayReminderWorker_Factory create(Provider<FamilyRepository> repositoryProvider,
      Provider<FamilyTaskRepository> taskRepositoryProvider,
      Provider<ContactRepository> contactRepositoryProvider,
      Provider<HomeVisitRepository> homeVisitRepositoryProvider,
      Provider<PregnancyRepository> pregnancyRepositoryProvider,
      Provider<ChecklistRepository> checklistRepositoryProvider,
      Provider<BabyCelebrationRepository> celebrationRepositoryProvider,
      Provider<MedicationRepository> medicationRepositoryProvider,
      Provider<SettingsRepository> settingsProvider,
      Provider<ObserveFamilyOverview> observeOverviewProvider, Provider<LunarCalendar> lunarProvider,
      Provider<TimeSource> clockProvider) {
    return new BirthdayReminderWorker_Factory(repositoryProvider, taskRepositoryProvider, contactRepositoryProvider, homeVisitRepositoryProvider, pregnancyRepositoryProvider, checklistRepositoryProvider, celebrationRepositoryProvider, medicationRepositoryProvider, settingsProvider, observeOverviewProvider, lunarProvider, clockProvider);
  }

  /**
   * Argument order must match the BirthdayReminderWorker constructor: the two runtime values
   * first, then the dependencies in field order. This is also a direct path for callers that
   * already hold every value.
   */
  public static BirthdayReminderWorker newInstance(Context appContext, WorkerParameters workerParams,
      FamilyRepository repository, FamilyTaskRepository taskRepository,
      ContactRepository contactRepository, HomeVisitRepository homeVisitRepository,
      PregnancyRepository pregnancyRepository, ChecklistRepository checklistRepository,
      BabyCelebrationRepository celebrationRepository, MedicationRepository medicationRepository,
      SettingsRepository settings, ObserveFamilyOverview observeOverview, LunarCalendar lunar,
      TimeSource clock) {
    return new BirthdayReminderWorker(appContext, workerParams, repository, taskRepository, contactRepository, homeVisitRepository, pregnancyRepository, checklistRepository, celebrationRepository, medicationRepository, settings, observeOverview, lunar, clock);
  }
}
