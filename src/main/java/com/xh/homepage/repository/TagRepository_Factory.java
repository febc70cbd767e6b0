/*
 * Dagger Factory that makes a fresh TagRepository for every get(). The one stateless factory
 * returned by create() is built lazily by InstanceHolder.
 */
package com.xh.homepage.repository;

import dagger.internal.Factory;

public final class TagRepository_Factory implements Factory<TagRepository> {
  @Override
  public TagRepository get() {
    return newInstance();
  }

  public static TagRepository_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static TagRepository newInstance() {
    return new TagRepository();
  }

  private static final class InstanceHolder {
    static final TagRepository_Factory INSTANCE = new TagRepository_Factory();
  }
}
