package io.github.ixveren.jiarenxia.ui.med;

/**
 * A class to represent the map key.
 *
 * Do not use it directly.
 */
public final class MedDoctorViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  /**
   * Must stay equal to MedDoctorViewModel's fully qualified class name.
   */
  public static String lazyClassKeyName = "io.github.ixveren.jiarenxia.ui.med.MedDoctorViewModel";

  static MedDoctorViewModel keepFieldType;
}
