/*
 * Forwards first-time joins and chat text to RaffleAPI. Chat is read on the async chat thread, but
 * it is handed to the API on the main server thread through the scheduler.
 */
package com.telriro.welcomeraffle.events

import com.telriro.welcomeraffle.api.RaffleAPI
import io.papermc.paper.event.player.AsyncChatEvent
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer
import org.bukkit.event.EventHandler
import org.bukkit.event.Listener
import org.bukkit.event.player.PlayerJoinEvent
import org.bukkit.plugin.java.JavaPlugin

/**
 * 事件监听器
 * 只监听玩家加入事件和聊天事件
 */
class RaffleListener(
    private val plugin: JavaPlugin,
    private val raffleAPI: RaffleAPI
) : Listener {

    @EventHandler
    fun onJoin(event: PlayerJoinEvent) {
        // hasPlayedBefore is false only on a player's first join, so returning players never reach
        // handleNewPlayerJoin.
        if (!event.player.hasPlayedBefore()) {
            raffleAPI.handleNewPlayerJoin(event.player)
        }
    }

    @EventHandler(ignoreCancelled = true)
    fun onChat(event: AsyncChatEvent) {
        val player = event.player
        // The text is flattened to plain text and trimmed while the event is being handled, so the
        // scheduled task captures only a String.
        val message = PlainTextComponentSerializer.plainText()
            .serialize(event.message()).trim()
        plugin.server.scheduler.runTask(plugin, Runnable {
            // The player may leave before the task runs; in that case the message is dropped.
            if (player.isOnline) raffleAPI.processWelcomeMessage(player, message)
        })
    }
}
