/*
 * Stores HomeViewModel's fully qualified name, the class BindsModule uses as its map key.
 */
package com.solvitro.plentytap.ui.home;

public final class HomeViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.solvitro.plentytap.ui.home.HomeViewModel";

  static HomeViewModel keepFieldType;
}
