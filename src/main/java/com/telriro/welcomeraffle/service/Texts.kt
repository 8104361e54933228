/*
 * Reads message strings from the plugin config's messages section and renders them with
 * placeholder values.
 */
package com.telriro.welcomeraffle.service

import net.kyori.adventure.text.Component
import org.bukkit.plugin.java.JavaPlugin

class Texts(private val plugin: JavaPlugin) {
    /**
     * A missing key yields an empty string.
     */
    fun raw(key: String): String = plugin.config.getString("messages.$key") ?: ""

    fun render(key: String, values: Map<String, String> = emptyMap()): Component =
        MessageTemplates.render(raw(key), values)
}
