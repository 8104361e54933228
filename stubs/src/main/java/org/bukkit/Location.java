/* Stand-in for the Paper API (not Paper): only what WelcomeRaffle and Triumph GUI call. */
package org.bukkit;

public record Location(World world, double x, double y, double z) {}
