/*
 * Records the EditorViewModel class name used as its lazy key in the binding map.
 */
package com.solvitro.plentytap.ui.editor;

public final class EditorViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static EditorViewModel keepFieldType = null;

  public static String lazyClassKeyName = "com.solvitro.plentytap.ui.editor.EditorViewModel";
}
