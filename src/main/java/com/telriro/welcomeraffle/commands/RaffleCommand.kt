/*
 * Handles /raffle for admins and players. onCommand finds the subcommand named by the first argument;
 * with none, or an unknown one, it lists the help lines of every subcommand the sender may use. A
 * subcommand whose permission the sender lacks is answered with no-permission; the rest go to
 * RaffleActions, RaffleReports with the subcommand's row limit, or the one RaffleDemo this command
 * keeps. onTabComplete offers the names and aliases of the subcommands the sender may use.
 */
package com.telriro.welcomeraffle.commands

import com.telriro.welcomeraffle.api.RaffleAPI
import com.telriro.welcomeraffle.demo.RaffleDemo
import com.telriro.welcomeraffle.service.Texts
import org.bukkit.command.Command
import org.bukkit.command.CommandExecutor
import org.bukkit.command.CommandSender
import org.bukkit.command.TabCompleter
import org.bukkit.plugin.java.JavaPlugin

class RaffleCommand(
    plugin: JavaPlugin,
    raffleAPI: RaffleAPI,
) : CommandExecutor, TabCompleter {
    private val texts = Texts(plugin)
    private val actions = RaffleActions(plugin, raffleAPI, texts)
    private val reports = RaffleReports(raffleAPI, texts, RaffleReportFormatter(plugin, texts))
    /** Kept for the command's life, so a running demo can be stopped by a later call. */
    private val demo = RaffleDemo(plugin, texts)

    override fun onCommand(
        sender: CommandSender,
        command: Command,
        label: String,
        args: Array<String>,
    ): Boolean {
        val subcommand = RaffleSubcommand.find(args.firstOrNull())
            ?: return reply(sender, allowed(sender).flatMap { it.helpKeys })
        if (!sender.hasPermission(subcommand.permission)) return reply(sender, listOf("no-permission"))

        when (subcommand) {
            RaffleSubcommand.START -> actions.start(sender)
            RaffleSubcommand.STOP -> actions.stop(sender)
            RaffleSubcommand.STATUS -> actions.status(sender)
            RaffleSubcommand.LEADERBOARD -> reports.leaderboard(sender, subcommand.limit(args))
            RaffleSubcommand.HISTORY -> reports.history(sender, subcommand.limit(args))
            RaffleSubcommand.RELOAD -> actions.reload(sender)
            RaffleSubcommand.REWARDS -> actions.rewards(sender)
            RaffleSubcommand.DEV -> demo.execute(sender, args)
        }
        return true
    }

    override fun onTabComplete(
        sender: CommandSender,
        command: Command,
        alias: String,
        args: Array<String>,
    ): List<String> = when {
        args.size != 1 -> emptyList()
        else -> allowed(sender).flatMap { it.names }.filter { it.startsWith(args[0], ignoreCase = true) }
    }

    private fun allowed(sender: CommandSender) = RaffleSubcommand.entries.filter { sender.hasPermission(it.permission) }

    /** Always true, so Bukkit never adds its usage text. */
    private fun reply(sender: CommandSender, keys: List<String>): Boolean {
        keys.forEach { sender.sendMessage(texts.render(it)) }
        return true
    }
}
