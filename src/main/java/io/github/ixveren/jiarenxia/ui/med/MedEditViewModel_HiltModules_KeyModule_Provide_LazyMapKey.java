package io.github.ixveren.jiarenxia.ui.med;

/**
 * A class to represent the map key.
 *
 * Do not use it directly.
 */
public final class MedEditViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  /**
   * Must stay equal to MedEditViewModel's fully qualified class name.
   */
  public static String lazyClassKeyName = "io.github.ixveren.jiarenxia.ui.med.MedEditViewModel";

  static MedEditViewModel keepFieldType;
}
