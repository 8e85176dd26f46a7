package io.github.ixveren.jiarenxia.ui.mine;

/**
 * A class to represent the map key.
 *
 * Do not use it directly.
 */
public final class MineViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  /**
   * Must stay equal to MineViewModel's fully qualified class name.
   */
  public static String lazyClassKeyName = "io.github.ixveren.jiarenxia.ui.mine.MineViewModel";

  static MineViewModel keepFieldType;
}
