/*
 * Supplies ShareScopeViewModel's key module constant to Dagger, with get boxing it as a Boolean.
 */
package io.github.ixveren.jiarenxia.ui.share;

import dagger.internal.Factory;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class ShareScopeViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  // Returns one shared instance, since the factory carries no state.
  public static ShareScopeViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ShareScopeViewModel_HiltModules.KeyModule.provide();
  }

  // The holder creates INSTANCE only when create first touches it, via lazy class initialization.
  private static final class InstanceHolder {
    static final ShareScopeViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ShareScopeViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
