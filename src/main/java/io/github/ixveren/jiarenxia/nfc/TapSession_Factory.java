/*
 * Hands out TapSession objects, which need no dependencies. Callers share one factory object, and
 * each get builds a new session.
 */
package io.github.ixveren.jiarenxia.nfc;

import dagger.internal.Factory;

public final class TapSession_Factory implements Factory<TapSession> {
  @Override
  public TapSession get() {
    return newInstance();
  }

  public static TapSession_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static TapSession newInstance() {
    return new TapSession();
  }

  /**
   * The holder class delays building the shared factory until create is first called. JVM class
   * initialization makes that happen once.
   */
  private static final class InstanceHolder {
    static final TapSession_Factory INSTANCE = new TapSession_Factory();
  }
}
