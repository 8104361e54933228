/*
 * Reads the plugin's settings on demand: each property goes back to plugin.config on every access,
 * so a reloaded config applies without rebuilding the service. Message texts fall back to built-in
 * tagged defaults, numeric settings are clamped to fixed ranges, and sounds resolve by name or
 * become null. Rewards are parsed afresh from rewards.yml in the data folder on each call, into
 * weighted entries that either feed selectWeighted for a draw or lose their weights for listing.
 */
package com.telriro.welcomeraffle.service

import com.telriro.welcomeraffle.model.RewardType
import java.io.File
import java.util.logging.Level
import java.util.logging.Logger
import org.bukkit.Sound
import org.bukkit.configuration.file.FileConfiguration
import org.bukkit.configuration.file.YamlConfiguration
import org.bukkit.plugin.java.JavaPlugin

open class ConfigService(private val plugin: JavaPlugin) {

    /**
     * A getter, not a stored copy, so every read sees the plugin's current configuration.
     */
    private val config: FileConfiguration
        get() = plugin.config

    private val logger: Logger
        get() = plugin.logger

    /**
     * getString is nullable in the API, so the default is repeated after the elvis to keep a
     * non-null String; the same pattern holds for every message below.
     */
    val welcomeKeyword: String
        get() =
            config.getString("messages.welcome-keyword", "welcome")
                ?: "welcome"

    /**
     * Out-of-range values are pulled to the nearest bound: 0 becomes 1 and 7200 becomes 3600.
     */
    val raffleDelaySeconds: Int
        get() = config.getInt("raffle.delay", 30).coerceIn(1, 3600)

    /**
     * Clamped to 5..3600, so a configured 1 still flushes every 5 seconds.
     */
    val flushIntervalSeconds: Int
        get() =
            config.getInt("repository.flushIntervalSeconds", 60).coerceIn(5, 3600)

    val isRaffleAnnouncementPrivate: Boolean
        get() = config.getBoolean("raffle.privateAnnouncement", false)

    val newPlayerJoinTemplate: String
        get() =
            config.getString(
                "messages.new-join-broadcast",
                "<gold>Welcome {player} to the server! Let's give them a warm welcome!",
            )
                ?: "<gold>Welcome {player} to the server! Let's give them a warm welcome!"

    val clickableWelcomeTemplate: String
        get() =
            config.getString(
                "messages.welcome-clickable",
                "<click:suggest_command:'{keyword} {player}'><green>Click here to welcome <gold>{player}!</click>",
            )
                ?: "<click:suggest_command:'{keyword} {player}'><green>Click here to welcome <gold>{player}!</click>"

    val entrySuccessMessage: String
        get() =
            config.getString("messages.entry-success", "<green>You have been added to the raffle!")
                ?: "<green>You have been added to the raffle!"

    val alreadyEnteredMessage: String
        get() =
            config.getString("messages.already-entered", "<red>You are already in the raffle!")
                ?: "<red>You are already in the raffle!"

    /**
     * The flag picks both the key and its default; the private default only differs by the
     * trailing note about who can see it.
     */
    fun getWinnerAnnouncementTemplate(isPrivate: Boolean): String =
        config.getString(
            if (isPrivate) "messages.winner-announcement-private" else "messages.winner-announcement",
            if (isPrivate) {
                "<gold>{winner} has won the raffle! Only participants can see this message."
            } else {
                "<gold>{winner} has won the raffle!"
            },
        )
            ?: if (isPrivate) {
                "<gold>{winner} has won the raffle! Only participants can see this message."
            } else {
                "<gold>{winner} has won the raffle!"
            }

    val noParticipantsMessage: String
        get() =
            config.getString("messages.no-participants", "<yellow>No one participated in the raffle.")
                ?: "<yellow>No one participated in the raffle."

    val rewardNotificationItemTemplate: String
        get() =
            config.getString(
                "messages.reward-notification-item",
                "<green>You won: <gold>{amount}x {material}</gold>!",
            ) ?: "<green>You won: <gold>{amount}x {material}</gold>!"

