/*
 * Converts raw config maps into RewardType values and ItemStacks, and converts ItemStacks back
 * into config maps. decode branches on the "type" key, ignoring case, and recurses into bundles
 * with a depth counter. Item entries go to decodeItem, which tries Base64 serialized bytes first,
 * then a stored ItemStack or its map form, and finally plain material fields. encodeItem writes
 * the Base64 "data" form that decodeItem checks first, so an encoded item decodes back through
 * that branch.
 */
package com.telriro.welcomeraffle.service

import com.telriro.welcomeraffle.model.RewardType
import net.kyori.adventure.text.minimessage.MiniMessage
import org.bukkit.Material
import org.bukkit.NamespacedKey
import org.bukkit.Registry
import org.bukkit.enchantments.Enchantment
import org.bukkit.inventory.ItemStack
import java.util.Base64

object RewardCodec {

    fun decode(entry: Map<*, *>, depth: Int = 0): RewardType {
        // Depth starts at 0 and rises by one per nested bundle, so depths 0 through 7 decode and a
        // bundle whose children sit at depth 8 is rejected.
        require(depth < 8) { "Reward bundles are nested too deeply" }
        return when ((entry["type"] as? String)?.lowercase()) {
            "item" -> {
                val item = decodeItem(entry)
                // If any of these keys is present, the whole ItemStack is kept. Otherwise only
                // material, amount, the raw name string and the enchantments are copied into
                // ItemReward, and the name is parsed as MiniMessage again when the item is given.
                val custom = entry.keys.any { it in setOf("data", "item", "lore") }
                if (custom) RewardType.CustomItemReward(item)
                else RewardType.ItemReward(item.type, item.amount, entry["name"] as? String, item.enchantments)
            }
            "command" -> RewardType.CommandReward(
                (entry["command"] as? String)?.removePrefix("/")?.takeIf(String::isNotBlank)
                    ?: error("Missing command")
            )
            "bundle" -> {
                val rewards = entry["rewards"] as? List<*> ?: error("Missing bundle rewards")
                require(rewards.isNotEmpty()) { "Empty reward bundle" }
                // Every child must be a map, and one bad element fails the whole bundle instead of
                // being skipped.
                RewardType.BundleReward(rewards.map { decode(it as? Map<*, *> ?: error("Invalid bundle entry"), depth + 1) })
            }
            else -> error("Unknown reward type: ${entry["type"]}")
        }
    }

    fun decodeItem(entry: Map<*, *>): ItemStack {
        val encoded = entry["data"] as? String
        if (encoded != null) {
            val bytes = Base64.getDecoder().decode(encoded)
            val item = ItemStack.deserializeBytes(bytes)
            // This air and zero-amount check applies only to the Base64 branch.
            require(!item.type.isAir && item.amount > 0) { "Empty item" }
            return item
        }

        val stored = entry["item"]
        // Cloning means later changes to the returned stack don't touch the instance held in the
        // map.
        if (stored is ItemStack) return stored.clone()
        if (stored is Map<*, *>) {
            @Suppress("UNCHECKED_CAST")
            return ItemStack.deserialize(stored as Map<String, Any>)
        }

        val material = Material.matchMaterial(entry["material"] as? String ?: error("Missing material"))
            ?: error("Unknown material: ${entry["material"]}")
        require(material.isItem && !material.isAir) { "Material must be a usable item" }
        val amount = (entry["amount"] as? Number)?.toInt() ?: 1
        // A missing amount defaults to 1. For a material whose max stack size is 16, an amount of
        // 20 throws here.
        require(amount in 1..material.maxStackSize) { "Amount must be between 1 and ${material.maxStackSize}" }
        val item = ItemStack(material, amount)
        item.itemMeta = requireNotNull(item.itemMeta) { "Item has no metadata: $material" }.apply {
            val mini = MiniMessage.miniMessage()
            (entry["name"] as? String)?.let { displayName(mini.deserialize(it)) }
            (entry["lore"] as? List<*>)?.let { lore(it.map { line -> mini.deserialize(line.toString()) }) }
            (entry["enchants"] as? Map<*, *>)?.forEach { (name, level) ->
                val key = NamespacedKey.fromString(name.toString().lowercase())
                // The lower-cased name is tried as a namespaced key first, so "Sharpness" becomes
                // "sharpness" in the minecraft namespace. Only when that finds nothing is the
                // legacy upper-case name lookup used.
                val enchantment = key?.let(Registry.ENCHANTMENT::get) ?: Enchantment.getByName(name.toString().uppercase())
                    ?: error("Unknown enchantment: $name")
                val value = (level as? Number)?.toInt() ?: error("Invalid enchantment level")
                require(value > 0) { "Enchantment level must be positive" }
                // Passing true lets levels above the enchantment's normal maximum through.
                addEnchant(enchantment, value, true)
            }
        }
        return item
    }

    /**
     * The weight is stored exactly as given and defaults to 1.
     */
    fun encodeItem(item: ItemStack, weight: Any = 1): Map<String, Any> = mapOf(
        "type" to "item",
        "weight" to weight,
        "data" to Base64.getEncoder().encodeToString(item.serializeAsBytes())
    )
}
