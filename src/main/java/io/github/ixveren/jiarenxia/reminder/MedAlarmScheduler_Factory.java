/*
 * Builds MedAlarmScheduler from six provided dependencies: a Context, the medication repository,
 * the family overview use case, settings, an alarm gateway and a time source. The providers are
 * stored when create runs. They are read only when get runs, once each and in that order, so
 * creating the factory builds no dependency. newInstance is the direct path when every dependency
 * is already in hand.
 */
package io.github.ixveren.jiarenxia.reminder;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

import io.github.ixveren.jiarenxia.data.MedicationRepository;
import io.github.ixveren.jiarenxia.data.TimeSource;
import io.github.ixveren.jiarenxia.data.settings.SettingsRepository;
import io.github.ixveren.jiarenxia.domain.ObserveFamilyOverview;

public final class MedAlarmScheduler_Factory implements Factory<MedAlarmScheduler> {
  /**
   * The Context comes through a provider like the other dependencies, so which Context the
   * scheduler holds depends on the binding.
   */
  private final Provider<Context> contextProvider;

  private final Provider<MedicationRepository> medicationRepositoryProvider;

  private final Provider<ObserveFamilyOverview> observeOverviewProvider;

  private final Provider<SettingsRepository> settingsProvider;

  /**
   * Typed as the MedAlarmGateway abstraction, not a concrete class. Which implementation arrives
   * depends on how that type is bound.
   */
  private final Provider<MedAlarmGateway> gatewayProvider;

  /**
   * Time is supplied as a TimeSource dependency, so the scheduler's notion of now is whatever the
   * binding provides.
   */
  private final Provider<TimeSource> clockProvider;

  /**
   * Private, so create is the only way to build the factory. Parameter order matches create and
   * newInstance.
   */
  private MedAlarmScheduler_Factory(Provider<Context> contextProvider,
      Provider<MedicationRepository> medicationRepositoryProvider,
      Provider<ObserveFamilyOverview> observeOverviewProvider,
      Provider<SettingsRepository> settingsProvider, Provider<MedAlarmGateway> gatewayProvider,
      Provider<TimeSource> clockProvider) {
    this.contextProvider = contextProvider;
    this.medicationRepositoryProvider = medicationRepositoryProvider;
    this.observeOverviewProvider = observeOverviewProvider;
    this.settingsProvider = settingsProvider;
    this.gatewayProvider = gatewayProvider;
    this.clockProvider = clockProvider;
  }

  @Override
  public MedAlarmScheduler get() {
    // Each call builds a new scheduler and reads all six providers again. The factory keeps no
    // instance, so sharing one scheduler has to come from scoping around this factory.
    return newInstance(contextProvider.get(), medicationRepositoryProvider.get(), observeOverviewProvider.get(), settingsProvider.get(), gatewayProvider.get(), clockProvider.get());
  }

  public static MedAlarmScheduler_Factory create(Provider<Context> contextProvider,
      Provider<MedicationRepository> medicationRepositoryProvider,
      Provider<ObserveFamilyOverview> observeOverviewProvider,
      Provider<SettingsRepository> settingsProvider, Provider<MedAlarmGateway> gatewayProvider,
      Provider<TimeSource> clockProvider) {
    return new MedAlarmScheduler_Factory(contextProvider, medicationRepositoryProvider, observeOverviewProvider, settingsProvider, gatewayProvider, clockProvider);
  }

  /**
   * Argument order mirrors the MedAlarmScheduler constructor, with context first and clock last.
   * All six values must already be resolved.
   */
  public static MedAlarmScheduler newInstance(Context context,
      MedicationRepository medicationRepository, ObserveFamilyOverview observeOverview,
      SettingsRepository settings, MedAlarmGateway gateway, TimeSource clock) {
    return new MedAlarmScheduler(context, medicationRepository, observeOverview, settings, gateway, clock);
  }
}
