/*
 * Sends leaderboard and history listings through the shared display method. That method posts a
 * title and a loading line, then fetches the rows asynchronously. When they arrive it sends one
 * component per entry, or an empty notice if there are none.
 */
package com.telriro.welcomeraffle.commands

import com.telriro.welcomeraffle.api.RaffleAPI
import com.telriro.welcomeraffle.model.HistoryEntry
import com.telriro.welcomeraffle.model.LeaderboardEntry
import com.telriro.welcomeraffle.service.Texts
import java.util.concurrent.CompletableFuture
import net.kyori.adventure.text.Component
import org.bukkit.command.CommandSender

class RaffleReports(
    private val raffleAPI: RaffleAPI,
    private val texts: Texts,
    private val formatter: RaffleReportFormatter
) {

    /** 显示排行榜。 */
    fun leaderboard(sender: CommandSender, limit: Int) {
        // Positions are 1-based, so the first entry (index 0) is shown as position 1.
        display(sender, "leaderboard", { raffleAPI.getLeaderboard(limit) }) { index, entry: LeaderboardEntry ->
            texts.render("leaderboard-entry", mapOf("position" to (index + 1).toString(), "player" to entry.playerName, "wins" to entry.winCount.toString()))
        }
    }

    /** 显示历史。 */
    fun history(sender: CommandSender, limit: Int) {
        display(sender, "history", { raffleAPI.getRaffleHistory(limit) }) { _, entry: HistoryEntry ->
            formatter.history(entry)
        }
    }

    /**
     * key prefixes each message key; for example, leaderboard uses leaderboard-title,
     * leaderboard-loading and leaderboard-empty.
     */
    private fun <T> display(sender: CommandSender, key: String, load: () -> CompletableFuture<List<T>>, row: (Int, T) -> Component) {
        sender.sendMessage(texts.render("$key-title"))
        sender.sendMessage(texts.render("$key-loading"))

        // Rows are sent when the future completes, which may be on another thread. No exception
        // handler is attached, so a future that fails sends nothing further.
        load().thenAccept { entries ->
            if (entries.isEmpty()) {
                sender.sendMessage(texts.render("$key-empty"))
            } else {
                entries.forEachIndexed { i, entry -> sender.sendMessage(row(i, entry)) }
            }
        }
    }
}
