/*
 * Runs one timed raffle at a time as a small state machine. startRaffle moves from INACTIVE to
 * ACTIVE and schedules drawRaffle on the server thread, and addPlayerToRaffle collects entries
 * only while ACTIVE. The draw sets DRAWING, announces and rewards the winners, then calls
 * stopRaffle to return to INACTIVE and clear the entries. Status and the task id are plain fields,
 * while participants is a concurrent set.
 */
package com.telriro.welcomeraffle.service

import com.telriro.welcomeraffle.model.RaffleEntry
import com.telriro.welcomeraffle.model.RaffleStatus
import org.bukkit.Bukkit
import org.bukkit.entity.Player
import org.bukkit.plugin.java.JavaPlugin
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap

class RaffleService(
    private val plugin: JavaPlugin,
    private val configService: ConfigService,
    private val messageService: MessageService,
    private val rewardService: RewardService
) {
    private var status: RaffleStatus = RaffleStatus.INACTIVE
    private val participants: MutableSet<RaffleEntry> = Collections.newSetFromMap(ConcurrentHashMap())
    private var drawingTaskId = -1

    fun startRaffle(): RaffleStatus {
        // Also refuses while DRAWING, so a second draw task is never scheduled on top of a running
        // one.
        if (status != RaffleStatus.INACTIVE) {
            plugin.logger.info("A raffle is already in progress, not starting a new one.")
            return status
        }
        participants.clear()
        status = RaffleStatus.ACTIVE
        val delayInSeconds = configService.raffleDelaySeconds
        // Bukkit runs 20 ticks per second, so a 30 second delay becomes 600 ticks.
        val delayInTicks = delayInSeconds * 20L
        drawingTaskId = Bukkit.getScheduler().scheduleSyncDelayedTask(plugin, { drawRaffle() }, delayInTicks)
        return status
    }

    fun stopRaffle(): RaffleStatus {
        status = RaffleStatus.INACTIVE
        if (drawingTaskId != -1) {
            Bukkit.getScheduler().cancelTask(drawingTaskId)
            // Reset so a later stop call skips cancelling a task that has already run or been
            // cancelled.
            drawingTaskId = -1
        }
        participants.clear()
        return status
    }

    fun getRaffleStatus(): RaffleStatus {
        return status
    }

    fun addPlayerToRaffle(player: Player): Boolean {
        if (status != RaffleStatus.ACTIVE) {
            return false
        }
        val entry = RaffleEntry.fromPlayer(player)
        // Returns false when an equal entry is already present.
        return participants.add(entry)
    }

    fun isPlayerInRaffle(player: Player): Boolean {
        return participants.any { it.playerId == player.uniqueId }
    }

    fun getRaffleEntries(): List<RaffleEntry> {
        // Returns a copy, so callers cannot change the participant set through it.
        return participants.toList()
    }

    fun getParticipantCount(): Int {
        return participants.size
    }

    private fun drawRaffle() {
        status = RaffleStatus.DRAWING
        // Shuffling a copy and taking the first winnerCount picks distinct random entries; with 5
        // entries and winnerCount 3, three win, and with 2 entries both win.
        val winners = participants.toList().shuffled().take(configService.winnerCount)
        if (winners.isEmpty()) {
            messageService.broadcast(configService.noParticipantsMessage)
        }
        for (winner in winners) {
            val playerWinner = Bukkit.getPlayer(winner.playerId)
            if (playerWinner != null && playerWinner.isOnline) {
                announceWinner(playerWinner)
                // The reward arrives through a future that may complete off the main thread, so
                // the sound is handed back to the scheduler, and only while the plugin is still
                // enabled.
                rewardService.giveRandomReward(playerWinner).thenAccept { reward ->
                    if (reward != null && plugin.isEnabled) {
                        Bukkit.getScheduler().runTask(plugin, Runnable { playWinSound(playerWinner) })
                    }
                }
            } else {
                announceOfflineWinner(winner.playerName)
            }
        }
        // Runs last because the private announcements above read participants, which stopRaffle
        // clears.
        stopRaffle()
    }

    private fun announceWinner(winner: Player) {
        val isPrivate = configService.isRaffleAnnouncementPrivate
        val template = configService.getWinnerAnnouncementTemplate(isPrivate)
        if (isPrivate) {
            val onlineParticipants = participants.mapNotNull { Bukkit.getPlayer(it.playerId) }.filter { it.isOnline }
            messageService.broadcastToPlayers(template, mapOf("winner" to winner.name), onlineParticipants)
        } else {
            messageService.broadcast(template, mapOf("winner" to winner.name))
        }
    }

    private fun announceOfflineWinner(winnerName: String) {
        val isPrivate = configService.isRaffleAnnouncementPrivate
        // Unlike the online-winner path, this message text comes from Texts rather than
        // ConfigService.
        val template = Texts(plugin).raw("winner-offline")
        if (isPrivate) {
            val onlineParticipants = participants.mapNotNull { Bukkit.getPlayer(it.playerId) }.filter { it.isOnline }
            messageService.broadcastToPlayers(template, mapOf("winner" to winnerName), onlineParticipants)
        } else {
            messageService.broadcast(template, mapOf("winner" to winnerName))
        }
    }

    private fun playWinSound(player: Player) {
        val winSound = configService.winSound ?: return
        messageService.playSound(player, winSound)
    }
}
