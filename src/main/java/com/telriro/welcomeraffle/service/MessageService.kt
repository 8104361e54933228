/*
 * Turns template strings into components and delivers them to one player, an explicit set of
 * players or the whole server. All rendering goes through MessageTemplates.render, with or without
 * a placeholder map. Reward notifications pick a template from ConfigService by reward kind and
 * fill in a readable name, recursing through bundles. Welcome detection reads the configured
 * keyword and defers the matching rule to containsKeyword.
 */
package com.telriro.welcomeraffle.service

import com.telriro.welcomeraffle.model.RewardType
import net.kyori.adventure.text.Component
import net.kyori.adventure.text.minimessage.MiniMessage
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer
import org.bukkit.Bukkit
import org.bukkit.Sound
import org.bukkit.entity.Player

/**
 * - 使用 Adventure 处理富文本
 */
class MessageService(
    private val configService: ConfigService
) {

    /**
     * Used only to parse reward names so they can be flattened to plain text.
     */
    private val miniMessage: MiniMessage = MiniMessage.miniMessage()

    /**
     * Placeholder substitution and tag parsing both happen inside MessageTemplates.render.
     */
    private fun format(text: String): Component = MessageTemplates.render(text)

    private fun format(text: String, placeholders: Map<String, String>): Component {
        return MessageTemplates.render(text, placeholders)
    }

    fun sendMessage(player: Player, message: String) {
        player.sendMessage(format(message))
    }

    fun sendMessage(player: Player, template: String, placeholders: Map<String, String>) {
        player.sendMessage(format(template, placeholders))
    }

    /**
     * Rendered once, then handed to Bukkit.broadcast for server-wide delivery.
     */
    fun broadcast(message: String) {
        Bukkit.broadcast(format(message))
    }

    fun broadcast(template: String, placeholders: Map<String, String>) {
        Bukkit.broadcast(format(template, placeholders))
    }

    /**
     * One rendered component is shared by all recipients; an empty collection sends nothing.
     */
    fun broadcastToPlayers(message: String, players: Collection<Player>) {
        val component = format(message)
        players.forEach { it.sendMessage(component) }
    }

    fun broadcastToPlayers(template: String, placeholders: Map<String, String>, players: Collection<Player>) {
        val component = format(template, placeholders)
        players.forEach { it.sendMessage(component) }
    }

    fun playSound(player: Player, sound: Sound, volume: Float = 1f, pitch: Float = 1f) {
        player.playSound(player.location, sound, volume, pitch)
    }

    /**
     * The keyword is read on every call, so config changes apply at once; a blank keyword never
     * matches.
     */
    fun containsWelcome(message: String): Boolean {
        return containsKeyword(message, configService.welcomeKeyword)
    }

    /**
     * - 使用配置的消息模板
     * - 支持富文本格式化（MiniMessage）
     *
     */
    fun sendRewardNotification(player: Player, reward: RewardType) {
        when (reward) {
            is RewardType.BundleReward -> {
                // Each inner reward gets its own message, and nested bundles recurse the same way.
                reward.rewards.forEach { sendRewardNotification(player, it) }
            }
            is RewardType.ItemReward -> {
                val template = configService.rewardNotificationItemTemplate
                // Enum-style names become title case words: DIAMOND_SWORD gives Diamond Sword.
                val materialName = reward.material.name.lowercase().split('_').joinToString(" ") { it.replaceFirstChar { c -> c.uppercase() } }

                // A configured name is parsed as MiniMessage and stripped to plain text, so
                // "<red>Lucky Blade" shows as Lucky Blade inside the template's own styling.
                val displayName =
                    reward.name?.let { nameStr ->
                        val component = miniMessage.deserialize(nameStr)
                        PlainTextComponentSerializer.plainText().serialize(component)
                    }
                        ?: materialName

                sendMessage(
                    player,
                    template,
                    mapOf(
                        "amount" to reward.amount.toString(),
                        "material" to displayName
                    )
                )
            }
            is RewardType.CustomItemReward -> {
                val template = configService.rewardNotificationCustomItemTemplate
                // The item's display name is used as plain text when present; otherwise the type
                // name is title-cased like item rewards.
                val itemName =
                    reward.item.itemMeta?.displayName()
                        ?.let { component ->
                            PlainTextComponentSerializer.plainText().serialize(component)
                        }
                        ?: reward.item.type.name.lowercase().split('_').joinToString(" ") { it.replaceFirstChar { c -> c.uppercase() } }
                sendMessage(player, template, mapOf("item_name" to itemName))
            }
            is RewardType.CommandReward -> {
                val template = configService.rewardNotificationCommandTemplate
                // Command rewards get a fixed message with no placeholders, so the command itself
                // is never shown.
                sendMessage(player, template)
            }
        }
    }
}

/**
 * Whole-word, case-insensitive keyword detection: matches must not touch letters, digits or
 * underscores on either side.
 */
fun containsKeyword(message: String, keyword: String): Boolean {
    if (keyword.isBlank()) return false

    val pattern = Regex("(?<![\\p{L}\\p{N}_])${Regex.escape(keyword)}(?![\\p{L}\\p{N}_])", RegexOption.IGNORE_CASE)
    return pattern.containsMatchIn(message)
}
