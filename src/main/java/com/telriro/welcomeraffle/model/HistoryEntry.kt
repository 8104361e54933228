/*
 * Immutable record of one past draw: time, winner's name and reward.
 */
package com.telriro.welcomeraffle.model

import java.time.Instant

data class HistoryEntry(
    val timestamp: Instant,
    val winnerName: String,
    val rewardType: RewardType,
)
