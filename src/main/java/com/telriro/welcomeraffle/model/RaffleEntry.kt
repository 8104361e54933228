/*
 * One player's raffle entry; identity rests on the UUID alone, while the name and join time are
 * kept for display.
 */
package com.telriro.welcomeraffle.model

import java.time.Instant
import java.util.UUID
import org.bukkit.entity.Player

data class RaffleEntry(
    val playerId: UUID,
    val playerName: String,
    val timestamp: Instant = Instant.now(),
) {
    /**
     * Equality and hashCode ignore name and timestamp, so a set holds one entry per player even if
     * they re-enter or rename.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is RaffleEntry) return false
        return playerId == other.playerId
    }

    override fun hashCode(): Int {
        return playerId.hashCode()
    }

    companion object {
        /**
         * The timestamp is left to its default, the moment of the call.
         */
        fun fromPlayer(player: Player): RaffleEntry {
            return RaffleEntry(
                playerId = player.uniqueId,
                playerName = player.name,
            )
        }
    }
}
