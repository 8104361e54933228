/*
 * Immutable row pairing a player's UUID and name with a win count.
 */
package com.telriro.welcomeraffle.model

import java.util.UUID

data class LeaderboardEntry(
    val playerId: UUID,
    val playerName: String,
    val winCount: Int,
)
