package io.github.ixveren.jiarenxia.ui.tap;

public final class TapViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  /**
   * Holding the key as a class name string lets the map match it without loading the class early.
   */
  public static String lazyClassKeyName = "io.github.ixveren.jiarenxia.ui.tap.TapViewModel";

  // Keeps a typed reference to the map key class.
  static TapViewModel keepFieldType;
}
