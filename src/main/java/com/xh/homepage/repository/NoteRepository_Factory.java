/*
 * Dagger Factory that constructs a new NoteRepository on each get(). create() always hands out the
 * single stateless instance kept in InstanceHolder.
 */
package com.xh.homepage.repository;

import dagger.internal.Factory;

public final class NoteRepository_Factory implements Factory<NoteRepository> {
  @Override
  public NoteRepository get() {
    return newInstance();
  }

  public static NoteRepository_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static NoteRepository newInstance() {
    return new NoteRepository();
  }

  private static final class InstanceHolder {
    static final NoteRepository_Factory INSTANCE = new NoteRepository_Factory();
  }
}
