/*
 * Plays a scripted raffle as private chat messages to the calling player and loops until stopped.
 * execute parses the arguments and either stops or starts a session. start builds a
 * RaffleDemoTimeline from config, falling back to built-in names, and runs a repeating task that
 * sends each frame once its tick is reached. sessions maps each player to their task, so start
 * always replaces an earlier run and stop cancels it.
 */
package com.telriro.welcomeraffle.demo

import com.telriro.welcomeraffle.service.Texts
import org.bukkit.command.CommandSender
import org.bukkit.entity.Player
import org.bukkit.plugin.java.JavaPlugin
import org.bukkit.scheduler.BukkitTask
import java.util.UUID

/** Development-only visual test. It uses the same join/draw presentation without mutating the active raffle. */
class RaffleDemo(private val plugin: JavaPlugin, private val texts: Texts) {
    private val sessions = mutableMapOf<UUID, BukkitTask>()

    fun execute(sender: CommandSender, args: Array<String>) {
        if (sender !is Player) {
            sender.sendMessage(texts.render("players-only")); return
        }
        // args[1] is the action and args[2] the length in seconds; with no action the demo starts
        // at 8 seconds, and "stop 7" falls through to the usage message.
        val action = args.getOrNull(1) ?: "start"
        if (action.equals("stop", true) && args.size == 2) {
            stop(sender); sender.sendMessage(texts.render("dev-stopped")); return
        }
        val seconds = if (args.size < 3) 8 else args[2].toIntOrNull()
        if (!action.equals("start", true) || args.size > 3 || seconds == null || seconds !in 6..10) {
            sender.sendMessage(texts.render("dev-usage")); return
        }
        start(sender, seconds)
    }

    private fun start(player: Player, seconds: Int) {
        stop(player)
        val newcomer = plugin.config.getString("demo.new-player")?.takeIf { it.isNotBlank() } ?: "MapleFox"
        // Blank entries are dropped, and an empty or absent list falls back to the built-in names.
        val participants = plugin.config.getStringList("demo.players")
            .filter { it.isNotBlank() }
            .ifEmpty { listOf("Luna", "Oakley", "CloudKit", "River", "Ember", "Mochi", "Nova", "Willow") }
        val keyword = plugin.config.getString("messages.welcome-keyword") ?: "welcome"
        val timeline = RaffleDemoTimeline(seconds, newcomer, participants, keyword)
        player.sendMessage(texts.render("dev-started", mapOf("seconds" to seconds.toString())))
        var tick = 0
        var frame = 0
        sessions[player.uniqueId] = plugin.server.scheduler.runTaskTimer(plugin, Runnable {
            // The task cancels itself once the player leaves or loses the dev permission.
            if (!player.isOnline || !player.hasPermission("welcomeraffle.admin.dev")) {
                stop(player); return@Runnable
            }
            // Frames are in tick order, so this sends every frame due by now and leaves frame
            // pointing at the first one still pending.
            while (frame < timeline.frames.size && timeline.frames[frame].tick <= tick) {
                val dueFrame = timeline.frames[frame++]
                player.sendMessage(texts.render(dueFrame.message, dueFrame.values))
            }
            // The task runs every 2 server ticks
            tick += 2
            // The script then replays from the start; at 8 seconds the winner appears at tick 120
            // and the loop restarts at 160.
            if (tick >= timeline.durationTicks) {
                tick = 0; frame = 0
            }
        }, 0L, 2L)
    }

    private fun stop(player: Player) { sessions.remove(player.uniqueId)?.cancel() }
}
