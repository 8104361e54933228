/*
 * Whole-word, case-insensitive keyword detection: matches must not touch letters, digits or
 * underscores on either side.
 */
@file:JvmName("MessageServiceKt")

package com.telriro.welcomeraffle.service

fun containsKeyword(message: String, keyword: String): Boolean {
    if (keyword.isBlank()) return false

    val pattern = Regex("(?<![\\p{L}\\p{N}_])${Regex.escape(keyword)}(?![\\p{L}\\p{N}_])", RegexOption.IGNORE_CASE)
    return pattern.containsMatchIn(message)
}
