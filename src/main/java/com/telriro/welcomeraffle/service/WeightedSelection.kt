/*
 * Picks one entry at random with odds proportional to its weight, skipping weights that are
 * non-finite or not positive.
 */
package com.telriro.welcomeraffle.service

import kotlin.random.Random

fun <T> selectWeighted(
    entries: List<WeightedValue<T>>,
    random: Random = Random.Default
): T? {
    val eligible = entries.filter { it.weight.isFinite() && it.weight > 0.0 }
    // With no usable weight there is nothing to pick, so the result is null.
    val relativeMax = eligible.maxOfOrNull { it.weight } ?: return null
    // Weights are scaled by the largest one so the total stays within a safe range
    val total = eligible.sumOf { it.weight / relativeMax }
    // For example, scaled weights 1 and 0.5 give a total of 1.5; a draw of 1.2 leaves 0.2 after
    // the first, then -0.3, so the second is picked.
    var value = random.nextDouble(total)
    eligible.forEach { entry ->
        value -= entry.weight / relativeMax
        if (value < 0.0) return entry.value
    }
    // Fallback if rounding leaves the draw non-negative after every subtraction.
    return eligible.last().value
}
