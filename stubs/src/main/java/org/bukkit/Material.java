/* Stand-in for the Paper API (not Paper): only what WelcomeRaffle and Triumph GUI call. */
package org.bukkit;

import java.util.Locale;

/** Each value holds its max stack size; 0 marks what is no item. */
public enum Material {
    AIR(0), WATER(0), DIAMOND(64), EMERALD(64), GOLD_INGOT(64), IRON_INGOT(64), PAPER(64), BREAD(64), COOKED_BEEF(64),
    EXPERIENCE_BOTTLE(64), NAME_TAG(64), ENDER_PEARL(16), DIAMOND_SWORD(1), BLACK_STAINED_GLASS_PANE(64), LIME_DYE(64),
    BARRIER(64), LEATHER_HELMET(1), LEATHER_CHESTPLATE(1), LEATHER_LEGGINGS(1), LEATHER_BOOTS(1), FIREWORK_ROCKET(64),
    FIREWORK_STAR(64), PLAYER_HEAD(64), BUNDLE(1);

    private final int maxStackSize;

    Material(int maxStackSize) { this.maxStackSize = maxStackSize; }

    public int getMaxStackSize() { return maxStackSize; }
    public boolean isItem() { return maxStackSize > 0; }
    public boolean isAir() { return this == AIR; }

    public static Material matchMaterial(String name) {
        try {
            return valueOf(name.toUpperCase(Locale.ROOT).replaceFirst("^MINECRAFT:", "").replaceAll("[ -]", "_"));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
