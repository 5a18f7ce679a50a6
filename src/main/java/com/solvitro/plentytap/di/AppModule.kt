/*
 * Supplies app-wide dependencies through Hilt: a clock and a single Room database, whose three DAO
 * providers are unscoped but all draw from that one database instance.
 */
package com.solvitro.plentytap.di

import android.content.Context
import androidx.room.Room
import com.solvitro.plentytap.data.db.EntryDao
import com.solvitro.plentytap.data.db.MIGRATION_1_2
import com.solvitro.plentytap.data.db.MIGRATION_2_3
import com.solvitro.plentytap.data.db.PeriodResultDao
import com.solvitro.plentytap.data.db.PlentyTapDatabase
import com.solvitro.plentytap.data.db.TrackerDao
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import java.time.Clock
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
object AppModule {

    @Provides
    @Singleton
    fun provideClock(): Clock = Clock.systemDefaultZone()

    @Provides
    @Singleton
    fun provideDatabase(@ApplicationContext context: Context): PlentyTapDatabase =
        Room.databaseBuilder(context, PlentyTapDatabase::class.java, PlentyTapDatabase.NAME)
            .addMigrations(MIGRATION_1_2, MIGRATION_2_3)
            .build()

    @Provides
    fun provideTrackerDao(db: PlentyTapDatabase): TrackerDao = db.trackerDao()

    @Provides
    fun provideEntryDao(db: PlentyTapDatabase): EntryDao = db.entryDao()

    @Provides
    fun providePeriodResultDao(db: PlentyTapDatabase): PeriodResultDao = db.periodResultDao()
}
