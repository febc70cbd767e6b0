/*
 * Factory for KeyModule's boolean binding. get() boxes the result of KeyModule.provide(), which is
 * always true. create() returns one shared instance because the factory has no state.
 */
package com.xh.homepage.viewmodel;

import dagger.internal.Factory;

public final class HomePageViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static HomePageViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return HomePageViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final HomePageViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new HomePageViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
