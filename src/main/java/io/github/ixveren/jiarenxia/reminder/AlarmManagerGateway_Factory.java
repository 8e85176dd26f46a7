/*
 * Builds an AlarmManagerGateway from a Context. The Context comes from a provider that is read
 * only inside get, not when the factory is created.
 */
package io.github.ixveren.jiarenxia.reminder;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class AlarmManagerGateway_Factory implements Factory<AlarmManagerGateway> {
  private final Provider<Context> contextProvider;

  private AlarmManagerGateway_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public AlarmManagerGateway get() {
    // Reads the provider again on every call, so each get builds a separate gateway around
    // whatever Context the provider returns then.
    return newInstance(contextProvider.get());
  }

  public static AlarmManagerGateway_Factory create(Provider<Context> contextProvider) {
    return new AlarmManagerGateway_Factory(contextProvider);
  }

  /**
   * Direct path for callers that already hold a Context and need no provider.
   */
  public static AlarmManagerGateway newInstance(Context context) {
    return new AlarmManagerGateway(context);
  }
}
