// Stand-in for the Paper server API, just enough for DuneEss to run; not the real server.
package org.bukkit;

import java.util.Locale;

// Flags: b solid block, p passable block, e edible, n not an item; 1 or 6: stacks of 1 or 16 (else 64).
public enum Material {
    AIR("pn"), ARROW, BARRIER("b"), BLACK_STAINED_GLASS_PANE("b"), BOOK, BREAD("e"), BRICKS("b"), BUCKET("6"), CHEST("b"), COBBLESTONE("b"), COMMAND_BLOCK("b"), COMPARATOR("b"), COMPASS,
    CYAN_STAINED_GLASS_PANE("b"), DIAMOND, DIAMOND_SWORD("1"), DIRT("b"), ELYTRA("1"), EMERALD, ENDER_PEARL("6"), GLOWSTONE("b"), GOLD_INGOT, GRAY_STAINED_GLASS_PANE("b"),
    GREEN_STAINED_GLASS_PANE("b"), HUSK_SPAWN_EGG, IRON_INGOT, IRON_PICKAXE("1"), IRON_SWORD("1"), LIME_CONCRETE("b"), MAGMA_BLOCK("b"), MAP, NETHERITE_SHOVEL("1"), NETHER_STAR,
    OAK_LOG("b"), ORANGE_DYE, ORANGE_STAINED_GLASS_PANE("b"), PAPER, PURPLE_STAINED_GLASS_PANE("b"), REDSTONE, RED_CONCRETE("b"), RED_SAND("b"), RED_STAINED_GLASS_PANE("b"), SAND("b"),
    STONE("b"), WATER_BUCKET("1"), WHEAT("p"), WHEAT_SEEDS, WHITE_BANNER("p6"), WRITABLE_BOOK("1"), YELLOW_STAINED_GLASS_PANE("b");
    private final String f;
    Material() { this(""); }
    Material(String flags) { f = flags; }
    public boolean isAir() { return this == AIR; }
    public boolean isItem() { return !f.contains("n"); }
    public boolean isBlock() { return f.contains("b") || f.contains("p"); }
    public boolean isSolid() { return f.contains("b"); }
    public boolean isEdible() { return f.contains("e"); }
    public int getMaxStackSize() { return f.contains("1") ? 1 : f.contains("6") ? 16 : 64; }
    /**
     * Only the constants listed here exist, so a real item name missing from the list, such as
     * IRON_ORE, gives null here, where Bukkit would return its Material.
     */
    public static Material matchMaterial(String name) {
        String n = name.trim().toUpperCase(Locale.ROOT).replaceAll("\\s+", "_").replaceFirst("^MINECRAFT:", "");
        try { return valueOf(n); } catch (IllegalArgumentException e) { return null; }
    }
}
