/*
 * Drives /welcome and /raffle through the server's command and tab paths and compares the text
 * each sender receives. The said helper runs one line as a player or the console. It keeps only
 * lines addressed to that sender, to the console or broadcast, and cuts the leading bracket tag.
 * The tests cover guard order, reports read from files written between two boots, and row limits.
 * They also cover reload that applies or refuses a config, the per-player demo, and
 * permission-filtered help and completion.
 */
package com.telriro.welcomeraffle

import com.telriro.welcomeraffle.commands.RaffleSubcommand
import java.io.File
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class CommandsTest {
    private fun Harness.said(who: String, line: String) = run { if (who == "console") console(line) else command(who, line) }
        .filter { it.startsWith("[to $who]") || it.startsWith("[console]") || it.startsWith("[broadcast]") }
        .map { it.substringAfter("] ") }

    @Test
    fun `welcome broadcasts and enters the sender, and completes other online names`() {
        val h = Harness()
        h.server.join("Nova")
        h.server.join("Luna")
        assertEquals(listOf("Luna welcomes Nova to the server!", "You have been added to the raffle!"), h.said("Luna", "welcome Nova"))
        assertEquals(listOf("Nova"), h.server.tab("Luna", "welcome N"))
        // An empty prefix still leaves Luna out, since the sender is not offered as a name.
        assertEquals(listOf("Nova"), h.server.tab("Luna", "welcome "))
    }

    @Test
    fun `welcome guards answer in their order`() {
        val h = Harness()
        h.server.join("Luna")
        h.api.stopRaffle()
        // The player check comes first: the console is refused even though no raffle runs.
        assertEquals(listOf("Only players can use this command."), h.said("console", "welcome"))
        assertEquals(listOf("There is no raffle to join right now."), h.said("Luna", "welcome"))
        h.api.startRaffle()
        // With a raffle active, the missing argument is reported before any name lookup.
        assertEquals(listOf("Usage: /welcome <player>"), h.said("Luna", "welcome"))
        assertEquals(listOf("Ghost is not online."), h.said("Luna", "welcome Ghost"))
        // The self check ignores case; none of these attempts entered Luna.
        assertEquals(listOf("You cannot welcome yourself."), h.said("Luna", "welcome luna"))
        assertEquals(0, h.api.getParticipantCount())
    }

    @Test
    fun `raffle start, stop and status`() {
        val h = Harness()
        assertEquals(listOf("A raffle has started."), h.said("console", "raffle start"))
        assertEquals(listOf("A raffle is already running."), h.said("console", "raffle start"))
        assertEquals(listOf("Raffle status: active", "Participants: 0"), h.said("console", "raffle status"))
        assertEquals(listOf("The raffle has been stopped."), h.said("console", "raffle stop"))
        assertEquals(listOf("Raffle status: inactive"), h.said("console", "raffle status"))
    }

    @Test
    fun `leaderboard and history list their rows, or say they are empty`() {
        val at = Instant.parse("2026-03-01T12:00:00Z")
        val h = Harness()
        assertEquals(listOf("Raffle history", "Loading...", "No raffle has been drawn yet."), h.said("Luna".also { h.server.join(it) }, "raffle history"))
        // The files are written with the first server stopped and read by a second Harness on the
        // same folder.
        h.server.stop()
        File(h.dataFolder, "leaderboard.yml").writeText(
            "${java.util.UUID(0, 1)}: {name: Ann, wins: 5}\n${java.util.UUID(0, 2)}: {name: Bo, wins: 9}\n${java.util.UUID(0, 3)}: {name: Cy, wins: 2}\n",
        )
        File(h.dataFolder, "raffle_history.yml").writeText("history:\n  x: {timestamp: ${at.toEpochMilli()}, winner: Ann, reward: DIAMOND, amount: 3}\n")
        val again = Harness(root = h.root)
        // top is an alias of leaderboard; rows sort by wins, 9 then 5, and the limit of 2 drops Cy
        // with 2.
        assertEquals(listOf("Raffle leaderboard", "Loading...", "#1 Bo - 9 wins", "#2 Ann - 5 wins"), again.said("console", "raffle top 2"))
        // Built the way the plug-in renders times, with the default date-format pattern in the
        // system time zone, so the check holds in any zone.
        val date = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm").withZone(ZoneId.systemDefault()).format(at)
        assertEquals(listOf("Raffle history", "Loading...", "$date Ann won 3x DIAMOND"), again.said("console", "raffle history"))
    }

    @Test
    fun `row limits default per subcommand and stay within 1 to 100`() {
        // 500 is cut to 100 and 0 raised to 1; a missing or non-numeric count gives the
        // subcommand's default, 10 rows for leaderboard and 5 for history.
        assertEquals(100, RaffleSubcommand.LEADERBOARD.limit(arrayOf("top", "500")))
        assertEquals(1, RaffleSubcommand.LEADERBOARD.limit(arrayOf("top", "0")))
        assertEquals(10, RaffleSubcommand.LEADERBOARD.limit(arrayOf("top")))
        assertEquals(5, RaffleSubcommand.HISTORY.limit(arrayOf("history", "x")))
    }

    @Test
    fun `reload applies a changed config and reschedules the flush`() {
        val h = Harness()
        val config = File(h.dataFolder, "config.yml")
        config.writeText(
            config.readText().replace("welcome-keyword: welcome", "welcome-keyword: hello")
                .replace("delay: 30", "delay: 1").replace("flushIntervalSeconds: 60", "flushIntervalSeconds: 5"),
        )
        assertEquals(listOf("Configuration reloaded."), h.said("console", "raffle reload"))
        h.server.join("Nova")
        h.server.join("Luna")
        assertTrue("[to Luna] You have been added to the raffle!" in h.run { chat("Luna", "hello Nova") })
        // 125 ticks hold the 20-tick delay and the 100-tick flush but fall far short of the
        // default 60 seconds, so the file shows that the reloaded interval took effect.
        h.run(125)
        assertTrue(File(h.dataFolder, "leaderboard.yml").exists())
    }

    @Test
    fun `reload refuses a broken config, date format or rewards file and keeps the live config`() {
        val h = Harness()
        val config = File(h.dataFolder, "config.yml")
        val good = config.readText()
        for ((file, text) in listOf(
            config to good.replace("welcome-keyword: welcome", "welcome-keyword: [hello"),
            config to good.replace("date-format: yyyy-MM-dd HH:mm", "date-format: '{yyyy'").replace("welcome-keyword: welcome", "welcome-keyword: hello"),
            File(h.dataFolder, "rewards.yml") to "rewards: [",
        )) {
            file.writeText(text)
            assertEquals(listOf("Reload failed; the current configuration stays. See the console."), h.said("console", "raffle reload"))
            // A valid config with keyword hello is left on disk but not reloaded; in the rewards
            // case it shows a failed rewards file also blocks the config beside it.
            config.writeText(good.replace("welcome-keyword: welcome", "welcome-keyword: hello"))
        }
        assertEquals("welcome", h.server.pluginManager.plugins.filterIsInstance<WelcomeRaffle>().single().config.getString("messages.welcome-keyword"))
    }

    @Test
    fun `the dev demo plays its script to the caller alone, loops, and stops`() {
        val h = Harness()
        h.server.op("Admin")
        h.server.join("Admin")
        h.api.stopRaffle()
        val round = h.run(120) { command("Admin", "raffle dev start 6") }
        // Every line goes to the caller alone, as a message or a click event; nothing is
        // broadcast.
        assertTrue(round.all { it.startsWith("[to Admin]") || it.startsWith("[click") }, round.toString())
        assertEquals(listOf("Demo started: 6 seconds a round, shown to you alone.", "MapleFox joined the game"), round.take(2).map { it.substringAfter("] ") })
        assertTrue("[to Admin] Luna: welcome MapleFox!" in round)
        assertTrue("[to Admin] Willow has won the raffle!" in round)
        assertTrue("[to Admin] MapleFox joined the game" in h.run(10))
        assertEquals(listOf("Demo stopped."), h.said("Admin", "raffle dev stop"))
        // After stop, 200 ticks print nothing, so no round is still scheduled.
        assertEquals(emptyList<String>(), h.run(200))
    }

    @Test
    fun `the dev demo takes start with 6 to 10 seconds, or stop alone, from players only`() {
        val h = Harness()
        h.server.op("Admin")
        h.server.join("Admin")
        // Bounds 5 and 11, a non-number, an extra argument, stop with an argument and an unknown
        // word each get the usage line.
        for (args in listOf("start 5", "start 11", "start x", "start 6 7", "stop 7", "pause")) {
            assertEquals(listOf("Usage: /raffle dev [start [6-10] | stop]"), h.said("Admin", "raffle dev $args"), args)
        }
        // With no words the demo starts at 8 seconds a round.
        assertEquals("Demo started: 8 seconds a round, shown to you alone.", h.said("Admin", "raffle dev").first())
        assertEquals(listOf("Only players can use this command."), h.said("console", "raffle dev"))
    }

    @Test
    fun `help lists what the sender may use, other subcommands are refused, and names complete`() {
        val h = Harness()
        h.server.join("Luna")
        val help = listOf("/raffle leaderboard [rows] - most wins", "/raffle top [rows] - most wins", "/raffle history [rows] - latest draws")
        // The non-op sees only the leaderboard lines, one per name, and history; an unknown
        // subcommand gets the same help.
        assertEquals(help, h.said("Luna", "raffle"))
        assertEquals(help, h.said("Luna", "raffle nonsense"))
        assertEquals(listOf("You do not have permission to do that."), h.said("Luna", "raffle start"))
        assertEquals(listOf("leaderboard", "top", "history"), h.server.tab("Luna", "raffle "))
        h.server.op("Admin")
        h.server.join("Admin")
        // An op sees nine help lines.
        assertEquals(9, h.said("Admin", "raffle").size)
        assertEquals(setOf("status", "stop", "start"), h.server.tab("Admin", "raffle ST").toSet())
        assertEquals(setOf("rewards", "reload"), h.server.tab("Admin", "raffle re").toSet())
        assertEquals(listOf("top"), h.server.tab("Admin", "raffle t"))
    }
}
