/*
 * Builds TrackerRepository objects for Dagger. The create method stores five providers, one for
 * the database, the three DAOs and the clock. On each get call the factory pulls one value from
 * every provider and passes them to newInstance, which calls the TrackerRepository constructor in
 * the same order. The factory caches nothing itself.
 */
package com.solvitro.plentytap.data.repo;

import com.solvitro.plentytap.data.db.EntryDao;
import com.solvitro.plentytap.data.db.PeriodResultDao;
import com.solvitro.plentytap.data.db.PlentyTapDatabase;
import com.solvitro.plentytap.data.db.TrackerDao;

import dagger.internal.Factory;
import dagger.internal.Provider;

import java.time.Clock;

public final class TrackerRepository_Factory implements Factory<TrackerRepository> {
  private final Provider<PlentyTapDatabase> databaseProvider;

  private final Provider<TrackerDao> trackerDaoProvider;

  private final Provider<EntryDao> entryDaoProvider;

  private final Provider<PeriodResultDao> periodResultDaoProvider;

  private final Provider<Clock> clockProvider;

  /**
   * Private, so instances come only through create; the providers are stored as given, with no
   * null check.
   */
  private TrackerRepository_Factory(Provider<PlentyTapDatabase> databaseProvider,
      Provider<TrackerDao> trackerDaoProvider, Provider<EntryDao> entryDaoProvider,
      Provider<PeriodResultDao> periodResultDaoProvider, Provider<Clock> clockProvider) {
    this.databaseProvider = databaseProvider;
    this.trackerDaoProvider = trackerDaoProvider;
    this.entryDaoProvider = entryDaoProvider;
    this.periodResultDaoProvider = periodResultDaoProvider;
    this.clockProvider = clockProvider;
  }

  @Override
  public TrackerRepository get() {
    // Providers are read left to right, with the database first, so any provider that builds
    // lazily is triggered in that order on every call.
    return newInstance(databaseProvider.get(), trackerDaoProvider.get(), entryDaoProvider.get(), periodResultDaoProvider.get(), clockProvider.get());
  }

  public static TrackerRepository_Factory create(
      Provider<PlentyTapDatabase> databaseProvider, Provider<TrackerDao> trackerDaoProvider,
      Provider<EntryDao> entryDaoProvider, Provider<PeriodResultDao> periodResultDaoProvider,
      Provider<Clock> clockProvider) {
    return new TrackerRepository_Factory(databaseProvider, trackerDaoProvider, entryDaoProvider, periodResultDaoProvider, clockProvider);
  }

  /**
   * Lets a caller that already holds all five dependencies build a repository without providers;
   * the argument order must match the TrackerRepository constructor.
   */
  public static TrackerRepository newInstance(PlentyTapDatabase database, TrackerDao trackerDao,
      EntryDao entryDao, PeriodResultDao periodResultDao, Clock clock) {
    return new TrackerRepository(database, trackerDao, entryDao, periodResultDao, clock);
  }
}
