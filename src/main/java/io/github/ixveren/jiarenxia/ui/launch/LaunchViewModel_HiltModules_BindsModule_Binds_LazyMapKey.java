/*
 * Records LaunchViewModel's fully qualified class name as text, the lazy map key for
 * BindsModule.binds.
 */
package io.github.ixveren.jiarenxia.ui.launch;

public final class LaunchViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static LaunchViewModel keepFieldType;

  public static String lazyClassKeyName = "io.github.ixveren.jiarenxia.ui.launch.LaunchViewModel";
}
