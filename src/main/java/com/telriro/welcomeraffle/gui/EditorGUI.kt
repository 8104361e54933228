/*
 * Shows the item rewards from rewards.yml in a six-row chest GUI and writes edits back. Opening
 * the GUI reads the file into a snapshot, decodes each item entry into the inner slots and records
 * which list index each slot came from. Pressing save or closing the GUI compares slot contents
 * with those originals: it keeps matched entries, drops removed ones and appends new ones. It then
 * replaces the file atomically, keeping a backup. The loaded flag gates every save and is cleared
 * on any load or save failure.
 */
package com.telriro.welcomeraffle.gui

import dev.triumphteam.gui.builder.item.ItemBuilder
import dev.triumphteam.gui.guis.Gui
import com.telriro.welcomeraffle.service.RewardCodec
import com.telriro.welcomeraffle.service.Texts
import java.io.File
import java.nio.file.Files
import java.nio.file.StandardCopyOption
import org.bukkit.Material
import org.bukkit.configuration.file.YamlConfiguration
import org.bukkit.entity.Player
import org.bukkit.inventory.Inventory
import org.bukkit.inventory.ItemStack
import org.bukkit.plugin.java.JavaPlugin

/** Inventory editor for item rewards only. */
class EditorGUI(private val plugin: JavaPlugin) {
    private val texts = Texts(plugin)
    private val file = File(plugin.dataFolder, "rewards.yml")
    /**
     * Inner 4x7 area inside the border: row 1 column 1 gives slot 10 and row 4 column 7 gives slot
     * 43, 28 slots in all.
     */
    private val slots = (1..4).flatMap { row -> (1..7).map { column -> row * 9 + column } }
    private val gui = Gui.gui().title(texts.render("gui.title")).rows(6).create()
    /**
     * Raw file text from the last load; save refuses to write if the file no longer matches it.
     */
    private var snapshot = ""
    private var entries = emptyList<Any>()
    /**
     * Slot to (index in entries, separate copy of the decoded item) for each item shown.
     */
    private val originals = linkedMapOf<Int, Pair<Int, ItemStack>>()
    private var loaded = false

    init {
        gui.filler.fillBorder(ItemBuilder.from(ItemStack(Material.BLACK_STAINED_GLASS_PANE)).asGuiItem { it.isCancelled = true })
        gui.setDefaultClickAction { }
        gui.setOpenGuiAction { event ->
            try {
                load(event.inventory)
            } catch (ex: Exception) {
                loaded = false
                // Cancelling keeps the player out of an editor whose state did not load.
                event.isCancelled = true
                event.player.sendMessage(texts.render("gui.load-failed"))
                plugin.logger.warning("Cannot open rewards editor: ${ex.message}")
            }
        }
        // Closing saves automatically, but only after a successful load.
        gui.setCloseGuiAction { event -> if (loaded) save(event.inventory, event.player as Player) }
        gui.setItem(6, 5, ItemBuilder.from(button(Material.LIME_DYE, "gui.save")).asGuiItem { event ->
            event.isCancelled = true
            save(event.view.topInventory, event.whoClicked as Player)
        })
        gui.setItem(6, 1, ItemBuilder.from(button(Material.BARRIER, "gui.close")).asGuiItem { event ->
            event.isCancelled = true
            event.whoClicked.closeInventory()
        })
    }
    fun open(player: Player) = gui.open(player)

