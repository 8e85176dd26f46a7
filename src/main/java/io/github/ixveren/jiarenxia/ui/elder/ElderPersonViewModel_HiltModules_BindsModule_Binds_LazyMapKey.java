/*
 * Holds the class-name string used as the lazy map key for BindsModule's ViewModel entry.
 */
package io.github.ixveren.jiarenxia.ui.elder;

public final class ElderPersonViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "io.github.ixveren.jiarenxia.ui.elder.ElderPersonViewModel";

  static ElderPersonViewModel keepFieldType;
}
