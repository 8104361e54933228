/* Stand-in for the Paper API (not Paper): only what WelcomeRaffle and Triumph GUI call. */
package org.bukkit.plugin;

public enum ServicePriority { Lowest, Low, Normal, High, Highest }
