package io.github.ixveren.jiarenxia.ui.tap;

public final class TapViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "io.github.ixveren.jiarenxia.ui.tap.TapViewModel";

  // Keeps a typed reference to the map key class.
  static TapViewModel keepFieldType;
}
