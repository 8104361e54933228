/*
 * Lists the raffle subcommands with the permission, aliases and default row limit of each. find
 * matches a typed word against a command's label and aliases, ignoring case.
 */
package com.telriro.welcomeraffle.commands

enum class RaffleSubcommand(
    val permission: String,
    val aliases: List<String> = emptyList(),
    val defaultLimit: Int? = null
) {
    START("welcomeraffle.admin.start"),
    STOP("welcomeraffle.admin.stop"),
    STATUS("welcomeraffle.admin.status"),
    LEADERBOARD("welcomeraffle.leaderboard", listOf("top"), 10),
    HISTORY("welcomeraffle.history", defaultLimit = 5),
    RELOAD("welcomeraffle.admin.reload"),
    REWARDS("welcomeraffle.admin.rewards", listOf("editor")),
    DEV("welcomeraffle.admin.dev");

    val label: String
        get() = name.lowercase()

    val names: List<String>
        get() = listOf(label) + aliases

    /**
     * Leaderboard has two help lines, one of them for its top alias.
     */
    val helpKeys: List<String>
        get() = if (this == LEADERBOARD) listOf("help-leaderboard", "help-top") else listOf("help-$label")

    /** 读取指令上限。 */
    fun limit(args: Array<String>): Int {
        // For example, "top 500" gives 100, "history x" falls back to 5, and "start" falls back to
        // 10. Every result is clamped to 1..100.
        val limit = args.getOrNull(1)?.toIntOrNull() ?: defaultLimit ?: 10
        return limit.coerceIn(1, 100)
    }

    companion object {
        /** 找子指令。 */
        fun find(name: String?): RaffleSubcommand? = entries.find { cmd -> cmd.names.any { it.equals(name, ignoreCase = true) } }
    }
}
