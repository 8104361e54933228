/*
 * Binds the raffle and welcome commands, each to one handler object that serves both execution and
 * tab completion.
 */
package com.telriro.welcomeraffle.commands

import com.telriro.welcomeraffle.api.RaffleAPI
import org.bukkit.plugin.java.JavaPlugin

object CommandRegistrar {

    /** 绑定指令。 */
    fun register(plugin: JavaPlugin, raffleAPI: RaffleAPI) {
        val raffleCommand = RaffleCommand(plugin, raffleAPI)
        // The safe call skips a command that the plugin does not declare instead of throwing.
        plugin.getCommand("raffle")?.setExecutor(raffleCommand)
        plugin.getCommand("raffle")?.tabCompleter = raffleCommand

        val welcomeCommand = WelcomeCommand(raffleAPI, plugin)
        plugin.getCommand("welcome")?.setExecutor(welcomeCommand)
        plugin.getCommand("welcome")?.tabCompleter = welcomeCommand
    }
}
