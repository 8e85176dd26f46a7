/*
 * Fills the dependency fields of a JiaRenXiaApp that already exists, instead of passing them
 * through a constructor. create stores five providers. injectMembers asks each provider for a
 * value and hands it to a matching static setter, which assigns one field directly. The fields are
 * set in a fixed order: worker factory, reminder sync, update checker, settings, person DAO. The
 * setters assign fields from outside the class, so those fields must be visible within this
 * package. The static setters can also be called on their own with ready values, without the
 * providers.
 */
package io.github.ixveren.jiarenxia;

import androidx.hilt.work.HiltWorkerFactory;

import dagger.MembersInjector;
import dagger.internal.Provider;

import io.github.ixveren.jiarenxia.data.db.PersonDao;
import io.github.ixveren.jiarenxia.data.settings.SettingsRepository;
import io.github.ixveren.jiarenxia.data.update.UpdateChecker;
import io.github.ixveren.jiarenxia.reminder.ReminderSync;

public final class JiaRenXiaApp_MembersInjector implements MembersInjector<JiaRenXiaApp> {
  /**
   * Providers are stored instead of values, so each object is fetched only when injectMembers
   * runs; whether repeated calls share one object depends on how the provider is scoped.
   */
  private final Provider<HiltWorkerFactory> workerFactoryProvider;

  private final Provider<ReminderSync> reminderSyncProvider;

  private final Provider<UpdateChecker> updateCheckerProvider;

  private final Provider<SettingsRepository> settingsProvider;

  private final Provider<PersonDao> personDaoProvider;

  /**
   * The constructor is private, so instances are made only through create.
   */
  private JiaRenXiaApp_MembersInjector(Provider<HiltWorkerFactory> workerFactoryProvider,
      Provider<ReminderSync> reminderSyncProvider,
      Provider<UpdateChecker> updateCheckerProvider, Provider<SettingsRepository> settingsProvider,
      Provider<PersonDao> personDaoProvider) {
    this.workerFactoryProvider = workerFactoryProvider;
    this.reminderSyncProvider = reminderSyncProvider;
    this.updateCheckerProvider = updateCheckerProvider;
    this.settingsProvider = settingsProvider;
    this.personDaoProvider = personDaoProvider;
  }

  @Override
  public void injectMembers(JiaRenXiaApp instance) {
    // The providers are called one after another, so if one throws, the fields set before it keep
    // their new values and the fields after it are left as they were.
    injectWorkerFactory(instance, workerFactoryProvider.get());
    injectReminderSync(instance, reminderSyncProvider.get());
    injectUpdateChecker(instance, updateCheckerProvider.get());
    injectSettings(instance, settingsProvider.get());
    injectPersonDao(instance, personDaoProvider.get());
  }

  public static MembersInjector<JiaRenXiaApp> create(
      Provider<HiltWorkerFactory> workerFactoryProvider,
      Provider<ReminderSync> reminderSyncProvider,
      Provider<UpdateChecker> updateCheckerProvider,
      Provider<SettingsRepository> settingsProvider,
      Provider<PersonDao> personDaoProvider) {
    return new JiaRenXiaApp_MembersInjector(workerFactoryProvider, reminderSyncProvider, updateCheckerProvider, settingsProvider, personDaoProvider);
  }

  /**
   * Each static setter assigns its value to one field and does nothing else, so a value passed in
   * here is stored as it is.
   */
  public static void injectWorkerFactory(JiaRenXiaApp instance, HiltWorkerFactory workerFactory) {
    instance.workerFactory = workerFactory;
  }

  public static void injectReminderSync(JiaRenXiaApp instance, ReminderSync reminderSync) {
    instance.reminderSync = reminderSync;
  }

  public static void injectUpdateChecker(JiaRenXiaApp instance, UpdateChecker updateChecker) {
    instance.updateChecker = updateChecker;
  }

  public static void injectSettings(JiaRenXiaApp instance, SettingsRepository settings) {
    instance.settings = settings;
  }

  public static void injectPersonDao(JiaRenXiaApp instance, PersonDao personDao) {
    instance.personDao = personDao;
  }
}
