/*
 * Holds ShareScopeViewModel's class name as a string for the key module entry's lazy map key.
 */
package io.github.ixveren.jiarenxia.ui.share;

public final class ShareScopeViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  @SuppressWarnings("unused")
  static ShareScopeViewModel keepFieldType;

  public static String lazyClassKeyName = "io.github.ixveren.jiarenxia.ui.share.ShareScopeViewModel";
}
