package com.telriro.welcomeraffle.repository

import com.telriro.welcomeraffle.model.HistoryEntry
import com.telriro.welcomeraffle.model.LeaderboardEntry
import java.util.UUID
import java.util.concurrent.CompletableFuture

/**
 * Interface for data persistence operations in the WelcomeRaffle plugin.
 */
interface DataRepository {
    
    /**
     * Saves a raffle win to the leaderboard.
     * @param playerName The name of the winner
     * @param playerId The UUID of the winning player
     * @return CompletableFuture that completes when the operation is done
     */
    fun saveRaffleWin(playerName: String, playerId: UUID): CompletableFuture<Void>
    
    /**
     * Saves a raffle history entry.
     * @param entry The history entry to save
     * @return CompletableFuture that completes when the operation is done
     */
    fun saveRaffleHistoryEntry(entry: HistoryEntry): CompletableFuture<Void>
    
    /**
     * Gets the leaderboard data.
     * @param limit Maximum number of entries to return
     * @return CompletableFuture with list of leaderboard entries
     */
    fun getLeaderboard(limit: Int): CompletableFuture<List<LeaderboardEntry>>
    
    /**
     * Gets the raffle history.
     * @param limit Maximum number of entries to return
     * @return CompletableFuture with list of history entries
     */
    fun getRaffleHistory(limit: Int): CompletableFuture<List<HistoryEntry>>
    
    /**
     * Flushes any pending data to disk.
     * @return CompletableFuture that completes when the operation is done
     */
    fun flush(): CompletableFuture<Void>
    
    /**
     * Closes the repository and releases any resources.
     */
    fun close()
}
