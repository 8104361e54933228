/*
 * Implements RaffleAPI by delegating raffle state to RaffleService and lookups to
 * LeaderboardService and RewardService. It wraps those calls with player-facing messages built
 * from ConfigService templates. A new player's join drives the flow: it broadcasts the join and
 * clickable welcome texts, plays an optional sound, then starts a raffle. While the raffle is
 * ACTIVE, chat containing the welcome keyword enters the sender. Reloading validates both files
 * before applying the config and calling the onReload hook.
 */
package com.telriro.welcomeraffle.api

import com.telriro.welcomeraffle.model.HistoryEntry
import com.telriro.welcomeraffle.model.LeaderboardEntry
import com.telriro.welcomeraffle.model.RaffleEntry
import com.telriro.welcomeraffle.model.RaffleStatus
import com.telriro.welcomeraffle.model.RewardType
import com.telriro.welcomeraffle.service.ConfigService
import com.telriro.welcomeraffle.service.LeaderboardService
import com.telriro.welcomeraffle.service.MessageService
import com.telriro.welcomeraffle.service.RaffleService
import com.telriro.welcomeraffle.service.RewardService

import java.io.File
import java.time.format.DateTimeFormatter
import java.util.concurrent.CompletableFuture

import org.bukkit.configuration.file.YamlConfiguration
import org.bukkit.entity.Player
import org.bukkit.plugin.java.JavaPlugin

class RaffleController(
    private val plugin: JavaPlugin,
    private val raffleService: RaffleService,
    private val messageService: MessageService,
    private val configService: ConfigService,
    private val rewardService: RewardService,
    private val leaderboardService: LeaderboardService,
    private val onReload: () -> Unit = {}
) : RaffleAPI {

    override fun startRaffle(): RaffleStatus = raffleService.startRaffle()

    override fun stopRaffle(): RaffleStatus = raffleService.stopRaffle()

    override fun getRaffleStatus(): RaffleStatus = raffleService.getRaffleStatus()

    // Feedback is sent only when it explains the result. A successful entry gets the success
    // message, and a refusal because the player is already in gets the already-entered notice. Any
    // other refusal, such as no active raffle, is silent and just returns false.
    override fun addPlayerToRaffle(player: Player): Boolean {
        val added = raffleService.addPlayerToRaffle(player)
        if (added) {
            messageService.sendMessage(player, configService.entrySuccessMessage)
        } else if (raffleService.isPlayerInRaffle(player)) {
            messageService.sendMessage(player, configService.alreadyEnteredMessage)
        }
        return added
    }

    override fun isPlayerInRaffle(player: Player): Boolean = raffleService.isPlayerInRaffle(player)

    override fun getRaffleEntries(): List<RaffleEntry> = raffleService.getRaffleEntries()

    override fun getParticipantCount(): Int = raffleService.getParticipantCount()

    override fun handleNewPlayerJoin(player: Player) {
        messageService.broadcast(configService.newPlayerJoinTemplate, mapOf("player" to player.name))
        broadcastClickableWelcomeMessage(player)
        // The returned status is discarded, and the start comes only after both broadcasts.
        startRaffle()
    }

    override fun processWelcomeMessage(player: Player, message: String): Boolean {
        // Checked before the keyword, so chat outside an active raffle never reaches the entry
        // path or its messages.
        if (raffleService.getRaffleStatus() != RaffleStatus.ACTIVE) return false
        if (!messageService.containsWelcome(message)) return false
        return addPlayerToRaffle(player)
    }

    override fun broadcastClickableWelcomeMessage(joinedPlayer: Player) {
        messageService.broadcast(
            configService.clickableWelcomeTemplate,
            mapOf(
                "player" to joinedPlayer.name,
                "keyword" to configService.welcomeKeyword
            )
        )
        // A sound is played only when joinSound gives one.
        configService.joinSound?.let { sound ->
            messageService.playSound(joinedPlayer, sound)
        }
    }

    override fun getLeaderboard(limit: Int): CompletableFuture<List<LeaderboardEntry>> =
        leaderboardService.getLeaderboard(limit)

    override fun getRaffleHistory(limit: Int): CompletableFuture<List<HistoryEntry>> =
        leaderboardService.getRaffleHistory(limit)

    override fun getAvailableRewardTypes(): List<RewardType> = rewardService.getAvailableRewardTypes()

    override fun reloadConfig(): Boolean {
        return try {
            // Validate the files and the date format before applying the reload
            val reloadedConfig = YamlConfiguration()
            reloadedConfig.load(File(plugin.dataFolder, "config.yml"))
            // A missing date-format key falls back to yyyy-MM-dd. ofPattern throws on an invalid
            // pattern, and the catch then aborts the reload.
            val pattern = reloadedConfig.getString("display.date-format") ?: "yyyy-MM-dd"
            DateTimeFormatter.ofPattern(pattern)
            // rewards.yml is parsed only to prove it loads, and the result is discarded.
            YamlConfiguration().load(File(plugin.dataFolder, "rewards.yml"))
            // Reached only after every check has passed, so a bad file leaves the live config
            // untouched and returns false.
            plugin.reloadConfig()
            onReload()
            true
        } catch (e: Exception) {
            plugin.logger.severe("Failed to reload configuration: ${e.message}")
            false
        }
    }
}
