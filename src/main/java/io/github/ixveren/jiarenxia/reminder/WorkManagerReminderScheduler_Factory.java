/*
 * Builds WorkManagerReminderScheduler from a Context, the settings repository and the family task
 * repository. Each is taken from a provider when get runs. create only wraps the three providers,
 * and newInstance builds the scheduler directly from values already in hand.
 */
package io.github.ixveren.jiarenxia.reminder;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

import io.github.ixveren.jiarenxia.data.FamilyTaskRepository;
import io.github.ixveren.jiarenxia.data.settings.SettingsRepository;

public final class WorkManagerReminderScheduler_Factory implements Factory<WorkManagerReminderScheduler> {
  private final Provider<Context> contextProvider;

  /**
   * Settings and task repositories come in as providers and are read only inside get, so a binding
   * that changes over time is seen by later schedulers.
   */
  private final Provider<SettingsRepository> settingsProvider;

  private final Provider<FamilyTaskRepository> taskRepositoryProvider;

  private WorkManagerReminderScheduler_Factory(Provider<Context> contextProvider,
      Provider<SettingsRepository> settingsProvider,
      Provider<FamilyTaskRepository> taskRepositoryProvider) {
    this.contextProvider = contextProvider;
    this.settingsProvider = settingsProvider;
    this.taskRepositoryProvider = taskRepositoryProvider;
  }

  @Override
  public WorkManagerReminderScheduler get() {
    // A new scheduler is constructed on every call, and the factory caches nothing. Sharing one
    // scheduler therefore has to come from scoping around this factory.
    return newInstance(contextProvider.get(), settingsProvider.get(), taskRepositoryProvider.get());
  }

  public static WorkManagerReminderScheduler_Factory create(Provider<Context> contextProvider,
      Provider<SettingsRepository> settingsProvider,
      Provider<FamilyTaskRepository> taskRepositoryProvider) {
    return new WorkManagerReminderScheduler_Factory(contextProvider, settingsProvider, taskRepositoryProvider);
  }

  /**
   * Argument order mirrors the scheduler constructor: context, then settings, then the task
   * repository.
   */
  public static WorkManagerReminderScheduler newInstance(Context context,
      SettingsRepository settings, FamilyTaskRepository taskRepository) {
    return new WorkManagerReminderScheduler(context, settings, taskRepository);
  }
}
