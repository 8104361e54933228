/*
 * Follows a raffle through first join, chat entry, draw, reward delivery and stored results, and
 * tests the keyword matcher and weighted selection on their own. The draw helper starts a raffle,
 * joins and enters the named players, and runs 25 ticks for the one-second delay the tests
 * configure. Reward files rewritten between draws take effect on the next draw without a reload.
 */
package com.telriro.welcomeraffle

import com.telriro.welcomeraffle.model.RaffleStatus
import com.telriro.welcomeraffle.model.RewardType
import com.telriro.welcomeraffle.service.WeightedValue
import com.telriro.welcomeraffle.service.containsKeyword
import com.telriro.welcomeraffle.service.selectWeighted
import java.io.File
import kotlin.random.Random
import org.bukkit.Material
import org.bukkit.configuration.file.YamlConfiguration
import org.bukkit.inventory.ItemStack
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class RaffleFlowTest {
    /**
     * Yields a YAML flow map such as {type: item, material: DIAMOND, amount: 3} for inline rewards
     * lists.
     */
    private fun item(material: String, amount: Int = 1) = "{type: item, material: $material, amount: $amount}"

    /** A draw one second after the start, among the given online players. */
    private fun draw(h: Harness, vararg names: String): List<String> {
        h.api.startRaffle()
        names.forEach { h.api.addPlayerToRaffle(h.server.join(it)) }
        return h.run(25)
    }

    @Test
    fun `a first join greets everyone and starts a raffle, a returning join does nothing`() {
        val h = Harness()
        val greeting = h.run { join("Nova") }
        assertEquals(
            listOf(
                "[broadcast] Welcome Nova to the server! Let's give them a warm welcome!",
                "[broadcast] Click here to welcome Nova!",
                "[click suggest_command: welcome Nova]",
                "[sound Nova] ENTITY_EXPERIENCE_ORB_PICKUP",
            ),
            greeting.filter { !it.startsWith("[INFO]") },
        )
        assertEquals(RaffleStatus.ACTIVE, h.api.getRaffleStatus())

        h.api.stopRaffle()
        // A returning player only logs leaving and joining, and the stopped raffle is not
        // restarted.
        val again = h.run { quit("Nova"); join("Nova") }
        assertEquals(listOf("[INFO] Nova left the game", "[INFO] Nova joined the game"), again)
        assertEquals(RaffleStatus.INACTIVE, h.api.getRaffleStatus())
    }

    @Test
    fun `welcoming in chat enters the sender once, only while a raffle is active`() {
        val h = Harness()
        h.server.join("Nova")
        val luna = h.server.join("Luna")
        assertTrue("[to Luna] You have been added to the raffle!" in h.run { chat("Luna", "Welcome Nova!") })
        assertTrue("[to Luna] You are already in the raffle!" in h.run { chat("Luna", "welcome again") })
        // welcomed is not the whole word, so Kit gets no reply.
        val ignored = h.run { join("Kit"); chat("Kit", "you are welcomed") }
        assertFalse(ignored.any { it.startsWith("[to Kit]") })

        h.api.stopRaffle()
        // With no raffle the line passes as plain chat and enters no one.
        assertEquals(listOf("<Kit> welcome Nova"), h.run { chat("Kit", "welcome Nova") })
        assertFalse(h.api.isPlayerInRaffle(luna))
    }

    @Test
    fun `the keyword counts as a whole word in any case`() {
        assertTrue(containsKeyword("WELCOME, Nova", "welcome"))
        // Punctuation counts as a word edge, but an adjoining letter or underscore does not; a
        // blank keyword matches nothing here.
        assertTrue(containsKeyword("hi!welcome!", "welcome"))
        assertFalse(containsKeyword("unwelcome", "welcome"))
        assertFalse(containsKeyword("welcome_back", "welcome"))
        assertFalse(containsKeyword("welcome", " "))
    }

    @Test
    fun `the draw rewards each winner, announces, plays the win sound and records the win`() {
        // Two winners and a reward of 3 diamonds, so both entrants win.
        val h = Harness(settings = mapOf("raffle.delay" to 1, "raffle.winners" to 2), rewards = "rewards: [${item("DIAMOND", 3)}]")
        val lines = draw(h, "Luna", "Kit")
        for (name in listOf("Luna", "Kit")) {
            assertTrue("[broadcast] $name has won the raffle!" in lines, lines.toString())
            assertTrue("[to $name] You won: 3x Diamond!" in lines)
            assertTrue("[sound $name] ENTITY_PLAYER_LEVELUP" in lines)
            assertEquals(ItemStack(Material.DIAMOND, 3), h.server.getPlayer(name)!!.inventory.getItem(0))
        }
        assertEquals(RaffleStatus.INACTIVE, h.api.getRaffleStatus())
        assertEquals(listOf(1, 1), h.api.getLeaderboard().get().map { it.winCount })
        assertEquals(setOf("Luna", "Kit"), h.api.getRaffleHistory().get().map { it.winnerName }.toSet())
    }

    @Test
    fun `announcements go to participants when private, name a winner who left, and tell of an empty draw`() {
        val h = Harness(settings = mapOf("raffle.delay" to 1, "raffle.winners" to 2, "raffle.privateAnnouncement" to true))
        h.server.join("Bystander")
        val private = draw(h, "Luna")
        // Only the entrant gets the private line; Bystander, who joined but did not enter, and the
        // broadcast channel get nothing.
        assertTrue("[to Luna] Luna has won the raffle! Only participants can see this message." in private)
        assertFalse(private.any { it.startsWith("[to Bystander]") || it.contains("[broadcast] Luna") })

        h.api.startRaffle()
        h.api.addPlayerToRaffle(h.server.getPlayer("Bystander")!!)
        h.api.addPlayerToRaffle(h.server.getPlayer("Luna")!!)
        // Bystander quits during the wait; with two winners and two entrants both are drawn, and
        // the one who left is named to Luna.
        val gone = h.run(25) { quit("Bystander") }
        assertTrue("[to Luna] Bystander won the raffle but is no longer online." in gone, gone.toString())

        // An empty draw is broadcast even with private announcements on.
        assertTrue("[broadcast] No one participated in the raffle." in draw(h))
    }

    @Test
    fun `each reward kind is delivered, and a bundle stops at its first failed part`() {
        val blade = "{type: item, material: DIAMOND_SWORD, name: '<aqua>Blade', lore: ['<gray>old'], weight: 1}"
        val h = Harness(settings = mapOf("raffle.delay" to 1), rewards = "rewards: [$blade]")
        // The <aqua> tag does not show in the message.
        assertTrue("[to Luna] You won: Blade!" in draw(h, "Luna"))
        assertEquals(h.api.getAvailableRewardTypes().map { (it as RewardType.CustomItemReward).item }, listOf(h.server.getPlayer("Luna")!!.inventory.getItem(0)))

        File(h.dataFolder, "rewards.yml").writeText("rewards: [{type: command, command: '/give {player} EMERALD 5'}]")
        // The leading slash is accepted, and the console command puts 5 emeralds in Luna's next
        // slot.
        assertTrue("[to Luna] You won a special reward!" in draw(h, "Luna"))
        assertEquals(ItemStack(Material.EMERALD, 5), h.server.getPlayer("Luna")!!.inventory.getItem(1))

        h.server.join("Kit")
        // 36 full stacks of bread leave no free slot, so the gold is dropped.
        repeat(36) { h.server.console("give Kit BREAD 64") }
        File(h.dataFolder, "rewards.yml").writeText("rewards: [{type: bundle, rewards: [${item("GOLD_INGOT", 2)}, {type: command, command: 'nosuch {player}'}, ${item("DIAMOND")}]}]")
        val bundle = draw(h, "Kit")
        // The gold is dropped and announced; the failing command stops the bundle before the
        // diamond, and no win sound plays.
        assertEquals(listOf("[drop Kit] 2 x GOLD_INGOT", "[to Kit] You won: 2x Gold Ingot!"), bundle.filter { it.startsWith("[drop") || it.startsWith("[to Kit]") })
        assertFalse(bundle.any { it.contains("DIAMOND") || it.startsWith("[sound Kit]") })
        // Kit's failed win is not recorded; the history holds Luna's two wins only.
        assertEquals(listOf("Luna", "Luna"), h.api.getRaffleHistory().get().map { it.winnerName })
    }

    @Test
    fun `selection follows the weights and skips zero, negative and non-finite ones`() {
        // The valid weights are 1 and 3, total 4; zero, -2 and NaN are skipped.
        val entries = listOf(0.0 to "zero", 1.0 to "light", -2.0 to "negative", 3.0 to "heavy", Double.NaN to "nan")
            .map { (weight, value) -> WeightedValue(value, weight) }
        // A Random whose nextDouble returns point times its bound; nextBits must be overridden
        // because Random is abstract.
        fun drawAt(point: Double) = selectWeighted(entries, object : Random() {
            override fun nextBits(bitCount: Int) = 0
            override fun nextDouble(until: Double) = point * until
        })
        // 0.2 × 4 = 0.8 lies below light's weight of 1, while 0.3 × 4 = 1.2 passes it and falls to
        // heavy.
        assertEquals("light", drawAt(0.2))
        assertEquals("heavy", drawAt(0.3))
        // With only a zero weight nothing is selectable, and the result is null.
        assertNull(selectWeighted(entries.take(1)))
    }

    @Test
    fun `bad reward entries are skipped one by one, and a rewards key that is no list rejects the file`() {
        // One valid entry, then a weight given as a string, a negative weight, WATER which is no
        // item, 17 ender pearls above their stack of 16, an empty bundle and an unknown type.
        val h = Harness(
            rewards = "rewards:\n  - ${item("DIAMOND")}\n  - {type: item, material: DIAMOND, weight: '2'}\n" +
                "  - {type: item, material: DIAMOND, weight: -1}\n  - {type: item, material: WATER}\n" +
                "  - {type: item, material: ENDER_PEARL, amount: 17}\n  - {type: bundle, rewards: []}\n  - {type: spell}\n",
        )
        assertEquals(listOf(RewardType.ItemReward(Material.DIAMOND, 1)), h.api.getAvailableRewardTypes())
        assertEquals(6, h.lines.count { it.contains("Invalid rewards.yml entry") })

        // A map under rewards rejects the whole file, which is read again by the next call.
        File(h.dataFolder, "rewards.yml").writeText("rewards: {type: item, material: DIAMOND}")
        assertEquals(emptyList<RewardType>(), h.api.getAvailableRewardTypes())
    }

    @Test
    fun `wins and history are flushed on the timer and read back after a restart`() {
        val settings = mapOf("raffle.delay" to 1, "repository.flushIntervalSeconds" to 5)
        val first = Harness(settings = settings, rewards = "rewards: [${item("DIAMOND", 3)}]")
        draw(first, "Luna")
        first.run(100)
        val history = YamlConfiguration.loadConfiguration(File(first.dataFolder, "raffle_history.yml"))
        assertEquals(1, history.getConfigurationSection("history")!!.getKeys(false).size)

        // A second Harness on the same folder reads back what the timer flushed.
        val second = Harness(root = first.root)
        assertEquals(listOf("Luna" to 1), second.api.getLeaderboard().get().map { it.playerName to it.winCount })
        assertEquals(listOf(RewardType.ItemReward(Material.DIAMOND, 3)), second.api.getRaffleHistory().get().map { it.rewardType })
    }
}
