/*
 * Builds the fixed script for one demo run: a join sequence, then one chat line per participant
 * spread between tick 20 and the winner tick, then the winner, who is always the last participant.
 */
package com.telriro.welcomeraffle.demo

class RaffleDemoTimeline(
    seconds: Int,
    newcomer: String,
    players: List<String>,
    keyword: String,
) {
    val durationTicks = seconds * 20
    val frames: List<DemoFrame>

    init {
        require(seconds in 6..10) { "Demo duration must be 6–10 seconds" }
        require(players.isNotEmpty()) { "Demo needs at least one participant" }
        val winnerTick = (seconds - 2) * 20
        // At most 12 participants take part.
        val participants = players.take(12)
        val welcome = mapOf("player" to newcomer, "keyword" to keyword)
        frames = buildList {
            add(DemoFrame(0, "dev-join", welcome))
            add(DemoFrame(0, "new-join-broadcast", welcome))
            add(DemoFrame(10, "welcome-clickable", welcome))
            participants.forEachIndexed { index, name ->
                val tick = 20 + index * (winnerTick - 20) / participants.size
                add(DemoFrame(tick, "dev-chat", welcome + ("sender" to name)))
            }
            add(DemoFrame(winnerTick, "winner-announcement", mapOf("winner" to participants.last())))
        }
    }
}
