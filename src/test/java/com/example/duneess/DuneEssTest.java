/*
 * Drives the DuneEss plug-in through a Session that starts a server in a temporary folder and
 * replays lines such as a player running a command, clicking a slot or being made op, returning
 * the text that came out. The tests check the /duneess jobs, the local Solaris economy, the menus
 * and the spice seller against that text and against balances read back from the economy. Helpers
 * count repeated messages, build tagged spice, and recompute candidate points so a test can place
 * a sietch or spice blow where the command will look.
 */
package com.example.duneess;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.World;
import org.bukkit.block.Chest;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The jobs of /duneess, the Solaris economy and the spice seller, through the start, with no shared
 * database.
 */
class DuneEssTest {
    /**
     * Serves as the server folder, so balances.properties lands under plugins/DuneEss inside it.
     */
    @TempDir File dir;
    private Session s;

    /**
     * A core plug-in that refuses every Arrakis trip.
     */
    public static final class RefusingCore extends JavaPlugin { public Boolean authorizeArrakisTravel(Player player) { return false; } }

    /**
     * Keeps the session for stop; calling start after close builds a new session over the same
     * folder, which is how a restart is tested.
     */
    private Session start() { return s = new Session(dir); }
    @AfterEach void stop() { if (s != null) s.close(); }
    /**
     * Splitting with limit -1 keeps trailing empty pieces, so pieces minus one is the match count:
     * aXbX split on X gives a, b and an empty string, so 2. Pattern.quote makes part literal.
     */
    private static int count(String text, String part) { return text.split(java.util.regex.Pattern.quote(part), -1).length - 1; }
    private double balance(String name) { return s.economy().getBalance(s.player(name)); }
    /**
     * Tags the dye with the dunerealms:item key set to spice; plain ORANGE_DYE lacks it, which the
     * selling test relies on.
     */
    private static ItemStack spice(int amount) { ItemStack item = new ItemStack(Material.ORANGE_DYE, amount); var meta = item.getItemMeta(); meta.getPersistentDataContainer().set(new NamespacedKey("dunerealms", "item"), PersistentDataType.STRING, "spice"); item.setItemMeta(meta); return item; }
    private String balancesFile() throws Exception { return Files.readString(new File(dir, "plugins/DuneEss/balances.properties").toPath()); }

