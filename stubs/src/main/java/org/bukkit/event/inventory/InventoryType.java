/* Stand-in for the Paper API (not Paper): only what WelcomeRaffle and Triumph GUI call. */
package org.bukkit.event.inventory;

public enum InventoryType { CHEST, DISPENSER, WORKBENCH, HOPPER, BREWING, PLAYER }
