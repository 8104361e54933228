/*
 * Boots the plugin. On enable it makes sure config.yml and rewards.yml exist and builds the
 * services around one YamlRepository. It wraps them in a RaffleController and exposes that through
 * the services manager, the event listener and the command registrar. Order matters: the
 * repository must exist before the services, and the controller must exist before anything is
 * registered against it. On disable it closes the repository if one was created.
 */
package com.telriro.welcomeraffle

import com.telriro.welcomeraffle.api.RaffleAPI
import com.telriro.welcomeraffle.api.RaffleController
import com.telriro.welcomeraffle.commands.CommandRegistrar
import com.telriro.welcomeraffle.events.RaffleListener
import com.telriro.welcomeraffle.repository.YamlRepository
import com.telriro.welcomeraffle.service.ConfigService
import com.telriro.welcomeraffle.service.LeaderboardService
import com.telriro.welcomeraffle.service.MessageService
import com.telriro.welcomeraffle.service.RaffleService
import com.telriro.welcomeraffle.service.RewardService

import java.io.File

import org.bukkit.plugin.ServicePriority
import org.bukkit.plugin.java.JavaPlugin

class WelcomeRaffle : JavaPlugin() {

    /**
     * Kept as a field rather than a local so onDisable can close it and the reload callback can
     * reschedule its flush.
     */
    private lateinit var repository: YamlRepository

    private lateinit var raffleAPI: RaffleAPI

    override fun onEnable() {
        logger.info("Welcome Raffle version ${description.version} has been enabled.")

        if (!dataFolder.exists()) dataFolder.mkdirs()

        saveDefaultConfig()
        val rewardsFile = File(dataFolder, "rewards.yml")
        // The exists check plus the false flag mean an edited rewards.yml is never overwritten by
        // the bundled copy.
        if (!rewardsFile.exists()) saveResource("rewards.yml", false)

        initializeComponents()

        server.servicesManager.register(
            RaffleAPI::class.java,
            raffleAPI,
            this,
            ServicePriority.Normal
        )

        server.pluginManager.registerEvents(RaffleListener(this, raffleAPI), this)

        CommandRegistrar.register(this, raffleAPI)
    }

    private fun initializeComponents() {
        val configService = ConfigService(this)
        // Built first, with the configured flush interval, because the leaderboard and reward
        // services take it.
        repository = YamlRepository(this, configService.flushIntervalSeconds)

        val messageService = MessageService(configService)
        val leaderboardService = LeaderboardService(repository)
        val rewardService = RewardService(this, configService, repository, messageService)
        val raffleService = RaffleService(this, configService, messageService, rewardService)

        raffleAPI = RaffleController(
            plugin = this,
            raffleService = raffleService,
            messageService = messageService,
            configService = configService,
            rewardService = rewardService,
            leaderboardService = leaderboardService,
            onReload = {
                repository.rescheduleFlush(configService.flushIntervalSeconds)
            }
        )
    }

    override fun onDisable() {
        // Guarded because onEnable may fail before initializeComponents assigns the repository,
        // and reading an unassigned lateinit throws.
        if (::repository.isInitialized) repository.close()
        logger.info("Welcome Raffle version ${description.version} has been disabled.")
    }
}