    private fun load(inventory: Inventory) {
        snapshot = file.readText()
        val yaml = YamlConfiguration().apply { loadFromString(snapshot) }
        if (yaml.contains("rewards") && !yaml.isList("rewards")) throw IllegalArgumentException("rewards must be a list")
        // A top-level items list is read only when rewards is absent, and each element is wrapped
        // as an item entry. Any change saved from it is written under rewards, and items is
        // removed.
        entries = if (yaml.contains("rewards")) yaml.getList("rewards")?.filterNotNull() ?: emptyList()
        else yaml.getList("items")?.filterNotNull()?.map { mapOf("type" to "item", "item" to it) } ?: emptyList()
        originals.clear(); slots.forEach { inventory.setItem(it, null) }
        entries.withIndex().forEach { (index, raw) ->
            if (originals.size == slots.size) return@forEach
            val entry = raw as? Map<String, Any?> ?: return@forEach
            if (entry["type"]?.toString()?.lowercase() == "item") {
                // Entries that fail to decode are skipped and kept as-is on save, since they are
                // not in originals.
                val item = runCatching { RewardCodec.decodeItem(entry) }.getOrNull() ?: return@forEach
                val slot = slots[originals.size]
                originals[slot] = index to item.clone()
                inventory.setItem(slot, item)
            }
        }
        loaded = true
    }

    private fun save(inventory: Inventory, player: Player) {
        if (!loaded) return
        try {
            if (file.readText() != snapshot) throw IllegalStateException("Rewards changed while this editor was open; reopen the editor")
            val usedOriginals = originals.values.toMutableList()
            val added = mutableListOf<Any>()
            // Every shown entry starts as null, meaning removed; only entries matched back to a
            // slot are restored.
            val replacements = originals.values.associate { it.first to null as Any? }.toMutableMap()
            for (slot in slots) {
                val item = inventory.getItem(slot) ?: continue
                if (item.type.isAir) continue
                // Matching is by item equality, not by slot, so moving an item keeps its entry.
                // Each original is removed once matched, so duplicate stacks pair one-to-one.
                val original = usedOriginals.firstOrNull { it.second == item }
                if (original != null) { replacements[original.first] = entries[original.first]; usedOriginals.remove(original) }
                else {
                    // A changed or new stack takes the weight of the entry originally in that
                    // slot, or 1 otherwise. For example, editing a slot whose entry had weight 5
                    // drops that entry and appends a new one with weight 5.
                    val oldWeight = originals[slot]?.let { entries[it.first] }?.let { it as? Map<String, Any?> }?.get("weight") ?: 1
                    added += RewardCodec.encodeItem(item, oldWeight)
                }
            }
            val merged = mergeEditorEntries(entries, replacements, added)
            // An unchanged list skips writing, but the saved message is still sent.
            if (merged != entries) {
                // Re-parsing the snapshot keeps every other key in the file as it was.
                val yaml = YamlConfiguration().apply { loadFromString(snapshot) }
                yaml.set("rewards", merged)
                yaml.set("items", null)
                val text = yaml.saveToString()
                val temp = Files.createTempFile(file.parentFile.toPath(), "rewards-", ".tmp")
                try {
                    Files.writeString(temp, text)
                    Files.copy(file.toPath(), File(file.parentFile, "rewards.yml.bak").toPath(), StandardCopyOption.REPLACE_EXISTING)
                    Files.move(temp, file.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE)
                } finally {
                    // After a successful move the temp path is gone, so this only cleans up after
                    // a failure.
                    Files.deleteIfExists(temp)
                }
                // Reloading syncs snapshot, entries and originals with the new file for later
                // saves from the same open GUI.
                load(inventory)
            }
            player.sendMessage(texts.render("gui.saved"))
        } catch (ex: Exception) {
            // Clearing loaded also stops the close-save until the GUI is reopened.
            loaded = false
            player.sendMessage(texts.render("gui.save-failed"))
            plugin.logger.warning("Rewards editor save failed: ${ex.message}")
        }
    }

    private fun button(material: Material, key: String) = ItemStack(material).apply {
        val meta = itemMeta ?: throw IllegalArgumentException("GUI button has no metadata: $material")
        meta.displayName(texts.render(key))
        itemMeta = meta
    }
}

/**
 * Rebuilds entries: null replacements drop, others substitute, then added entries append.
 */
fun <T> mergeEditorEntries(original: List<T>, replacements: Map<Int, T?>, added: List<T>): List<T> =
    original.mapIndexedNotNull { index, entry -> if (index in replacements) replacements[index] else entry } + added
