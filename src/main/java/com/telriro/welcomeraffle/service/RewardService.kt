/*
 * Delivers rewards to players and records raffle wins. giveRandomReward draws a configured reward
 * and delivers it through giveReward. On success it saves a history entry and a win record, then
 * completes with the reward; on failure it completes with null. giveReward runs bundle children in
 * sequence. Inventory and command work runs in a task scheduled on the server thread, and that
 * task completes the returned future, so blocking the server thread while waiting on the future
 * would never finish.
 */
package com.telriro.welcomeraffle.service

import com.telriro.welcomeraffle.model.HistoryEntry
import com.telriro.welcomeraffle.model.RewardType
import com.telriro.welcomeraffle.repository.DataRepository
import net.kyori.adventure.text.minimessage.MiniMessage
import org.bukkit.entity.Player
import org.bukkit.inventory.ItemStack
import org.bukkit.plugin.java.JavaPlugin
import java.time.Instant
import java.util.concurrent.CompletableFuture

class RewardService(
    private val plugin: JavaPlugin,
    private val configService: ConfigService,
    private val repository: DataRepository,
    private val messageService: MessageService
) {
    private val miniMessage = MiniMessage.miniMessage()

    fun getAvailableRewardTypes(): List<RewardType> = configService.availableRewards

    fun giveRandomReward(player: Player): CompletableFuture<RewardType?> {
        // A null draw completes at once with null, and nothing is written to the repository.
        val reward = configService.getRandomReward()
        if (reward == null) {
            return CompletableFuture.completedFuture(null)
        }

        // This continuation runs on whatever thread completed giveReward's future, which is the
        // server thread for non-bundle rewards.
        return giveReward(player, reward).thenCompose { success ->
            if (success) {
                // Save to raffle history
                val historyEntry = HistoryEntry(
                    timestamp = Instant.now(),
                    winnerName = player.name,
                    rewardType = reward
                )
                // Both saves start right away and run independently. The result waits for both and
                // then yields the reward, and a failure in either save makes the returned future
                // fail.
                val saveHistory = repository.saveRaffleHistoryEntry(historyEntry)

                // Save raffle win record
                val saveWin = repository.saveRaffleWin(player.name, player.uniqueId)

                // Wait for both operations to complete
                CompletableFuture.allOf(saveHistory, saveWin)
                    .thenApply { reward }
            } else {
                // A failed delivery leaves no history and no win record.
                CompletableFuture.completedFuture(null)
            }
        }
    }

    fun giveReward(player: Player, reward: RewardType): CompletableFuture<Boolean> {
        if (reward is RewardType.BundleReward) {
            // The fold chains the children so each one starts only after the previous one
            // succeeded. Take [item, command, item]: if the command fails, the last item is
            // skipped and the result is false, but the first item has already been given. Nested
            // bundles recurse through this same path.
            return reward.rewards.fold(CompletableFuture.completedFuture(true)) { previous, child ->
                previous.thenCompose { success ->
                    if (success) giveReward(player, child) else CompletableFuture.completedFuture(false)
                }
            }
        }

        val future = CompletableFuture<Boolean>()

        // Run on main thread to access inventory and execute commands
        plugin.server.scheduler.runTask(plugin, Runnable {
            try {
                when (reward) {
                    is RewardType.ItemReward -> {
                        // The stack is rebuilt from the stored fields, and the name is parsed from
                        // MiniMessage at this point.
                        val itemStack = ItemStack(reward.material, reward.amount)

                        val meta = itemStack.itemMeta
                        if (meta != null) {
                            reward.name?.let { name ->
                                meta.displayName(miniMessage.deserialize(name))
                            }

                            reward.enchants.forEach { (enchant, level) ->
                                meta.addEnchant(enchant, level, true)
                            }

                            // Without assigning the meta back, the name and enchantments would not
                            // reach the stack, because itemMeta hands out a copy.
                            itemStack.itemMeta = meta
                        } else {
                            plugin.logger.warning("ItemMeta is null for material: ${reward.material}")
                        }

                        // Get leftover from inventory.addItem()
                        val leftover = player.inventory.addItem(itemStack)

                        // Drop leftover items on ground
                        if (leftover.isNotEmpty()) {
                            // addItem returns the stacks that did not fit, keyed by slot index.
                            // Dropping them at the player's location means a full inventory still
                            // receives the whole reward.
                            leftover.values.forEach { item ->
                                player.world.dropItemNaturally(player.location, item)
                            }
                        }

                        messageService.sendRewardNotification(player, reward)
                        future.complete(true)
                    }
                    is RewardType.CustomItemReward -> {
                        // A clone is given so the reward's own stack is never placed in the
                        // inventory.
                        val leftover = player.inventory.addItem(reward.item.clone())
                        if (leftover.isNotEmpty()) leftover.values.forEach { player.world.dropItemNaturally(player.location, it) }
                        messageService.sendRewardNotification(player, reward)
                        future.complete(true)
                    }
                    is RewardType.CommandReward -> {
                        // Execute command as console sender
                        val command = reward.command.replace("{player}", player.name)
                        // When dispatchCommand returns false, no notification is sent and the
                        // future completes false, which also stops any bundle this reward belongs
                        // to.
                        val success = plugin.server.dispatchCommand(plugin.server.consoleSender, command)

                        if (success) {
                            messageService.sendRewardNotification(player, reward)
                            future.complete(true)
                        } else {
                            future.complete(false)
                        }
                    }
                    is RewardType.BundleReward -> error("Bundle should be handled before scheduling")
                }
            } catch (e: Exception) {
                // Every exception is logged and turned into false, so the future always completes,
                // even for the bundle case that should never be scheduled.
                plugin.logger.severe("Failed to give reward to ${player.name}: ${e.message}")
                future.complete(false)
            }
        })

        return future
    }
}
