/*
 * Holds HomePageViewModel's fully qualified class name, the string form of BindsModule's lazy map
 * key.
 */
package com.xh.homepage.viewmodel;

public final class HomePageViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.xh.homepage.viewmodel.HomePageViewModel";

  static HomePageViewModel keepFieldType;
}
