package com.solvitro.plentytap

import android.app.Application
import com.solvitro.plentytap.data.repo.TrackerRepository
import com.solvitro.plentytap.data.sync.WearSyncPublisher
import dagger.hilt.android.HiltAndroidApp
import java.time.ZoneId
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * The app start: seeds a first tracker, closes elapsed periods and starts publishing the summary
 * to the watch, all off the main thread.
 */
@HiltAndroidApp(Application::class)
class PlentyTapApplication : Hilt_PlentyTapApplication() {

    @Inject lateinit var repository: TrackerRepository
    @Inject lateinit var publisher: WearSyncPublisher

    /** Lives as long as the process. */
    private val appScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    override fun onCreate() {
        super.onCreate()
        appScope.launch {
            repository.seedIfEmpty(ZoneId.systemDefault())
            repository.retireRewardUnit()
            repository.closeAllElapsedPeriods()
        }
        publisher.start(appScope)
    }
}
