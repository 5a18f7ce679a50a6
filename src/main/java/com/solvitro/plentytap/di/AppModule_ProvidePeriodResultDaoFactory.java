/*
 * Supplies PeriodResultDao for Dagger. On each get call it reads the database from the stored
 * provider and passes it to the static providePeriodResultDao. That method asks the AppModule
 * singleton for the DAO and can also be used without any provider.
 */
package com.solvitro.plentytap.di;

import com.solvitro.plentytap.data.db.PeriodResultDao;
import com.solvitro.plentytap.data.db.PlentyTapDatabase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class AppModule_ProvidePeriodResultDaoFactory implements Factory<PeriodResultDao> {
  private final Provider<PlentyTapDatabase> dbProvider;

  private AppModule_ProvidePeriodResultDaoFactory(Provider<PlentyTapDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public PeriodResultDao get() {
    return providePeriodResultDao(dbProvider.get());
  }

  public static AppModule_ProvidePeriodResultDaoFactory create(
      Provider<PlentyTapDatabase> dbProvider) {
    return new AppModule_ProvidePeriodResultDaoFactory(dbProvider);
  }

  public static PeriodResultDao providePeriodResultDao(PlentyTapDatabase db) {
    // A null result from AppModule makes checkNotNullFromProvides throw a NullPointerException, so
    // callers never receive a null DAO.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.providePeriodResultDao(db));
  }
}
