/*
 * States a raffle can be in; no transitions between them are defined here.
 */
package com.telriro.welcomeraffle.model

enum class RaffleStatus {
    INACTIVE,
    ACTIVE,
    DRAWING
}
