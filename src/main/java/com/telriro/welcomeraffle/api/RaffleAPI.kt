/*
 * Declares the surface that is registered with the Bukkit services manager. It covers starting and
 * stopping raffles, entering players, reacting to new joins and welcome chat, and reading the
 * leaderboard and history.
 */
package com.telriro.welcomeraffle.api

import com.telriro.welcomeraffle.model.HistoryEntry
import com.telriro.welcomeraffle.model.LeaderboardEntry
import com.telriro.welcomeraffle.model.RaffleEntry
import com.telriro.welcomeraffle.model.RaffleStatus
import com.telriro.welcomeraffle.model.RewardType

import java.util.concurrent.CompletableFuture

import org.bukkit.entity.Player

interface RaffleAPI {

    fun startRaffle(): RaffleStatus
    fun stopRaffle(): RaffleStatus
    fun getRaffleStatus(): RaffleStatus

    fun addPlayerToRaffle(player: Player): Boolean
    fun isPlayerInRaffle(player: Player): Boolean
    fun getRaffleEntries(): List<RaffleEntry>
    fun getParticipantCount(): Int

    fun handleNewPlayerJoin(player: Player)
    fun processWelcomeMessage(player: Player, message: String): Boolean

    fun broadcastClickableWelcomeMessage(joinedPlayer: Player)

    /**
     * Both lookups default to ten rows and hand back futures instead of plain lists.
     */
    fun getLeaderboard(limit: Int = 10): CompletableFuture<List<LeaderboardEntry>>
    fun getRaffleHistory(limit: Int = 10): CompletableFuture<List<HistoryEntry>>

    fun getAvailableRewardTypes(): List<RewardType>

    fun reloadConfig(): Boolean
}
