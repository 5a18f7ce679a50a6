/*
 * Records the EditorViewModel class name used as its lazy key in the key-only map.
 */
package com.solvitro.plentytap.ui.editor;

public final class EditorViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static EditorViewModel keepFieldType = null;

  public static String lazyClassKeyName = "com.solvitro.plentytap.ui.editor.EditorViewModel";
}
