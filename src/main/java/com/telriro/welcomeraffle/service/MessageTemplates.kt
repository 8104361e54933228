/*
 * Turns a template with {name} tokens into an Adventure Component through MiniMessage. The
 * template is split at tags. Known tokens in the text between tags become placeholder tags. Tokens
 * in quoted tag arguments get the raw values spliced in.
 */
package com.telriro.welcomeraffle.service

import net.kyori.adventure.text.Component
import net.kyori.adventure.text.minimessage.MiniMessage
import net.kyori.adventure.text.minimessage.tag.resolver.Placeholder

object MessageTemplates {
    private val miniMessage = MiniMessage.miniMessage()
    private val token = Regex("\\{([a-z_]+)}")
    /**
     * Matches one whole tag, letting single- or double-quoted parts contain > and escaped
     * characters.
     */
    private val tag = Regex("<(?:[^'\">]|'(?:\\\\.|[^'\\\\])*'|\"(?:\\\\.|[^\"\\\\])*\")*>")
    private val quoted = Regex("(['\"])((?:\\\\.|(?!\\1).)*)\\1")

    fun render(template: String, values: Map<String, String> = emptyMap()): Component {
        val builder = StringBuilder()
        var offset = 0
        for (match in tag.findAll(template)) {
            builder.append(renderTextTokens(values, template.substring(offset, match.range.first)))
            // Tokens inside quoted tag arguments are substituted directly, escaping backslashes and the quote
            builder.append(quoted.replace(match.value) { argument ->
                val quote = argument.groupValues[1]
                // With winner = Bob, the argument '{winner}' becomes 'Bob'; a value containing the
                // quote character gets a backslash before it so it cannot end the argument early.
                quote + token.replace(argument.groupValues[2]) { placeholder ->
                    values[placeholder.groupValues[1]]?.replace("\\", "\\\\")?.replace(quote, "\\$quote") ?: placeholder.value
                } + quote
            })
            offset = match.range.last + 1
        }
        builder.append(renderTextTokens(values, template.substring(offset)))
        // Placeholder.unparsed inserts each value as literal text, so tags typed inside a value
        // are not interpreted.
        return miniMessage.deserialize(builder.toString(), *values.map { (key, value) -> Placeholder.unparsed(key, value) }.toTypedArray())
    }

    // Known {tokens} in plain text become MiniMessage placeholder tags; unknown ones are left as they are
    private fun renderTextTokens(values: Map<String, String>, text: String): String =
        token.replace(text) { match -> if (values.containsKey(match.groupValues[1])) "<${match.groupValues[1]}>" else match.value }
}
