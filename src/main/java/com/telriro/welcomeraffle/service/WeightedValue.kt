/*
 * Pairs a value with the relative weight that selectWeighted uses.
 */
package com.telriro.welcomeraffle.service

data class WeightedValue<out T>(val value: T, val weight: Double)
