/*
 * Boots the plug-in through Harness and checks it end to end. The first test checks that booting
 * and stopping leave edited config and rewards files as written and attach both command handlers.
 * It also checks that a win stays queued until stop writes it to leaderboard.yml and
 * raffle_history.yml. The second test checks that the RaffleAPI service starts, fills and stops a
 * raffle and reads the rewards and the still empty stores.
 */
package com.telriro.welcomeraffle

import com.telriro.welcomeraffle.commands.RaffleCommand
import com.telriro.welcomeraffle.commands.WelcomeCommand
import com.telriro.welcomeraffle.model.RaffleStatus
import com.telriro.welcomeraffle.model.RewardType
import java.io.File
import org.bukkit.configuration.file.YamlConfiguration
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class BootTest {
    /**
     * One command reward, so the draw's console command shows up as a broadcast line naming the
     * winner.
     */
    private val oneCommandReward = "rewards:\n  - type: command\n    command: say {player} won\n"

    @Test
    fun `boot keeps edited files, registers its parts, and stop writes queued wins and history`() {
        val h = Harness(settings = mapOf("raffle.delay" to 1), rewards = oneCommandReward)
        val config = File(h.dataFolder, "config.yml").readText()
        val plugin = h.server.pluginManager.plugins.single() as WelcomeRaffle
        assertTrue(plugin.getCommand("raffle")!!.executor is RaffleCommand)
        assertTrue(plugin.getCommand("welcome")!!.tabCompleter is WelcomeCommand)

        h.server.join("Nova")
        val luna = h.server.join("Luna")
        h.run { chat("Luna", "welcome Nova") }
        // 25 ticks cover the one-second delay set above; Nova's first join started the raffle and
        // Luna entered by chatting the keyword.
        val draw = h.run(25)
        assertTrue("[broadcast] [CONSOLE] Luna won" in draw, draw.toString())
        // The win is only queued here: no leaderboard file exists until a flush or the stop below.
        assertFalse(File(h.dataFolder, "leaderboard.yml").exists())

        h.server.stop()
        // Booting and stopping must not rewrite a config.yml that already exists.
        assertEquals(config, File(h.dataFolder, "config.yml").readText())
        assertEquals(oneCommandReward, File(h.dataFolder, "rewards.yml").readText())
        val leaderboard = YamlConfiguration.loadConfiguration(File(h.dataFolder, "leaderboard.yml"))
        assertEquals(1, leaderboard.getInt("${luna.uniqueId}.wins", 0))
        val history = YamlConfiguration.loadConfiguration(File(h.dataFolder, "raffle_history.yml")).getConfigurationSection("history")!!
        assertEquals(listOf("Luna"), history.getKeys(false).map { history.getString("$it.winner") })
    }

    @Test
    fun `RaffleAPI from the services manager runs a raffle and reads the files`() {
        val h = Harness()
        for (name in listOf("config.yml", "rewards.yml")) {
            // With no settings or rewards given, the plug-in writes its bundled defaults byte for
            // byte.
            assertEquals(File("target/classes/$name").readText(), File(h.dataFolder, name).readText())
        }
        val api = h.api
        val luna = h.server.join("Luna")
        assertEquals(RaffleStatus.ACTIVE, api.startRaffle())
        assertTrue(api.addPlayerToRaffle(luna))
        assertTrue(api.isPlayerInRaffle(luna))
        assertEquals(1, api.getParticipantCount())
        assertEquals(listOf("Luna"), api.getRaffleEntries().map { it.playerName })
        assertEquals(
            listOf(RewardType.ItemReward::class, RewardType.CustomItemReward::class, RewardType.CommandReward::class, RewardType.BundleReward::class),
            api.getAvailableRewardTypes().map { it::class },
        )
        assertEquals(emptyList<Any>(), api.getLeaderboard().get())
        assertEquals(emptyList<Any>(), api.getRaffleHistory(5).get())
        assertTrue(api.reloadConfig())
        assertEquals(RaffleStatus.INACTIVE, api.stopRaffle())
        assertEquals(0, api.getParticipantCount())
    }
}
