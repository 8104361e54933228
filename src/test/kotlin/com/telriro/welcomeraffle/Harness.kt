/*
 * Runs the stand-in server in a temporary folder with the plug-in from target/classes, loaded as the
 * server loads a jar, and keeps every line the server prints.
 */
package com.telriro.welcomeraffle

import com.telriro.welcomeraffle.api.RaffleAPI
import java.io.File
import java.nio.file.Files
import java.util.Collections
import org.bukkit.configuration.file.YamlConfiguration
import standin.StandinServer

class Harness(
    val root: File = Files.createTempDirectory("raffle").toFile(),
    settings: Map<String, Any> = emptyMap(),
    rewards: String? = null,
) {
    val lines: MutableList<String> = Collections.synchronizedList(mutableListOf())
    val dataFolder = File(root, "plugins/WelcomeRaffle")
    val server = StandinServer(root, lines::add)

    init {
        dataFolder.mkdirs()
        if (settings.isNotEmpty()) {
            val config = YamlConfiguration().apply { load(File("target/classes/config.yml")) }
            settings.forEach(config::set)
            config.save(File(dataFolder, "config.yml"))
        }
        rewards?.let { File(dataFolder, "rewards.yml").writeText(it) }
        requireNotNull(server.load(File("target/classes")))
    }

    val api: RaffleAPI get() = server.servicesManager.load(RaffleAPI::class.java)

    /** What the block and the given ticks after it print. */
    fun run(ticks: Int = 2, block: StandinServer.() -> Unit = {}): List<String> {
        val from = lines.size
        server.block()
        server.tick(ticks)
        return lines.subList(from, lines.size).toList()
    }
}
