/*
 * Handles a player command that greets another online player with a server-wide broadcast and then
 * enrolls the sender through RaffleAPI. onCommand runs a chain of guards, each answered through
 * reply with a Texts message, and only then broadcasts. onTabComplete suggests online names for
 * the single target argument.
 */
package com.telriro.welcomeraffle.commands

import com.telriro.welcomeraffle.api.RaffleAPI
import com.telriro.welcomeraffle.model.RaffleStatus
import com.telriro.welcomeraffle.service.Texts
import org.bukkit.Bukkit
import org.bukkit.command.Command
import org.bukkit.command.CommandExecutor
import org.bukkit.command.CommandSender
import org.bukkit.command.TabCompleter
import org.bukkit.entity.Player
import org.bukkit.plugin.java.JavaPlugin

/** Welcomes an online player and adds the sender to the active raffle; it never starts or opens raffles. */
class WelcomeCommand(
    private val raffleAPI: RaffleAPI,
    plugin: JavaPlugin,
) : CommandExecutor, TabCompleter {
    private val texts = Texts(plugin)

    override fun onCommand(
        sender: CommandSender,
        command: Command,
        label: String,
        args: Array<String>,
    ): Boolean {
        // Guards run in a fixed order, so a console sender gets players-only even with no
        // arguments, and an inactive raffle is reported before a missing target name.
        if (sender !is Player) return reply(sender, "players-only")
        if (!sender.hasPermission("welcomeraffle.welcome")) return reply(sender, "no-permission")
        if (raffleAPI.getRaffleStatus() != RaffleStatus.ACTIVE) return reply(sender, "welcome-inactive")
        val targetName = args.firstOrNull() ?: return reply(sender, "welcome-usage")
        val target = Bukkit.getPlayer(targetName)
        // The offline message quotes the name as typed, since there is no player object to take
        // the name from.
        if (target == null || !target.isOnline) return reply(sender, "welcome-offline", mapOf("player" to targetName))
        if (sender.uniqueId == target.uniqueId) return reply(sender, "welcome-self")

        Bukkit.broadcast(
            texts.render(
                "welcome-broadcast",
                mapOf("sender" to sender.name, "player" to target.name),
            ),
        )
        // Enrollment comes after the broadcast and happens only once every guard has passed.
        raffleAPI.addPlayerToRaffle(sender)
        return true
    }

    override fun onTabComplete(
        sender: CommandSender,
        command: Command,
        alias: String,
        args: Array<String>,
    ): List<String> = when {
        // Suggestions appear only for the first argument; for a console sender self is null, so
        // every matching name is listed.
        args.size != 1 -> emptyList()
        else -> {
            val self = (sender as? Player)?.name
            Bukkit.getOnlinePlayers().map { it.name }.filter {
                it != self && it.startsWith(args[0], ignoreCase = true)
            }
        }
    }

    /**
     * Always returns true, so each rejected case is answered by its configured message instead of
     * Bukkit's usage text.
     */
    private fun reply(sender: CommandSender, key: String, values: Map<String, String> = emptyMap()): Boolean {
        sender.sendMessage(texts.render(key, values))
        return true
    }
}
