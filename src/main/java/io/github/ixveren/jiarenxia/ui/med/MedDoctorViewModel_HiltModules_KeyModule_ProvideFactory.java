/*
 * Exposes KeyModule.provide() as a Dagger Factory of Boolean, and every caller of create() gets
 * one shared instance.
 */
package io.github.ixveren.jiarenxia.ui.med;

import dagger.internal.Factory;

public final class MedDoctorViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    // Autoboxes the primitive true returned by the module method.
    return provide();
  }

  public static MedDoctorViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return MedDoctorViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The holder class delays building INSTANCE until create() is first called, and JVM class
   * initialization runs that once even under concurrent calls.
   */
  private static final class InstanceHolder {
    static final MedDoctorViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new MedDoctorViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
