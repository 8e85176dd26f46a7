/*
 * Injects a MainActivity's SettingsRepository and MedAlarmScheduler fields. create stores two
 * providers. injectMembers takes one value from each provider and passes it to a static setter
 * that assigns the field directly.
 */
package io.github.ixveren.jiarenxia;

import dagger.MembersInjector;
import dagger.internal.Provider;

import io.github.ixveren.jiarenxia.data.settings.SettingsRepository;
import io.github.ixveren.jiarenxia.reminder.MedAlarmScheduler;

public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  private final Provider<SettingsRepository> settingsProvider;

  private final Provider<MedAlarmScheduler> medAlarmSchedulerProvider;

  /**
   * The constructor is private, so the static create method is the only way to get an instance.
   */
  private MainActivity_MembersInjector(Provider<SettingsRepository> settingsProvider,
      Provider<MedAlarmScheduler> medAlarmSchedulerProvider) {
    this.settingsProvider = settingsProvider;
    this.medAlarmSchedulerProvider = medAlarmSchedulerProvider;
  }

  @Override
  public void injectMembers(MainActivity instance) {
    // Settings is fetched and assigned before the scheduler, so if the scheduler's provider
    // throws, the activity is left with settings set and the scheduler field unchanged.
    injectSettings(instance, settingsProvider.get());
    injectMedAlarmScheduler(instance, medAlarmSchedulerProvider.get());
  }

  public static MembersInjector<MainActivity> create(
      Provider<SettingsRepository> settingsProvider,
      Provider<MedAlarmScheduler> medAlarmSchedulerProvider) {
    return new MainActivity_MembersInjector(settingsProvider, medAlarmSchedulerProvider);
  }

  /**
   * These setters take a value directly, so a caller can set the fields without going through the
   * providers.
   */
  public static void injectSettings(MainActivity instance, SettingsRepository settings) {
    instance.settings = settings;
  }

  public static void injectMedAlarmScheduler(MainActivity instance,
      MedAlarmScheduler medAlarmScheduler) {
    instance.medAlarmScheduler = medAlarmScheduler;
  }
}
