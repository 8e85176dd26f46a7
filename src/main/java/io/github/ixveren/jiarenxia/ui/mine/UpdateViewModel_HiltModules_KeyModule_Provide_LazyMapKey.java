/*
 * Holds the same class-name string as the key for KeyModule's true entry for UpdateViewModel.
 */
package io.github.ixveren.jiarenxia.ui.mine;

public final class UpdateViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "io.github.ixveren.jiarenxia.ui.mine.UpdateViewModel";

  static UpdateViewModel keepFieldType;
}
