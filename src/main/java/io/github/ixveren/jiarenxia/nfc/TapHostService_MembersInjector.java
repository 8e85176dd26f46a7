/*
 * Sets the session field of a TapHostService that already exists. injectMembers takes a value from
 * the stored provider each time it runs and hands it to injectSession. create wraps a provider in
 * a new injector. injectSession can also be called directly with a session the caller already has.
 */
package io.github.ixveren.jiarenxia.nfc;

import dagger.MembersInjector;
import dagger.internal.Provider;

public final class TapHostService_MembersInjector implements MembersInjector<TapHostService> {
  private final Provider<TapSession> sessionProvider;

  private TapHostService_MembersInjector(Provider<TapSession> sessionProvider) {
    this.sessionProvider = sessionProvider;
  }

  @Override
  public void injectMembers(TapHostService instance) {
    // get is called on every injection, so whether several services share one TapSession depends
    // only on how the provider is bound.
    injectSession(instance, sessionProvider.get());
  }

  public static MembersInjector<TapHostService> create(Provider<TapSession> sessionProvider) {
    return new TapHostService_MembersInjector(sessionProvider);
  }

  /**
   * Writes the field directly, so the field must be visible from this package.
   */
  public static void injectSession(TapHostService instance, TapSession session) {
    instance.session = session;
  }
}
