/*
 * Records the DetailViewModel class name used as its lazy key in the binding map.
 */
package com.solvitro.plentytap.ui.detail;

public final class DetailViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static DetailViewModel keepFieldType = null;

  public static String lazyClassKeyName = "com.solvitro.plentytap.ui.detail.DetailViewModel";
}
