/*
 * Holds TombSettingsViewModel's class name as a string, used as the key module entry's lazy map
 * key.
 */
package io.github.ixveren.jiarenxia.ui.reminder;

public final class TombSettingsViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  @SuppressWarnings("unused")
  static TombSettingsViewModel keepFieldType;

  public static String lazyClassKeyName = "io.github.ixveren.jiarenxia.ui.reminder.TombSettingsViewModel";
}
