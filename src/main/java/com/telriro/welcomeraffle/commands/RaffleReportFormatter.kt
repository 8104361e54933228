/*
 * Turns a history entry into one rendered line by filling the date, winner and reward placeholders
 * of the history-entry text. Dates follow the configured pattern, and each reward type maps to a
 * plain-text label.
 */
package com.telriro.welcomeraffle.commands

import com.telriro.welcomeraffle.model.HistoryEntry
import com.telriro.welcomeraffle.model.RewardType
import com.telriro.welcomeraffle.service.Texts
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import net.kyori.adventure.text.Component
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer
import org.bukkit.plugin.java.JavaPlugin

class RaffleReportFormatter(private val plugin: JavaPlugin, private val texts: Texts) {

    private val plainText = PlainTextComponentSerializer.plainText()

    /** 格式化历史记录。 */
    fun history(entry: HistoryEntry): Component {
        return texts.render("history-entry", mapOf("date" to date(entry.timestamp), "player" to entry.winnerName, "reward" to reward(entry.rewardType)))
    }

    /**
     * Reads display.date-format on every call and defaults to yyyy-MM-dd in the server's zone. An
     * invalid pattern throws inside runCatching, and the Instant's ISO string is used instead.
     */
    private fun date(timestamp: Instant): String {
        return runCatching {
            val pattern = plugin.config.getString("display.date-format") ?: "yyyy-MM-dd"
            DateTimeFormatter.ofPattern(pattern).withZone(ZoneId.systemDefault()).format(timestamp)
        }.getOrElse {
            timestamp.toString()
        }
    }

    private fun reward(reward: RewardType): String {
        // A custom item shows its display name flattened to plain text, or its material name if it
        // has no meta or name. A plain item renders the history-item text with amount and
        // material, then flattens it.
        return when (reward) {
            is RewardType.CustomItemReward -> reward.item.itemMeta?.displayName()?.let(plainText::serialize) ?: reward.item.type.name
            is RewardType.ItemReward -> plainText.serialize(texts.render("history-item", mapOf("amount" to reward.amount.toString(), "material" to reward.material.name)))
            is RewardType.CommandReward -> texts.raw("reward-command")
            is RewardType.BundleReward -> texts.raw("reward-bundle")
        }
    }
}
