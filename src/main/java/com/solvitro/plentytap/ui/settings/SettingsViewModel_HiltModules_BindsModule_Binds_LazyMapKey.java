/*
 * Stores SettingsViewModel's fully qualified name, the same class BindsModule uses as its map key.
 */
package com.solvitro.plentytap.ui.settings;

public final class SettingsViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.solvitro.plentytap.ui.settings.SettingsViewModel";

  static SettingsViewModel keepFieldType;
}
