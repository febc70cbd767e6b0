/*
 * Dagger modules that register HomePageViewModel in maps keyed by its class. BindsModule puts the
 * view model itself into a ViewModel map, and KeyModule puts a true flag into a boolean map under
 * the same key.
 */
package com.xh.homepage.viewmodel;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class HomePageViewModel_HiltModules {
  private HomePageViewModel_HiltModules() {
  }

  @dagger.Module
  public static abstract class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(HomePageViewModel.class)
    public abstract ViewModel binds(HomePageViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(HomePageViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
