/*
 * Keeps a per-player win count in memory and queues raffle history entries, then writes both to
 * YAML files in the plugin's data folder on a repeating async timer or on an explicit flush.
 * Writes only touch the in-memory state under persistenceLock and raise dataModified; flush
 * rewrites the whole leaderboard file and appends queued history entries to the history file.
 * Reads of history merge queued entries with those already on disk. Every public operation runs as
 * a Bukkit async task and reports through a CompletableFuture. close cancels the timer and blocks
 * until a final flush finishes.
 */
package com.telriro.welcomeraffle.repository

import com.telriro.welcomeraffle.model.HistoryEntry
import com.telriro.welcomeraffle.model.LeaderboardEntry
import com.telriro.welcomeraffle.model.RewardType
import org.bukkit.Bukkit
import org.bukkit.Material
import org.bukkit.configuration.file.YamlConfiguration
import org.bukkit.inventory.ItemStack
import org.bukkit.plugin.IllegalPluginAccessException
import org.bukkit.plugin.java.JavaPlugin
import org.bukkit.scheduler.BukkitTask
import java.io.File
import java.time.Instant
import java.util.UUID
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ConcurrentHashMap
import java.util.logging.Level

/**
 * YAML-based implementation of the DataRepository interface.
 * Stores leaderboard and raffle history data in YAML files.
 */
