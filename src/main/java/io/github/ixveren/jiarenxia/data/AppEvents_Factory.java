/*
 * Supplies AppEvents, which has no dependencies. create returns one shared factory from a nested
 * holder class, while get and newInstance build a new AppEvents on every call.
 */
package io.github.ixveren.jiarenxia.data;

import dagger.internal.Factory;

public final class AppEvents_Factory implements Factory<AppEvents> {
  @Override
  public AppEvents get() {
    return newInstance();
  }

  public static AppEvents_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static AppEvents newInstance() {
    return new AppEvents();
  }

  /**
   * The JVM initializes the holder class the first time INSTANCE is read, so the shared factory is
   * built lazily and only once.
   */
  private static final class InstanceHolder {
    static final AppEvents_Factory INSTANCE = new AppEvents_Factory();
  }
}
