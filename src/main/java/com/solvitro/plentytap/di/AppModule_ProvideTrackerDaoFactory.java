/*
 * Supplies TrackerDao for Dagger. The get method reads the database from its provider and hands it
 * to the static provideTrackerDao, which obtains the DAO from the AppModule singleton and can also
 * be called directly.
 */
package com.solvitro.plentytap.di;

import com.solvitro.plentytap.data.db.PlentyTapDatabase;
import com.solvitro.plentytap.data.db.TrackerDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class AppModule_ProvideTrackerDaoFactory implements Factory<TrackerDao> {
  private final Provider<PlentyTapDatabase> dbProvider;

  private AppModule_ProvideTrackerDaoFactory(Provider<PlentyTapDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public TrackerDao get() {
    return provideTrackerDao(dbProvider.get());
  }

  public static AppModule_ProvideTrackerDaoFactory create(Provider<PlentyTapDatabase> dbProvider) {
    return new AppModule_ProvideTrackerDaoFactory(dbProvider);
  }

  public static TrackerDao provideTrackerDao(PlentyTapDatabase db) {
    // If AppModule returns null, checkNotNullFromProvides throws a NullPointerException instead of
    // passing the null value on.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideTrackerDao(db));
  }
}
