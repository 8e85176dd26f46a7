/*
 * Holds the BindsModule map key for WelcomeViewModel as a class-name string, beside a field of
 * that type.
 */
package io.github.ixveren.jiarenxia.ui.welcome;

public final class WelcomeViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static WelcomeViewModel keepFieldType;

  public static String lazyClassKeyName = "io.github.ixveren.jiarenxia.ui.welcome.WelcomeViewModel";

}
