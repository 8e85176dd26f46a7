/*
 * Holds ShareImportViewModel's class name as a string for the key module entry's lazy map key.
 */
package io.github.ixveren.jiarenxia.ui.share;

public final class ShareImportViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  @SuppressWarnings("unused")
  static ShareImportViewModel keepFieldType;

  public static String lazyClassKeyName = "io.github.ixveren.jiarenxia.ui.share.ShareImportViewModel";
}