    val rewardNotificationCustomItemTemplate: String
        get() =
            config.getString(
                "messages.reward-notification-custom-item",
                "<green>You won: <gold>{item_name}</gold>!",
            ) ?: "<green>You won: <gold>{item_name}</gold>!"

    val rewardNotificationCommandTemplate: String
        get() =
            config.getString(
                "messages.reward-notification-command",
                "<green>You won a special reward!",
            ) ?: "<green>You won a special reward!"

    val winSound: Sound?
        get() = getSound("sounds.win")

    val joinSound: Sound?
        get() = getSound("sounds.join")

    /**
     * A missing key gives null without a warning; a present name is uppercased first, so lowercase
     * names in the file still match, and an unknown name logs a warning and also yields null.
     */
    private fun getSound(path: String): Sound? =
        config.getString(path)?.let { soundName ->
            runCatching { Sound.valueOf(soundName.uppercase()) }
                .onFailure { logger.log(Level.WARNING, "Invalid sound in configuration ($path): $soundName") }
                .getOrNull()
        }

    /**
     * Clamped to 1..100, so zero or negative counts still draw one winner.
     */
    val winnerCount: Int
        get() = config.getInt("raffle.winners", 1).coerceIn(1, 100)

    /**
     * Re-reads rewards.yml on every access and drops the weights, keeping entry order.
     */
    val availableRewards: List<RewardType>
        get() = loadWeightedRewards().map { it.value }

    /**
     * Two levels of failure: anything that breaks the whole file is logged with its stack trace
     * and gives an empty list, while a bad entry is logged and skipped so the rest still load.
     */
    private fun loadWeightedRewards(): List<WeightedValue<RewardType>> =
        try {
            val rewardsFile = File(plugin.dataFolder, "rewards.yml")
            val rewardsConfig = YamlConfiguration()
            // Throws when the file is missing or not valid YAML, landing in the outer catch.
            rewardsConfig.load(rewardsFile)

            // A rewards key of any other type rejects the whole file rather than being read as an
            // empty list.
            if (rewardsConfig.contains("rewards") && !rewardsConfig.isList("rewards")) {
                throw IllegalArgumentException("rewards must be a list")
            }

            // Without a rewards key, each element of the items list is wrapped as a type item map
            // with no weight, so every such entry weighs 1.0.
            val rewardsList =
                if (rewardsConfig.contains("rewards")) {
                    rewardsConfig.getMapList("rewards")
                } else {
                    (rewardsConfig.getList("items") ?: emptyList<Any?>()).map { item ->
                        mapOf("type" to "item", "item" to item)
                    }
                }

            rewardsList.mapIndexedNotNull { index, map ->
                try {
                    val rawWeight = map["weight"]
                    // Only numbers pass; a quoted "2" is rejected instead of parsed.
                    if (rawWeight != null && rawWeight !is Number) {
                        throw IllegalArgumentException("Weight must be a number")
                    }
                    // Missing weight defaults to 1.0; an integer 3 becomes 3.0.
                    val weight = (rawWeight as? Number)?.toDouble() ?: 1.0
                    // Rejects NaN, infinities and negatives; zero is accepted.
                    if (!(weight.isFinite() && weight >= 0)) {
                        throw IllegalArgumentException("Weight must be finite and nonnegative")
                    }
                    // Exceptions from RewardCodec.decode are caught by the same handler and drop
                    // only this entry.
                    WeightedValue(RewardCodec.decode(map), weight)
                } catch (e: Exception) {
                    // index + 1 reports the entry's position counting from one.
                    logger.warning("Invalid rewards.yml entry ${index + 1}: ${e.message}")
                    null
                }
            }
        } catch (e: Exception) {
            logger.log(Level.WARNING, "Failed to load rewards.yml", e)
            emptyList()
        }

    /**
     * Loads the file again for each draw, so edits to rewards.yml apply immediately; the nullable
     * result is passed through from selectWeighted.
     */
    fun getRandomReward(): RewardType? = selectWeighted(loadWeightedRewards())
}
