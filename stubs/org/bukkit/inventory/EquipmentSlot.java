// Stand-in for the Paper server API, just enough for DuneEss to run; not the real server.
package org.bukkit.inventory;

public enum EquipmentSlot { HAND, OFF_HAND, FEET, LEGS, CHEST, HEAD }
