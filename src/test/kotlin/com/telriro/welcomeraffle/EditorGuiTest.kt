/*
 * Opens the rewards editor for one op and checks its 54-slot view and what saving writes to
 * rewards.yml. A save backs up the old file and keeps the remaining entries. A new stack is
 * appended with weight 1, and a stack laid in another's slot takes that entry's weight. Saving is
 * refused when the file changed on disk, and the editor does not open when the rewards key is not
 * a list.
 */
package com.telriro.welcomeraffle

import com.telriro.welcomeraffle.model.RewardType
import com.telriro.welcomeraffle.service.RewardCodec
import java.io.File
import org.bukkit.Material
import org.bukkit.configuration.file.YamlConfiguration
import org.bukkit.inventory.ItemStack
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.TestInstance

/** Triumph GUI binds its listeners to the first server of a JVM, so these tests share one. */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class EditorGuiTest {
    private val h = Harness()
    private val rewards = File(h.dataFolder, "rewards.yml")
    private val backup = File(h.dataFolder, "rewards.yml.bak")
    private val bundled = File("target/classes/rewards.yml").readText()
    private val admin = h.server.run { op("Admin"); join("Admin") }

    @BeforeEach
    fun reset() {
        // An editor left open by an earlier test is closed before the file, backup, inventory and
        // captured lines are reset.
        h.server.close("Admin")
        rewards.writeText(bundled)
        backup.delete()
        admin.inventory.clear()
        h.lines.clear()
    }

    /**
     * Only slots that hold an item are kept, keyed by index in the 54-slot top inventory.
     */
    private fun slots() = (0 until 54).associateWith { admin.openView?.topInventory?.getItem(it) }.filterValues { it != null }

    @Test
    fun `the editor shows item rewards and writes a changed set back with a backup`() {
        assertTrue("[console] Only players can use this command." in h.run { console("raffle rewards") })
        h.run { console("give Admin EMERALD 7"); command("Admin", "raffle editor") }
        val shown = slots()
        // Rewards fill slots 10 and 11, slots 45 and 49 hold controls, and 24 black panes fill
        // other slots.
        assertEquals(listOf(10, 11, 45, 49), shown.keys.filter { shown[it]!!.type != Material.BLACK_STAINED_GLASS_PANE })
        assertEquals(ItemStack(Material.DIAMOND, 3), shown[10])
        assertEquals(24, shown.values.count { it!!.type == Material.BLACK_STAINED_GLASS_PANE })

        // 54, the player's first slot in the view, picks up the emerald; 12 lays it in the editor;
        // 10 takes the diamond; 55 puts it in the player's second slot; 49 saves.
        val lines = h.run { listOf(54, 12, 10, 55, 49).forEach { click("Admin", it) } }
        assertTrue("[to Admin] Rewards saved." in lines)
        assertEquals(bundled, backup.readText())
        val saved = YamlConfiguration.loadConfiguration(rewards).getMapList("rewards")
        // The diamond entry is gone, the rest keep their order, and the emerald is appended.
        assertEquals(listOf("item", "command", "bundle", "item"), saved.map { it["type"] })
        assertEquals(ItemStack(Material.EMERALD, 7), RewardCodec.decodeItem(saved.last()))
        assertEquals(1, saved.last()["weight"])
        assertTrue(RewardType.CustomItemReward(ItemStack(Material.EMERALD, 7)) in h.api.getAvailableRewardTypes())
        assertEquals(ItemStack(Material.DIAMOND, 3), admin.inventory.getItem(1))
    }

    @Test
    fun `a moved stack keeps its entry, and a stack put in another's slot takes that entry's weight`() {
        h.run { command("Admin", "raffle rewards"); click("Admin", 10); click("Admin", 20); close("Admin") }
        // A move with no other change writes nothing, not even a backup.
        assertEquals(bundled, rewards.readText())
        assertFalse(backup.exists())

        // The diamond goes out to the player and the emerald is laid in slot 10; closing saves.
        h.run { console("give Admin EMERALD 2"); command("Admin", "raffle rewards"); listOf(10, 55, 54, 10).forEach { click("Admin", it) }; close("Admin") }
        val saved = YamlConfiguration.loadConfiguration(rewards).getMapList("rewards")
        assertEquals(listOf("DIAMOND_SWORD", null, null, null), saved.map { it["material"] })
        // The emerald, saved at the end, carries the weight 5 of the diamond whose slot it took.
        assertEquals(5, saved.last()["weight"])
    }

    @Test
    fun `a rewards file changed on disk meanwhile is not overwritten`() {
        h.run { command("Admin", "raffle rewards"); click("Admin", 10); click("Admin", 55) }
        rewards.writeText("$bundled# edited\n")
        // Neither the save click nor the close touches the edited file.
        val lines = h.run { click("Admin", 49); close("Admin") }
        assertEquals(listOf("[to Admin] Not saved: rewards.yml changed while the editor was open. Reopen the editor."), lines.filter { it.startsWith("[to") })
        assertEquals("$bundled# edited\n", rewards.readText())
    }

    @Test
    fun `a rewards key that is no list keeps the editor closed`() {
        rewards.writeText("rewards: {type: item, material: DIAMOND}\n")
        assertTrue("[to Admin] The editor cannot open: rewards.yml could not be read." in h.run { command("Admin", "raffle rewards") })
        assertNull(admin.openView)
    }
}
