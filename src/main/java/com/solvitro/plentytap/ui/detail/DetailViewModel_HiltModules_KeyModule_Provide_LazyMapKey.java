/*
 * Records the DetailViewModel class name used as its lazy key in the key-only map.
 */
package com.solvitro.plentytap.ui.detail;

public final class DetailViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static DetailViewModel keepFieldType = null;

  public static String lazyClassKeyName = "com.solvitro.plentytap.ui.detail.DetailViewModel";
}
