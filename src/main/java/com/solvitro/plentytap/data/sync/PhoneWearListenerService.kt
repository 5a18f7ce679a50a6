package com.solvitro.plentytap.data.sync

import android.util.Log
import com.google.android.gms.wearable.MessageEvent
import com.google.android.gms.wearable.WearableListenerService
import com.solvitro.plentytap.data.repo.TrackerRepository
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.runBlocking

/**
 * Phone side of the watch↔phone mirror.
 *
 * The watch sends QuickTap commands (`/plentytap/consume`, `/undo`, `/redeem`), delivered to
 * [onMessageReceived]. Each writes through [TrackerRepository] and re-publishes the fresh
 * snapshot so the watch sees the result.
 *
 * Extends the Hilt-aware WearableListenerService subclass; injection is plain `@Inject`.
 */
@AndroidEntryPoint(WearableListenerService::class)
class PhoneWearListenerService : Hilt_PhoneWearListenerService() {

    @Inject lateinit var repository: TrackerRepository
    @Inject lateinit var commandLog: CommandLog
    @Inject lateinit var publisher: WearSyncPublisher

    /**
     * A QuickTap command from the watch. Deduped by [WearSync.Command.commandId] so a redelivered
     * command is absorbed; applied through the repository call matching its path; then the fresh
     * snapshot is re-published.
     */
    override fun onMessageReceived(event: MessageEvent) {
        val command = WearSync.decodeCommand(event.data)
        if (command == null) {
            Log.w(TAG, "Ignoring a malformed command on ${event.path}")
            return
        }
        // The path is checked before claiming, so an unknown path never takes a slot in the
        // command log.
        if (event.path !in HANDLED_PATHS) {
            Log.w(TAG, "Unknown command path ${event.path}")
            return
        }
        // The id is recorded before the repository write runs, so a redelivery is absorbed even if
        // that write throws.
        if (!commandLog.claim(command.commandId)) {
            Log.i(TAG, "Ignoring a command already applied: ${command.commandId}")
            return
        }

        // The message callback returns only after the write and publish finish.
        runBlocking {
            // No else branch, because HANDLED_PATHS already filtered the path. A path added there
            // but not here would be claimed and published without any write.
            when (event.path) {
                WearSync.PATH_CONSUME -> repository.consumeOne(command.trackerId)
                WearSync.PATH_UNDO    -> repository.undoLast(command.trackerId)
                WearSync.PATH_REDEEM  -> repository.redeem(command.trackerId)
            }
            // Published after the write, so the watch receives the updated snapshot.
            publisher.publishNow()
        }
    }

    private companion object {
        const val TAG = "PhoneWearListener"
        val HANDLED_PATHS = setOf(
            WearSync.PATH_CONSUME,
            WearSync.PATH_UNDO,
            WearSync.PATH_REDEEM,
        )
    }
}
