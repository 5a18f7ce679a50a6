/*
 * Builds WearSyncPublisher objects for Dagger from a Context and a TrackerRepository. Each is read
 * from its stored provider on every get call and passed through newInstance to the constructor.
 */
package com.solvitro.plentytap.data.sync;

import android.content.Context;

import com.solvitro.plentytap.data.repo.TrackerRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class WearSyncPublisher_Factory implements Factory<WearSyncPublisher> {
  private final Provider<Context> contextProvider;

  private final Provider<TrackerRepository> repositoryProvider;

  private WearSyncPublisher_Factory(Provider<Context> contextProvider,
      Provider<TrackerRepository> repositoryProvider) {
    this.contextProvider = contextProvider;
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public WearSyncPublisher get() {
    // The Context is fetched before the repository; a new publisher is made on each call, and the
    // repository is shared only if its provider returns one instance.
    return newInstance(contextProvider.get(), repositoryProvider.get());
  }

  public static WearSyncPublisher_Factory create(Provider<Context> contextProvider,
      Provider<TrackerRepository> repositoryProvider) {
    return new WearSyncPublisher_Factory(contextProvider, repositoryProvider);
  }

  public static WearSyncPublisher newInstance(Context context, TrackerRepository repository) {
    return new WearSyncPublisher(context, repository);
  }
}
