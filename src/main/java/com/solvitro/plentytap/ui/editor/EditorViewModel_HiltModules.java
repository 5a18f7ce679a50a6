/*
 * Registers EditorViewModel in two Dagger maps keyed by its class. BindsModule maps that key to
 * the view model bound as a ViewModel. KeyModule maps the same key to true, so the key's presence
 * can be read without creating the view model.
 */
package com.solvitro.plentytap.ui.editor;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class EditorViewModel_HiltModules {
  private EditorViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(EditorViewModel.class)
    public abstract ViewModel binds(EditorViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(EditorViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
