/*
 * Holds the BindsModule map key for IntroViewModel as a class-name string, beside a field of that
 * type.
 */
package io.github.ixveren.jiarenxia.ui.welcome;

public final class IntroViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static IntroViewModel keepFieldType;

  public static String lazyClassKeyName = "io.github.ixveren.jiarenxia.ui.welcome.IntroViewModel";

}
