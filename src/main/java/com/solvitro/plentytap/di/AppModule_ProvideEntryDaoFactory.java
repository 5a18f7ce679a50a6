/*
 * Supplies EntryDao for Dagger by taking the database from its provider and asking the AppModule
 * singleton for the DAO. The get method delegates to the static provideEntryDao, which can also be
 * called directly with a database.
 */
package com.solvitro.plentytap.di;

import com.solvitro.plentytap.data.db.EntryDao;
import com.solvitro.plentytap.data.db.PlentyTapDatabase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class AppModule_ProvideEntryDaoFactory implements Factory<EntryDao> {
  private final Provider<PlentyTapDatabase> dbProvider;

  private AppModule_ProvideEntryDaoFactory(Provider<PlentyTapDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public EntryDao get() {
    return provideEntryDao(dbProvider.get());
  }

  public static AppModule_ProvideEntryDaoFactory create(Provider<PlentyTapDatabase> dbProvider) {
    return new AppModule_ProvideEntryDaoFactory(dbProvider);
  }

  public static EntryDao provideEntryDao(PlentyTapDatabase db) {
    // checkNotNullFromProvides throws a NullPointerException if AppModule returns null, so a null
    // DAO is never handed on.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideEntryDao(db));
  }
}
