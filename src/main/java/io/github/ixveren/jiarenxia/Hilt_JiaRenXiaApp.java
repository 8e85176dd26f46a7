/*
 * Wires the application into its dependency graph. The component manager holds a supplier that
 * builds the singleton component with this app as its context. onCreate then fetches that
 * component and injects the subclass through JiaRenXiaApp_GeneratedInjector.
 */
package io.github.ixveren.jiarenxia;

import android.app.Application;

import androidx.annotation.CallSuper;

import dagger.hilt.android.internal.managers.ApplicationComponentManager;
import dagger.hilt.android.internal.managers.ComponentSupplier;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Base class of JiaRenXiaApp: builds the singleton component on first use and injects the app's
 * fields in onCreate, before the subclass's onCreate body runs.
 */
public abstract class Hilt_JiaRenXiaApp extends Application implements GeneratedComponentManagerHolder {
  /**
   * Guards injection so the subclass's fields are set at most once per instance.
   */
  private boolean injected = false;

  private final ApplicationComponentManager componentManager = new ApplicationComponentManager(new ComponentSupplier() {
    @Override
    public Object get() {
      // Passing this app to ApplicationContextModule is what lets @ApplicationContext bindings
      // resolve to this Application.
      return DaggerJiaRenXiaApp_HiltComponents_SingletonC.builder()
          .applicationContextModule(new ApplicationContextModule(Hilt_JiaRenXiaApp.this))
          .build();
    }
  });

  @Override
  public final ApplicationComponentManager componentManager() {
    return componentManager;
  }

  @Override
  public final Object generatedComponent() {
    return this.componentManager().generatedComponent();
  }

  @CallSuper
  @Override
  public void onCreate() {
    hiltInternalInject();
    super.onCreate();
  }

  protected void hiltInternalInject() {
    if (!injected) {
      // The flag is set before the inject call, so a second call made while injection is still
      // running returns without injecting again.
      injected = true;
      ((JiaRenXiaApp_GeneratedInjector) generatedComponent()).injectJiaRenXiaApp(UnsafeCasts.<JiaRenXiaApp>unsafeCast(this));
    }
  }
}
