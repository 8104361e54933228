/*
 * A closed hierarchy of reward kinds, so a `when` over RewardType can be exhaustive.
 */
package com.telriro.welcomeraffle.model

import org.bukkit.Material
import org.bukkit.enchantments.Enchantment
import org.bukkit.inventory.ItemStack

/**
 * BundleReward may nest other bundles, since its list accepts any RewardType.
 */
sealed class RewardType {
    /**
     * Only material and amount are required: name defaults to null and enchants to an empty map.
     */
    data class ItemReward(
        val material: Material,
        val amount: Int,
        val name: String? = null,
        val enchants: Map<Enchantment, Int> = emptyMap(),
    ) : RewardType()

    data class CommandReward(
        val command: String,
    ) : RewardType()

    data class CustomItemReward(
        val item: ItemStack,
    ) : RewardType()

    /**
     * 捆绑包奖励：一个奖励包含多个物品/指令
     */
    data class BundleReward(
        val rewards: List<RewardType>,
    ) : RewardType()
}
