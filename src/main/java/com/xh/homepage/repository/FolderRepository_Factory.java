/*
 * Dagger Factory that builds a new FolderRepository on every get(). create() returns one shared,
 * stateless factory, built on first use through the holder class.
 */
package com.xh.homepage.repository;

import dagger.internal.Factory;

public final class FolderRepository_Factory implements Factory<FolderRepository> {
  @Override
  public FolderRepository get() {
    return newInstance();
  }

  public static FolderRepository_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static FolderRepository newInstance() {
    return new FolderRepository();
  }

  private static final class InstanceHolder {
    static final FolderRepository_Factory INSTANCE = new FolderRepository_Factory();
  }
}
