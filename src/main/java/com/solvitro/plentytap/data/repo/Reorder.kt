package com.solvitro.plentytap.data.repo

/** Persists a user-chosen ordering of trackers as their sort order. */
internal suspend fun TrackerRepository.reorder(orderedIds: List<Long>) {
    // List position becomes the sort order: the first id gets 0, the third gets 2.
    orderedIds.forEachIndexed { index, trackerId -> trackerDao.updateSortOrder(trackerId, index) }
}
