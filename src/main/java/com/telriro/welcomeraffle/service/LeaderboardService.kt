/*
 * Passes leaderboard and history queries straight to DataRepository and returns its futures
 * unchanged; both default to ten rows.
 */
package com.telriro.welcomeraffle.service

import com.telriro.welcomeraffle.model.HistoryEntry
import com.telriro.welcomeraffle.model.LeaderboardEntry
import com.telriro.welcomeraffle.repository.DataRepository
import java.util.concurrent.CompletableFuture

/**
 * 排行榜与抽奖历史的仓库 facade。
 */
class LeaderboardService(private val repository: DataRepository) {

    /**
     * The limit is forwarded as given, with no clamping here.
     */
    fun getLeaderboard(limit: Int = 10): CompletableFuture<List<LeaderboardEntry>> =
        repository.getLeaderboard(limit)

    fun getRaffleHistory(limit: Int = 10): CompletableFuture<List<HistoryEntry>> =
        repository.getRaffleHistory(limit)
}
