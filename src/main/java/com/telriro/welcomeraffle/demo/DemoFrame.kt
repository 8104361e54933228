/*
 * One timed demo message: its firing tick, a Texts key and placeholder values.
 */
package com.telriro.welcomeraffle.demo

data class DemoFrame(val tick: Int, val message: String, val values: Map<String, String>)
