/*
 * Builds EditorViewModel objects for Dagger from a TrackerRepository, a Clock and a
 * SavedStateHandle. Each is taken from its stored provider on every get call and forwarded through
 * newInstance to the constructor.
 */
package com.solvitro.plentytap.ui.editor;

import androidx.lifecycle.SavedStateHandle;

import com.solvitro.plentytap.data.repo.TrackerRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

import java.time.Clock;

public final class EditorViewModel_Factory implements Factory<EditorViewModel> {
  private final Provider<TrackerRepository> repositoryProvider;

  private final Provider<Clock> clockProvider;

  private final Provider<SavedStateHandle> savedStateHandleProvider;

  private EditorViewModel_Factory(Provider<TrackerRepository> repositoryProvider,
      Provider<Clock> clockProvider, Provider<SavedStateHandle> savedStateHandleProvider) {
    this.repositoryProvider = repositoryProvider;
    this.clockProvider = clockProvider;
    this.savedStateHandleProvider = savedStateHandleProvider;
  }

  @Override
  public EditorViewModel get() {
    // Providers are read in the order repository, clock, saved state; each call builds a new
    // EditorViewModel, and nothing is cached here.
    return newInstance(repositoryProvider.get(), clockProvider.get(), savedStateHandleProvider.get());
  }

  public static EditorViewModel_Factory create(Provider<TrackerRepository> repositoryProvider,
      Provider<Clock> clockProvider, Provider<SavedStateHandle> savedStateHandleProvider) {
    return new EditorViewModel_Factory(repositoryProvider, clockProvider, savedStateHandleProvider);
  }

  /**
   * The argument order mirrors the EditorViewModel constructor; a caller can pass its own Clock
   * here to build the model with a chosen time source.
   */
  public static EditorViewModel newInstance(TrackerRepository repository, Clock clock,
      SavedStateHandle savedStateHandle) {
    return new EditorViewModel(repository, clock, savedStateHandle);
  }
}
