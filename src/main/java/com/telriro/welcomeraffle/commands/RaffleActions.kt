/*
 * Carries out the raffle subcommands for a sender. Each method either asks the raffle API to act
 * or reads from it, then replies with a message looked up by key in the text store. No state is
 * kept between calls, so every status comes fresh from the API.
 */
package com.telriro.welcomeraffle.commands

import com.telriro.welcomeraffle.api.RaffleAPI
import com.telriro.welcomeraffle.gui.EditorGUI
import com.telriro.welcomeraffle.model.RaffleStatus
import com.telriro.welcomeraffle.service.Texts
import org.bukkit.command.CommandSender
import org.bukkit.entity.Player
import org.bukkit.plugin.java.JavaPlugin

class RaffleActions(private val plugin: JavaPlugin, private val raffleAPI: RaffleAPI, private val texts: Texts) {

    /** 开始抽奖。 */
    fun start(sender: CommandSender) {
        // The && means startRaffle is called only while the raffle is INACTIVE. A start that does
        // not end ACTIVE is also reported as already running.
        val started = raffleAPI.getRaffleStatus() == RaffleStatus.INACTIVE &&
            raffleAPI.startRaffle() == RaffleStatus.ACTIVE
        sender.sendMessage(texts.render(if (started) "command-started" else "command-already-running"))
    }

    /** 停止抽奖。 */
    fun stop(sender: CommandSender) {
        raffleAPI.stopRaffle()
        sender.sendMessage(texts.render("command-stopped"))
    }

    /** 查看状态。 */
    fun status(sender: CommandSender) {
        val status = raffleAPI.getRaffleStatus()
        val key = when (status) {
            RaffleStatus.ACTIVE -> "status-active"
            RaffleStatus.DRAWING -> "status-drawing"
            RaffleStatus.INACTIVE -> "status-inactive"
        }
        sender.sendMessage(texts.render("command-status", mapOf("status" to texts.raw(key))))
        // The participant count is shown only while the raffle is ACTIVE or DRAWING.
        if (status != RaffleStatus.INACTIVE) {
            sender.sendMessage(texts.render("command-participants", mapOf("count" to raffleAPI.getParticipantCount().toString())))
        }
    }

    /** 重读配置。 */
    fun reload(sender: CommandSender) {
        // The boolean from reloadConfig chooses between the success and failure messages.
        sender.sendMessage(texts.render(if (raffleAPI.reloadConfig()) "reload-success" else "reload-failed"))
    }

    /** 打开奖励编辑器。 */
    fun rewards(sender: CommandSender) {
        // EditorGUI.open takes a Player, so the console and other senders get the players-only
        // message and nothing opens.
        if (sender !is Player) {
            sender.sendMessage(texts.render("players-only"))
            return
        }
        EditorGUI(plugin).open(sender)
        sender.sendMessage(texts.render("editor-help"))
    }
}
