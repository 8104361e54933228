/*
 * Outcome of one draw; winner and reward may be null, and each result gets a fresh random id.
 */
package com.telriro.welcomeraffle.model

import java.time.Instant
import java.util.UUID

data class RaffleResult(
    val raffleId: UUID = UUID.randomUUID(),
    val timestamp: Instant = Instant.now(),
    val winner: RaffleEntry?,
    val reward: RewardType?,
)
