/*
 * Rebuilds entries: null replacements drop, others substitute, then added entries append.
 */
package com.telriro.welcomeraffle.gui

fun <T> mergeEditorEntries(original: List<T>, replacements: Map<Int, T?>, added: List<T>): List<T> =
    original.mapIndexedNotNull { index, entry -> if (index in replacements) replacements[index] else entry } + added