class YamlRepository(
    private val plugin: JavaPlugin,
    flushIntervalSeconds: Int = 60
) : DataRepository {
    /**
     * The whole leaderboard is rewritten to this file on each flush; it is read only once, at
     * construction.
     */
    private val leaderboardFile = File(plugin.dataFolder, "leaderboard.yml")
    /**
     * History accumulates here: each flush loads the file, adds new sections and saves it back.
     */
    private val historyFile = File(plugin.dataFolder, "raffle_history.yml")
    
    // Cache for leaderboard data
    private val leaderboardCache = ConcurrentHashMap<UUID, Pair<String, Int>>() // UUID -> (Name, WinCount)
    
    // Pending data to be saved on next flush
    private val pendingHistoryEntries = mutableListOf<HistoryEntry>()

    /**
     * Guards pendingHistoryEntries, which is a plain list, and keeps the cache update, the
     * dataModified flag and the file writes in step with each other.
     */
    private val persistenceLock = Any()
    /**
     * Volatile because the timer thread reads it outside the lock; it is cleared only after both
     * files are written.
     */
    @Volatile private var dataModified = false
    
    /**
     * Kept so rescheduleFlush and close can cancel the running timer.
     */
    private var flushTask: BukkitTask? = null
    
    /**
     * Only the leaderboard is loaded up front; history is read from disk each time it is
     * requested.
     */
    init {
        // Create data directory if it doesn't exist
        if (!plugin.dataFolder.exists()) {
            plugin.dataFolder.mkdirs()
        }
        
        // Load or create data files
        loadLeaderboardData()
        
        // Schedule regular data flushing (configurable)
        rescheduleFlush(flushIntervalSeconds)
    }

    /**
     * Cancels any earlier timer first, so only one flush timer runs at a time.
     */
    fun rescheduleFlush(seconds: Int) {
        flushTask?.cancel()
        // Bukkit runs 20 ticks per second, so 60 seconds gives 1200 ticks; 2 is raised to 5
        // seconds (100 ticks) and 7200 is lowered to 3600 (72000 ticks).
        val ticks = seconds.coerceIn(5, 3600) * 20L
        flushTask = Bukkit.getScheduler().runTaskTimerAsynchronously(
            plugin,
            Runnable { flushIfNeeded() },
            ticks,
            ticks
        )
    }
    
    /**
     * With no file yet, the cache stays empty and the first flush creates the file.
     */
    private fun loadLeaderboardData() {
        if (!leaderboardFile.exists()) {
            return
        }
        
        val config = YamlConfiguration.loadConfiguration(leaderboardFile)
        
        // Top-level keys are player UUID strings, each mapping to a section with a name and a win
        // count.
        for (playerIdStr in config.getKeys(false)) {
            try {
                val section = config.getConfigurationSection(playerIdStr) ?: continue
                // A key that is not a valid UUID throws here and is logged and skipped, so one bad
                // entry does not stop the others from loading.
                val playerId = UUID.fromString(playerIdStr)
                val playerName = section.getString("name") ?: continue
                // A missing wins value counts as 0, while a missing name drops the entry.
                val wins = section.getInt("wins", 0)
                
                leaderboardCache[playerId] = Pair(playerName, wins)
            } catch (e: Exception) {
                plugin.logger.log(Level.WARNING, "Error loading leaderboard entry: $playerIdStr", e)
            }
        }
    }
    
    /**
     * The future completes once the cache is updated, not when the win reaches disk; that happens
     * on the next flush.
     */
    override fun saveRaffleWin(playerName: String, playerId: UUID): CompletableFuture<Void> {
        val future = CompletableFuture<Void>()
        
        val saveTask = Runnable {
            try {
                synchronized(persistenceLock) {
                    // Update leaderboard cache
                    leaderboardCache.compute(playerId) { _, currentData ->
                        val currentWins = currentData?.second ?: 0
                        // The stored name is replaced by the latest one passed in, so a renamed
                        // player keeps their count under their UUID; for example, (Old, 3) becomes
                        // (New, 4).
                        Pair(playerName, currentWins + 1)
                    }
                    
                    // Without this flag, flushIfNeeded would skip writing the new count.
                    dataModified = true
                }
                future.complete(null)
            } catch (e: Exception) {
                plugin.logger.log(Level.SEVERE, "Failed to save raffle win for player: $playerName", e)
                future.completeExceptionally(e)
            }
        }
        
        Bukkit.getScheduler().runTaskAsynchronously(plugin, saveTask)
        return future
    }
    
    override fun saveRaffleHistoryEntry(entry: HistoryEntry): CompletableFuture<Void> {
        val future = CompletableFuture<Void>()
        
        val saveTask = Runnable {
            try {
                synchronized(persistenceLock) {
                    // The entry stays only in memory until a flush moves it to the file.
                    pendingHistoryEntries.add(entry)
                    dataModified = true
                }
                future.complete(null)
            } catch (e: Exception) {
                plugin.logger.log(Level.SEVERE, "Failed to save raffle history entry", e)
                future.completeExceptionally(e)
            }
        }
        
        Bukkit.getScheduler().runTaskAsynchronously(plugin, saveTask)
        return future
    }
    
    /**
     * Reads the concurrent cache without taking the lock, so the result reflects the counts at the
     * moment of the read.
     */
    override fun getLeaderboard(limit: Int): CompletableFuture<List<LeaderboardEntry>> {
        val future = CompletableFuture<List<LeaderboardEntry>>()
        
        val getTask = Runnable {
            try {
                // For example, with counts A=5, B=9 and C=2 and a limit of 2, the result is B then
                // A.
                val entries = leaderboardCache.entries
                    .map { (playerId, data) -> 
                        LeaderboardEntry(playerId, data.first, data.second) 
                    }
                    .sortedByDescending { it.winCount }
                    .take(limit)
                    
                future.complete(entries)
            } catch (e: Exception) {
                plugin.logger.log(Level.SEVERE, "Failed to get leaderboard", e)
                future.completeExceptionally(e)
            }
        }
        
        Bukkit.getScheduler().runTaskAsynchronously(plugin, getTask)
        return future
    }
    
    override fun getRaffleHistory(limit: Int): CompletableFuture<List<HistoryEntry>> {
        val future = CompletableFuture<List<HistoryEntry>>()
        
        val getTask = Runnable {
            try {
                // Holding the lock keeps a flush from moving queued entries to the file partway
                // through, so each entry appears exactly once; the merged list is sorted newest
                // first and cut to the limit.
                val result = synchronized(persistenceLock) {
                    val entries = mutableListOf<HistoryEntry>()
                    // Add pending entries
                    entries.addAll(pendingHistoryEntries)
                    // Read from file if exists
                    if (historyFile.exists()) {
                        // The file is parsed anew on every call.
                        val config = YamlConfiguration.loadConfiguration(historyFile)
                        val history = config.getConfigurationSection("history")
                        if (history != null) {
                            for (key in history.getKeys(false)) {
                                try {
                                    val section = history.getConfigurationSection(key) ?: continue
                                    // Keys are written as millis-uuid, so toLongOrNull on the key
                                    // returns null and a missing timestamp field falls back to 0;
                                    // only a purely numeric key would be used as the time.
                                    val timestampMillis = section.getLong("timestamp", key.toLongOrNull() ?: 0L)
                                    val timestamp = Instant.ofEpochMilli(timestampMillis)
                                    val winnerName = section.getString("winner") ?: continue
                                    val rewardTypeStr = section.getString("reward") ?: continue
                                    // Turns the stored reward tag back into a RewardType; bundle
                                    // contents and custom item stacks are not written to disk, so
                                    // they come back as an empty bundle and a paper item.
                                    val rewardType = when {
                                        // Matched exactly, while the custom tags below ignore
                                        // case; an item reward of bundles is stored with an
                                        // amount and is read as an item below.
                                        rewardTypeStr == "BUNDLE" && !section.contains("amount") -> {
                                            RewardType.BundleReward(emptyList())
                                        }
                                        rewardTypeStr.equals("CUSTOM_ITEM", ignoreCase = true) -> {
                                            RewardType.CustomItemReward(ItemStack(Material.PAPER)) // Placeholder
                                        }
                                        // A missing command field gives an empty command string.
                                        rewardTypeStr.startsWith("CUSTOM_COMMAND", true) -> {
                                            val command = section.getString("command") ?: ""
                                            RewardType.CommandReward(command)
                                        }
                                        else -> {
                                            try {
                                                // Any other tag is read as a material name; for
                                                // example, "diamond" becomes DIAMOND with amount
                                                // defaulting to 1.
                                                val material = Material.valueOf(rewardTypeStr.uppercase())
                                                val amount = section.getInt("amount", 1)
                                                RewardType.ItemReward(material, amount)
                                            } catch (e: IllegalArgumentException) {
                                                // An unknown material drops that entry without
                                                // logging it.
                                                continue
                                            }
                                        }
                                    }
                                    entries.add(HistoryEntry(timestamp, winnerName, rewardType))
                                } catch (e: Exception) {
                                    plugin.logger.log(Level.WARNING, "Error parsing history entry: $key", e)
                                }
                            }
                        }
                    }
                    // Sort by timestamp descending and limit results
                    entries.sortedByDescending { it.timestamp }.take(limit)
                }
                future.complete(result)
            } catch (e: Exception) {
                plugin.logger.log(Level.SEVERE, "Failed to get raffle history", e)
                future.completeExceptionally(e)
            }
        }
        
        Bukkit.getScheduler().runTaskAsynchronously(plugin, getTask)
        return future
    }
    
    /**
     * Runs on the timer thread; when nothing changed since the last flush, no task is scheduled
     * and no file is touched.
     */
    private fun flushIfNeeded() {
        if (dataModified) {
            flush().exceptionally { e ->
                plugin.logger.log(Level.SEVERE, "Failed to flush data to disk", e)
                null
            }
        }
    }
    
    /**
     * When the plugin is disabled, the Bukkit scheduler refuses new tasks, so the flush runs on
     * the calling thread and the future is already complete when it is returned.
     */
    override fun flush(): CompletableFuture<Void> {
        val future = CompletableFuture<Void>()
        
        val flushTask = Runnable {
            try {
                synchronized(persistenceLock) {
                    saveLeaderboardData()
                    saveRaffleHistoryData()
                    // Reached only if both saves succeed; after a failure the flag stays set and
                    // the next timer tick tries again.
                    dataModified = false
                }
                future.complete(null)
            } catch (e: Exception) {
                plugin.logger.log(Level.SEVERE, "Failed to flush data to disk", e)
                future.completeExceptionally(e)
            }
        }
        
        try {
            if (plugin.isEnabled) {
                Bukkit.getScheduler().runTaskAsynchronously(plugin, flushTask)
            } else {
                flushTask.run()
            }
        } catch (e: IllegalPluginAccessException) {
            // Covers the plugin being disabled between the isEnabled check and the scheduling
            // call.
            flushTask.run()
        }
        
        return future
    }
    
    /**
     * Called only from flush while persistenceLock is held.
     */
    private fun saveLeaderboardData() {
        // A new configuration is built each time, so the file holds exactly what the cache holds.
        val config = YamlConfiguration()
        
        // Save leaderboard data
        for ((playerId, data) in leaderboardCache) {
            val (playerName, wins) = data
            val section = config.createSection(playerId.toString())
            section.set("name", playerName)
            section.set("wins", wins)
        }
        
        try {
            config.save(leaderboardFile)
        } catch (e: Exception) {
            plugin.logger.log(Level.SEVERE, "Failed to save leaderboard data", e)
            // Rethrown so flush completes its future exceptionally and leaves dataModified set.
            throw e
        }
    }
    
    /**
     * When nothing is queued it returns early, so the history file is not loaded or rewritten.
     */
    private fun saveRaffleHistoryData() {
        if (pendingHistoryEntries.isEmpty()) {
            return
        }
        
        val config = if (historyFile.exists()) {
            YamlConfiguration.loadConfiguration(historyFile)
        } else {
            YamlConfiguration()
        }
        
        val history = config.getConfigurationSection("history") 
            ?: config.createSection("history")
        
        // Get pending entries and clear the list while holding the lock
        val entriesToSave: List<HistoryEntry> = synchronized(persistenceLock) {
            // The lock is already held by flush, and since Java monitors are reentrant this nested
            // block does not block.
            val copy = pendingHistoryEntries.toList()
            pendingHistoryEntries.clear()
            copy
        }
        
        try {
            for (entry in entriesToSave) {
                val timestamp = entry.timestamp.toEpochMilli()
                // The random UUID suffix keeps two wins in the same millisecond from overwriting
                // each other's section.
                val section = history.createSection("$timestamp-${UUID.randomUUID()}")
                
                section.set("timestamp", timestamp)
                section.set("winner", entry.winnerName)
                
                when (val rewardType = entry.rewardType) {
                    is RewardType.BundleReward -> {
                        section.set("reward", "BUNDLE")
                    }
                    is RewardType.ItemReward -> {
                        section.set("reward", rewardType.material.name)
                        section.set("amount", rewardType.amount)
                    }
                    is RewardType.CustomItemReward -> {
                        section.set("reward", "CUSTOM_ITEM")
                    }
                    is RewardType.CommandReward -> {
                        section.set("reward", "CUSTOM_COMMAND")
                        section.set("command", rewardType.command)
                    }
                }
            }
            
            // Saves the existing entries together with the new ones, since the configuration was
            // loaded from the file.
            config.save(historyFile)
        } catch (e: Exception) {
            // Re-add entries on failure to prevent data loss
            pendingHistoryEntries.addAll(0, entriesToSave)
            // Queued entries go back at the front in their original order, so the next flush
            // writes them again.
            plugin.logger.log(Level.SEVERE, "Failed to save raffle history data", e)
            throw e
        }
    }
    
    /**
     * join blocks the caller until the final write is done, whether it ran as an async task or
     * inline.
     */
    override fun close() {
        // Cancel the flush task
        flushTask?.cancel()
        
        // Flush any remaining data and wait for completion
        flush().join()
    }
}
