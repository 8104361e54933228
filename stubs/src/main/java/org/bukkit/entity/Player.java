/* Stand-in for the Paper API (not Paper): only what WelcomeRaffle and Triumph GUI call. */
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.Sound;

public interface Player extends HumanEntity {
    boolean isOnline();
    boolean hasPlayedBefore();
    void playSound(Location location, Sound sound, float volume, float pitch);
    void updateInventory();
}
