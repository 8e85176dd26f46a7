/*
 * Builds IntroViewModel instances for Dagger: get asks the stored provider for a
 * SettingsRepository on every call and hands it to newInstance, so each call constructs a new view
 * model.
 */
package io.github.ixveren.jiarenxia.ui.welcome;

import dagger.internal.Factory;
import dagger.internal.Provider;

import io.github.ixveren.jiarenxia.data.settings.SettingsRepository;

public final class IntroViewModel_Factory implements Factory<IntroViewModel> {
  private final Provider<SettingsRepository> settingsProvider;

  private IntroViewModel_Factory(Provider<SettingsRepository> settingsProvider) {
    this.settingsProvider = settingsProvider;
  }

  @Override
  public IntroViewModel get() {
    return newInstance(settingsProvider.get());
  }

  /**
   * The constructor is private, so this is the only way to get a factory.
   */
  public static IntroViewModel_Factory create(Provider<SettingsRepository> settingsProvider) {
    return new IntroViewModel_Factory(settingsProvider);
  }

  public static IntroViewModel newInstance(SettingsRepository settings) {
    return new IntroViewModel(settings);
  }
}