    @Test void enableWiresTheEconomyChannelCommandsAndOnlineAccountsAndDisableUnregisters() throws Exception {
        start(); assertInstanceOf(DuneEconomy.class, s.economy()); assertTrue(s.run("Paul /duneess help").contains("PAGE 1 OF 4")); assertTrue(s.run("Paul /exchange").contains("Paul menu: CHOAM"));
        // Enabling also registers the outgoing BungeeCord channel.
        var plugin = Bukkit.getPluginManager().getPlugin("DuneEss"); assertTrue(Bukkit.getServer().getMessenger().isOutgoingChannelRegistered(plugin, "BungeeCord"));
        Bukkit.getPluginManager().disablePlugin(plugin); assertNull(s.economy());
        Files.delete(new File(dir, "plugins/DuneEss/balances.properties").toPath()); Bukkit.getPluginManager().enablePlugin(plugin);
        // With the file deleted, re-enabling writes a zero account again for Paul, who is still
        // online.
        assertTrue(balancesFile().contains(s.player("Paul").getUniqueId() + "=0"));
    }
    @Test void theVaultEconomyKeepsLocalBalancesAcrossARestart() {
        start(); s.run("Paul /duneess balance"); Economy e = s.economy(); Player paul = s.player("Paul");
        // Paul joined when his first line ran, so creating the account again reports false.
        assertFalse(e.createPlayerAccount(paul)); assertTrue(e.depositPlayer(paul, 50).transactionSuccess());
        // A withdrawal of 80 from 50 and both negative amounts fail without touching the balance.
        assertFalse(e.withdrawPlayer(paul, 80).transactionSuccess()); assertFalse(e.withdrawPlayer(paul, -5).transactionSuccess()); assertFalse(e.depositPlayer(paul, -5).transactionSuccess()); assertEquals(50, e.getBalance(paul));
        assertTrue(e.withdrawPlayer(paul, 20).transactionSuccess()); assertTrue(e.has(paul, 30)); assertFalse(e.has(paul, 30.5)); assertEquals("12.5 Solaris", e.format(12.5));
        // The new session reads 50 minus 20 back from the file.
        s.close(); start(); s.run("Paul /duneess balance"); assertEquals(30, balance("Paul"));
    }
    @Test void joiningCreatesAnAccount() throws Exception { start(); s.run("Jess /duneess help"); assertTrue(balancesFile().contains(s.player("Jess").getUniqueId() + "=0")); }
    @Test void theBasicsMenuRunsEachButtonOnce() {
        start(); assertTrue(s.run("Paul /duneess").contains("Paul menu: Dune Basics"));
        // Slot 0 is the balance button; exactly one balance line and no new menu show the command
        // ran once.
        String out = s.run("Paul click 0"); assertEquals(1, count(out, "Paul: Paul has 0 Solaris.")); assertFalse(out.contains("menu:"));
        // Slot 4 runs the travel command, whose own menu then opens.
        s.run("Paul /duneess"); assertTrue(s.run("Paul click 4").contains("Paul menu: Spacing Guild Travel"));
    }
    @Test void helpPagesClampAndStepFromTheLastPageShown() {
        start(); String out = s.run("console /duneess help 2"); assertTrue(out.contains("PAGE 2 OF 4") && out.contains("/dune choose fremen") && out.contains("Page 2 of 4 - /duneess help previous or next"));
        assertTrue(s.run("console /duneess help 0").contains("PAGE 1 OF 4")); assertTrue(s.run("console /duneess help 99").contains("PAGE 4 OF 4")); assertTrue(s.run("console /duneess help next").contains("PAGE 2 OF 4"));
        // On page 1 the player gets a link to the next page but none to the previous one.
        out = s.run("Paul /duneess help"); assertTrue(out.contains("PAGE 1 OF 4") && out.contains("</duneess help next>") && !out.contains("</duneess help previous>"));
        assertTrue(s.run("Paul /duneess help previous").contains("PAGE 1 OF 4")); assertTrue(s.run("Paul /duneess help next").contains("PAGE 2 OF 4"));
        // Next from page 4 stays on page 4 and offers no further next link.
        out = s.run("Paul /duneess help 4", "Paul /duneess help next"); assertEquals(2, count(out, "PAGE 4 OF 4")); assertFalse(out.contains("</duneess help next>"));
        // prev is accepted too and steps back from the 4 last shown to 3.
        assertTrue(s.run("Paul /duneess help prev").contains("PAGE 3 OF 4"));
    }
    @Test void theFieldGuideMenuPagesClosesAndRunsEntries() {
        start(); assertTrue(s.run("Paul /duneess help menu").contains("Paul menu: Dune Field Guide  Page 1 of 4"));
        // Slot 45 steps back and cannot go below page 1; slot 53 steps forward.
        assertTrue(s.run("Paul click 45").contains("Page 1 of 4")); assertTrue(s.run("Paul click 53").contains("Page 2 of 4")); assertTrue(s.run("Paul click 45").contains("Page 1 of 4"));
        // Slot 10 on page 1 runs the balance entry once and closes the menu.
        String out = s.run("Paul click 10"); assertEquals(1, count(out, "Paul: Paul has 0 Solaris.")); assertFalse(out.contains("menu:"));
        // Three forward clicks from page 1 reach page 4.
        s.run("Paul /duneess help menu", "Paul click 53", "Paul click 53", "Paul click 53");
        out = s.run("Paul click 10"); assertTrue(out.contains("Page 4 of 4")); assertFalse(out.contains("Paul: "), "a placeholder entry runs nothing");
        // Slot 49 closes the guide without opening another menu.
        assertFalse(s.run("Paul click 49").contains("menu:"));
    }
    @Test void balanceOfAnotherPlayerNeedsAdmin() {
        start(); s.run("Paul /duneess balance", "console /duneess admin solari Paul 70");
        // Without admin rights the name is ignored and Jess sees Jess's own balance.
        assertTrue(s.run("Jess /duneess balance Paul").contains("Jess: Jess has 0 Solaris.")); s.run("op Jess");
        // The console has no balance of its own, so it must name a player.
        assertTrue(s.run("Jess /duneess balance Paul").contains("Jess: Paul has 70 Solaris.")); assertTrue(s.run("console /duneess balance").contains("Usage: /duneess balance [online player]"));
    }
    @Test void sellingTakesOnlyTaggedSpice() {
        start(); s.run("give Paul ORANGE_DYE 5"); s.player("Paul").getInventory().addItem(spice(10));
        // Only the ten tagged items sell: 150 for 10, that is 15 Solaris each.
        assertTrue(s.run("Paul /duneess sell").contains("Sold 10 spice for 150 Solaris.")); assertEquals(150, balance("Paul"));
        // The five untagged dyes stay in slot 0, and a second sale finds nothing.
        assertTrue(s.run("Paul /duneess sell").contains("You have no tagged spice to sell.")); assertEquals(150, balance("Paul")); assertEquals(5, s.player("Paul").getInventory().getItem(0).getAmount());
    }
    @Test void theTravelMenuChargesOneFareAndTravelsOnce() {
        start(); assertTrue(s.run("Paul /duneess travel").contains("3: caladan — 100 Solaris x1")); s.run("console /duneess admin solari Paul 500");
        // Menu slot 3 charges the 100 fare once, taking 500 to 400.
        assertEquals(1, count(s.run("Paul click 3"), "Spacing Guild arrival: caladan")); assertEquals(400, balance("Paul")); assertEquals("caladan", s.player("Paul").getWorld().getName());
    }
    @Test void travelChargesTheFareAndRefusesWhatItCannotDo() {
        start(); s.run("Paul /duneess balance", "console /duneess admin solari Paul 150");
        // 150 minus the 100 fare leaves 50, and the player lands at the world's spawn height.
        assertTrue(s.run("Paul /duneess travel Caladan").contains("Spacing Guild arrival: caladan")); assertEquals(50, balance("Paul")); assertEquals(Bukkit.getWorld("caladan").getSpawnLocation().getY(), s.player("Paul").getLocation().getY());
        // A fare above the 50 left is refused with no charge and no move.
        assertTrue(s.run("Paul /duneess travel kaitain").contains("Not enough Solaris for the Guild fare.")); assertEquals(50, balance("Paul")); assertEquals("caladan", s.player("Paul").getWorld().getName());
        assertTrue(s.run("Paul /duneess travel dune").contains("Unknown planet.")); Bukkit.unloadWorld("kaitain", false); s.run("console /duneess admin solari Paul 100");
        // An unloaded planet is refused before charging, so 50 plus the 100 granted stays 150.
        assertTrue(s.run("Paul /duneess travel kaitain").contains("That planet is not loaded on this server.")); assertEquals(150, balance("Paul"));
        assertTrue(s.run("console /duneess travel arrakis").contains("Run this command in-game."));
    }
    @Test void networkTravelSendsConnectOnceAndACoreThatRefusesArrakisStopsTheTripBeforeAnyCharge() throws Exception {
        // The core config maps caladan to a named server, so travel there sends a Connect message
        // instead of teleporting locally.
        Session.core(dir, "network:\n  enabled: true\n  servers:\n    caladan: caladan-1\n"); start(); s.run("Paul /duneess balance", "console /duneess admin solari Paul 500");
        String out = s.run("Paul /duneess travel caladan"); assertEquals(1, count(out, "Paul plugin message BungeeCord: Connect caladan-1")); assertTrue(out.contains("Spacing Guild transfer requested: caladan")); assertEquals(400, balance("Paul"));
        // kaitain has no mapping, so the trip is refused and nothing is charged.
        assertTrue(s.run("Paul /duneess travel kaitain").contains("The Guild server for kaitain is not configured.")); assertEquals(400, balance("Paul"));
        // Loads RefusingCore under the name DuneCore, so its refusal is in place for the Arrakis
        // trip below.
        var core = Bukkit.getPluginManager().loadPlugin(new PluginDescriptionFile(new ByteArrayInputStream(("name: DuneCore\nversion: 1\nmain: " + RefusingCore.class.getName() + "\n").getBytes())), new File(dir, "plugins/DuneCore")); Bukkit.getPluginManager().enablePlugin(core);
        assertTrue(s.run("Paul /duneess travel arrakis").contains("Arrakis travel was not authorized.")); assertEquals(400, balance("Paul"));
    }
    @Test void adminSolariGrantsOnlyPositiveAmountsFromAdmins() {
        start(); assertTrue(s.run("Paul /duneess admin solari Paul 5").contains("Paul: Admin only.")); s.run("op Paul");
        for (String amount : new String[] {"0", "-3", "NaN", "lots"}) assertTrue(s.run("Paul /duneess admin solari Paul " + amount).contains("Enter a positive Solaris amount."));
        assertEquals(0, balance("Paul")); assertTrue(s.run("Paul /duneess admin solari Ghost 5").contains("That player must be online."));
        String out = s.run("Paul /duneess admin solari Paul 500"); assertTrue(out.contains("Added 500 Solaris to Paul.") && out.contains("An admin added 500 Solaris to your balance.")); assertEquals(500, balance("Paul"));
    }
    /**
     * The nearest candidate point to the Arrakis spawn for a salt, as DuneEss.candidates places them.
     */
    private static long[] nearest(long salt) {
        long[] best = null;
        // Walks a 5 by 5 grid of 2000-block cells around the origin; each cell gets one point 8 to
        // 1991 blocks into it on each axis, from a mixed hash of the cell and salt, and the point
        // with the smallest x squared plus z squared wins.
        for (long gx = -2; gx <= 2; gx++) for (long gz = -2; gz <= 2; gz++) { long x = gx * 2000 + 8 + Math.floorMod(mix(gx * 0x9E3779B97F4A7C15L ^ gz * 0xC2B2AE3D27D4EB4FL ^ salt), 1984), z = gz * 2000 + 8 + Math.floorMod(mix(gz * 1609587929392839161L ^ gx * -8796714831421723037L ^ ~salt), 1984); if (best == null || x * x + z * z < best[0] * best[0] + best[1] * best[1]) best = new long[] {x, z}; }
        return best;
    }
    /**
     * Alternating xor-shifts and multiplications spread every input bit over the result, so
     * neighbouring cells get unrelated offsets.
     */
    private static long mix(long z) { z = (z ^ z >>> 30) * 0xBF58476D1CE4E5B9L; z = (z ^ z >>> 27) * 0x94D049BB133111EBL; return z ^ z >>> 31; }
    @Test void adminTeleportsToArrakisTheNearestSietchAndSpiceBlow() {
        // Paul first travels to caladan, paying the 100 fare, so the teleport has to change
        // worlds.
        start(); s.run("op Paul", "console /duneess admin solari Paul 100", "Paul /duneess travel caladan"); World arrakis = Bukkit.getWorld("arrakis");
        assertTrue(s.run("Paul /duneess admin teleport arrakis").contains("Teleported Paul to Arrakis spawn.")); assertEquals(arrakis, s.player("Paul").getWorld());
        // Until a cache is placed there is no sietch to find, and from the console a target player
        // is required.
        assertTrue(s.run("Paul /duneess admin teleport sietch").contains("No generated sietch was found nearby.")); assertTrue(s.run("console /duneess admin teleport sietch").contains("Specify an online player from console."));
        // A chest named Personal Sietch Cache at height 60, ten blocks toward negative z from the
        // nearest candidate, marks the sietch.
        long[] sietch = nearest(91574160868168L); var block = arrakis.getBlockAt((int) sietch[0], 60, (int) sietch[1] - 10); block.setType(Material.CHEST); Chest chest = (Chest) block.getState(); chest.setCustomName("Personal Sietch Cache"); chest.update();
        // The player lands centred on the candidate column at height 74, not on the chest.
        assertTrue(s.run("console /duneess admin teleport sietch Paul").contains("Teleported Paul to a sietch.")); Location at = s.player("Paul").getLocation(); assertEquals(sietch[0] + .5, at.getX()); assertEquals(74, at.getY()); assertEquals(sietch[1] + .5, at.getZ());
        assertTrue(s.run("Paul /duneess admin teleport arrakis", "Paul /duneess admin teleport spiceblow").contains("No spice blow was found nearby."));
        // A single magma block at height 64 on the nearest candidate is enough to be found.
        long[] blow = nearest(6003378856558480463L); arrakis.getBlockAt((int) blow[0], 64, (int) blow[1]).setType(Material.MAGMA_BLOCK);
        // The landing point is 4 blocks further on each axis and one block above the magma.
        assertTrue(s.run("Paul /duneess admin teleport spiceblow").contains("Teleported Paul to a spice blow.")); at = s.player("Paul").getLocation(); assertEquals(blow[0] + 4.5, at.getX()); assertEquals(65, at.getY()); assertEquals(blow[1] + 4.5, at.getZ());
    }
    @Test void aSpiceBloomLandsAboutFiftyBlocksAheadAndFallsBackToTheNearestClearDirection() {
        start(); s.run("op Paul"); World arrakis = Bukkit.getWorld("arrakis"); Player paul = s.player("Paul");
        // The first bloom lands at 0, 50, that is 50 blocks along positive z.
        assertTrue(s.run("Paul /duneess admin spicebloom").contains("Placed a spice bloom near 0, 50.")); assertEquals(Material.MAGMA_BLOCK, arrakis.getBlockAt(1, 64, 51).getType()); assertEquals(Material.MAGMA_BLOCK, arrakis.getBlockAt(0, 65, 50).getType());
        // Yaw 180 faces negative z, giving 0, -50.
        paul.teleport(new Location(arrakis, 0.5, 65, 0.5, 180, 0)); assertTrue(s.run("Paul /duneess admin spicebloom").contains("near 0, -50."));
        // Yaw -90 faces positive x, giving 50, 0.
        paul.teleport(new Location(arrakis, 0.5, 65, 0.5, -90, 0)); assertTrue(s.run("console /duneess admin spicebloom Paul").contains("near 50, 0."));
        // At -15 degrees the point 50 blocks ahead is x = 50 sin 15° ≈ 12.9 and z = 50 cos 15° ≈
        // 48.3, rounded to 13, 48.
        paul.teleport(new Location(arrakis, 0.5, 65, 0.5, 0, 0)); assertTrue(s.run("Paul /duneess admin spicebloom").contains("near 13, 48."), "the patch ahead is taken, so -15 degrees is tried next");
    }
    @Test void tabCompletionOffersWhatTheSenderMayRun() {
        // admin is offered at the root to everyone, but its subcommands and the exchange admin
        // entry appear only once Paul is op.
        start(); assertTrue(s.run("Paul tab /duneess ").contains("Paul tab: admin, balance, help, sell, travel")); assertTrue(s.run("Paul tab /duneess travel ca").contains("Paul tab: caladan"));
        assertTrue(s.run("Paul tab /duneess admin ").contains("Paul tab: \n")); assertTrue(s.run("Paul tab /exchange ").contains("Paul tab: help, sell, buy, cancel, mine\n"));
        s.run("op Paul"); assertTrue(s.run("Paul tab /duneess admin t").contains("Paul tab: teleport")); assertTrue(s.run("Paul tab /exchange a").contains("Paul tab: admin"));
    }
    @Test void theSpiceSellerSells16SpiceOnceAndRefusesAFullInventoryOrTooFewSolaris() {
        start(); s.run("Paul /duneess balance", "console /duneess admin solari Paul 400"); assertTrue(s.run("Paul seller").contains("4: Buy 16 spice · 324 Solaris x16"));
        // 400 minus 324 leaves 76, and the stack arrives in slot 0 carrying the spice tag.
        String out = s.run("Paul click 4"); assertEquals(1, count(out, "Bought 16 spice for 324 Solaris.")); assertTrue(out.contains("4: Buy 16 spice"), "the offer stays in the menu"); assertEquals(76, balance("Paul"));
        ItemStack bought = s.player("Paul").getInventory().getItem(0); assertEquals(16, bought.getAmount()); assertEquals("spice", bought.getItemMeta().getPersistentDataContainer().get(new NamespacedKey("dunerealms", "item"), PersistentDataType.STRING));
        // 76 is below the 324 price, so the second click charges nothing.
        assertTrue(s.run("Paul click 4").contains("Not enough Solaris, or economy unavailable.")); assertEquals(76, balance("Paul"));
        // 2240 stone is 35 stacks of 64, which with the spice in slot 0 fills all 36 storage
        // slots; the refusal leaves 1076, that is 76 plus 1000, and the spice stack unchanged.
        s.run("give Paul STONE 2240", "console /duneess admin solari Paul 1000"); assertTrue(s.run("Paul click 4").contains("Make an empty inventory slot first.")); assertEquals(1076, balance("Paul")); assertEquals(16, bought.getAmount());
    }
    @Test void factionArrivalTravelsWithNoFare() {
        start(); s.run("Paul /duneess balance"); ((DuneEss) Bukkit.getPluginManager().getPlugin("DuneEss")).factionArrival(s.player("Paul"), "Caladan");
        // The faction arrival moves Paul to caladan while the balance stays at 0.
        assertEquals("caladan", s.player("Paul").getWorld().getName()); assertEquals(0, balance("Paul"));
    }
}
