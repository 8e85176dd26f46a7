/*
 * Builds ReminderSync by reading ten providers on each get: the reminder scheduler, six data
 * repositories, settings, the medication alarm scheduler and a CoroutineScope. The factory holds
 * only providers, so a ReminderSync's collaborators are resolved when that ReminderSync is built.
 * Whether two ReminderSync objects share a scheduler or a scope depends on the provider bindings,
 * not on this class.
 */
package io.github.ixveren.jiarenxia.reminder;

import dagger.internal.Factory;
import dagger.internal.Provider;

import io.github.ixveren.jiarenxia.data.BabyCelebrationRepository;
import io.github.ixveren.jiarenxia.data.ContactRepository;
import io.github.ixveren.jiarenxia.data.FamilyRepository;
import io.github.ixveren.jiarenxia.data.FamilyTaskRepository;
import io.github.ixveren.jiarenxia.data.HomeVisitRepository;
import io.github.ixveren.jiarenxia.data.MedicationRepository;
import io.github.ixveren.jiarenxia.data.settings.SettingsRepository;

import kotlinx.coroutines.CoroutineScope;

public final class ReminderSync_Factory implements Factory<ReminderSync> {
  /**
   * Typed as the ReminderScheduler abstraction. The concrete scheduler is whatever that type is
   * bound to.
   */
  private final Provider<ReminderScheduler> schedulerProvider;

  private final Provider<FamilyRepository> repositoryProvider;

  private final Provider<FamilyTaskRepository> taskRepositoryProvider;

  private final Provider<ContactRepository> contactRepositoryProvider;

  private final Provider<HomeVisitRepository> homeVisitRepositoryProvider;

  /**
   * The celebration repository is wired here, but the pregnancy and checklist repositories that
   * the birthday worker receives are not part of this dependency list.
   */
  private final Provider<BabyCelebrationRepository> celebrationRepositoryProvider;

  private final Provider<MedicationRepository> medicationRepositoryProvider;

  private final Provider<SettingsRepository> settingsProvider;

  /**
   * If this provider is backed by MedAlarmScheduler_Factory, each ReminderSync built here causes a
   * new scheduler to be constructed with its own six dependencies.
   */
  private final Provider<MedAlarmScheduler> medAlarmSchedulerProvider;

  /**
   * The scope is passed in, not created here, so its lifetime and cancellation belong to whatever
   * supplies the binding.
   */
  private final Provider<CoroutineScope> scopeProvider;

  /**
   * Private, so create is the only way to get a factory. The ten parameters are stored unread, in
   * the order create forwards them.
   */
  private ReminderSync_Factory(Provider<ReminderScheduler> schedulerProvider,
      Provider<FamilyRepository> repositoryProvider,
      Provider<FamilyTaskRepository> taskRepositoryProvider,
      Provider<ContactRepository> contactRepositoryProvider,
      Provider<HomeVisitRepository> homeVisitRepositoryProvider,
      Provider<BabyCelebrationRepository> celebrationRepositoryProvider,
      Provider<MedicationRepository> medicationRepositoryProvider,
      Provider<SettingsRepository> settingsProvider,
      Provider<MedAlarmScheduler> medAlarmSchedulerProvider,
      Provider<CoroutineScope> scopeProvider) {
    this.schedulerProvider = schedulerProvider;
    this.repositoryProvider = repositoryProvider;
    this.taskRepositoryProvider = taskRepositoryProvider;
    this.contactRepositoryProvider = contactRepositoryProvider;
    this.homeVisitRepositoryProvider = homeVisitRepositoryProvider;
    this.celebrationRepositoryProvider = celebrationRepositoryProvider;
    this.medicationRepositoryProvider = medicationRepositoryProvider;
    this.settingsProvider = settingsProvider;
    this.medAlarmSchedulerProvider = medAlarmSchedulerProvider;
    this.scopeProvider = scopeProvider;
  }

  @Override
  public ReminderSync get() {
    // Providers are read left to right in constructor order. An exception from any provider stops
    // construction, and the providers after it are never read.
    return newInstance(schedulerProvider.get(), repositoryProvider.get(), taskRepositoryProvider.get(), contactRepositoryProvider.get(), homeVisitRepositoryProvider.get(), celebrationRepositoryProvider.get(), medicationRepositoryProvider.get(), settingsProvider.get(), medAlarmSchedulerProvider.get(), scopeProvider.get());
  }

  /**
   * Only wraps the ten providers. Resolving any dependency waits until get, so this call alone
   * cannot fail because a binding is unavailable.
   */
  public static ReminderSync_Factory create(Provider<ReminderScheduler> schedulerProvider,
      Provider<FamilyRepository> repositoryProvider,
      Provider<FamilyTaskRepository> taskRepositoryProvider,
      Provider<ContactRepository> contactRepositoryProvider,
      Provider<HomeVisitRepository> homeVisitRepositoryProvider,
      Provider<BabyCelebrationRepository> celebrationRepositoryProvider,
      Provider<MedicationRepository> medicationRepositoryProvider,
      Provider<SettingsRepository> settingsProvider,
      Provider<MedAlarmScheduler> medAlarmSchedulerProvider,
      Provider<CoroutineScope> scopeProvider) {
    return new ReminderSync_Factory(schedulerProvider, repositoryProvider, taskRepositoryProvider, contactRepositoryProvider, homeVisitRepositoryProvider, celebrationRepositoryProvider, medicationRepositoryProvider, settingsProvider, medAlarmSchedulerProvider, scopeProvider);
  }

  /**
   * Argument order must match the ReminderSync constructor, with the scheduler first and the scope
   * last. Callers holding every value can skip the providers.
   */
  public static ReminderSync newInstance(ReminderScheduler scheduler,
      FamilyRepository repository, FamilyTaskRepository taskRepository,
      ContactRepository contactRepository, HomeVisitRepository homeVisitRepository,
      BabyCelebrationRepository celebrationRepository, MedicationRepository medicationRepository,
      SettingsRepository settings, MedAlarmScheduler medAlarmScheduler, CoroutineScope scope) {
    return new ReminderSync(scheduler, repository, taskRepository, contactRepository, homeVisitRepository, celebrationRepository, medicationRepository, settings, medAlarmScheduler, scope);
  }
}
