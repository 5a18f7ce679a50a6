package com.solvitro.plentytap.ui.editor

/** Result the editor reports when it finishes. */
enum class EditorOutcome { SAVED, ARCHIVED }
