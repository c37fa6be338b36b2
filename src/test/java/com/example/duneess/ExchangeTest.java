/*
 * Runs the exchange and the Solaris economy end to end. Each test starts a fresh Session on a
 * temporary folder, types player and console lines into it, and checks two things: the printed
 * chat and menu text, and the rows the plugin leaves in the shared PostgreSQL tables. The static
 * helpers open their own JDBC connection with the URL and credentials the plugin is given, so they
 * read what the plugin committed. The field s is the one live session: start builds it before each
 * test, stop disables the plugin after, and the last test replaces it with a new one.
 */
package com.example.duneess;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The CHOAM exchange and the shared Solaris economy, through the start, over the PostgreSQL that
 * .ci/run starts.
 */
class ExchangeTest {
    /**
     * JUnit gives each test a new empty folder, which becomes the server folder that holds
     * plugins/DuneCore/config.yml.
     */
    @TempDir File dir;
    private Session s;

    /**
     * Every helper call opens a new connection, and try-with-resources closes it.
     */
    private static Connection db() throws SQLException { return DriverManager.getConnection(Session.URL, Session.USER, Session.PASSWORD); }
    private static void sql(String statement) throws SQLException { try (Connection c = db(); var st = c.createStatement()) { st.execute(statement); } }
    /**
     * Returns the first column of the first row as text, or null when the query matches no rows;
     * callers compare it with strings such as "4".
     */
    private static String value(String query) throws SQLException { try (Connection c = db(); var st = c.createStatement(); ResultSet r = st.executeQuery(query)) { return r.next() ? r.getString(1) : null; } }
    /**
     * Looks up the stored balance by the player's UUID and normalises it: a stored 400.00 becomes
     * 4E+2 after stripTrailingZeros and "400" after toPlainString. A player with no row makes
     * value return null, and the BigDecimal constructor then throws, so the player needs an
     * account first.
     */
    private String balance(String name) throws SQLException { return new BigDecimal(value("SELECT balance FROM dune_solaris_balances WHERE player_uuid = '" + s.player(name).getUniqueId() + "'")).stripTrailingZeros().toPlainString(); }
    /**
     * Counts one material across the storage slots, summing stack sizes and skipping empty slots,
     * which come back null; ten diamonds with four listed gives 6.
     */
    private int held(String name, Material material) { int n = 0; for (ItemStack item : s.player(name).getInventory().getStorageContents()) if (item != null && item.getType() == material) n += item.getAmount(); return n; }

    /**
     * Dropping both tables leaves each test with no listings and no balances, and the tests expect
     * listing numbers to start at #1 again. The DuneCore config must be written before new
     * Session, because the Session constructor enables the plugin. The two balance commands make
     * Paul and Jess join, since the start adds a player on first mention, so s.player finds them.
     */
    @BeforeEach void start() throws Exception { sql("DROP TABLE IF EXISTS choam_listings, dune_solaris_balances"); Session.core(dir, Session.database()); s = new Session(dir); s.run("Paul /duneess balance", "Jess /duneess balance"); }
    /**
     * s is still null when start failed before the session was built.
     */
    @AfterEach void stop() { if (s != null) s.close(); }

    @Test void sharedBalancesLiveInTheDatabase() throws Exception {
        // Paul is granted 500 and the trip leaves 400, so the test expects travel to caladan to
        // cost 100; the Vault service reports the same 400 as the database row.
        s.run("console /duneess admin solari Paul 500", "Paul /duneess travel caladan"); assertEquals("400", balance("Paul")); assertEquals(400, s.economy().getBalance(s.player("Paul")));
        // Withdrawing 401 from 400 must fail and leave the row at 400.
        assertFalse(s.economy().withdrawPlayer(s.player("Paul"), 401).transactionSuccess()); assertEquals("400", balance("Paul"));
    }
    @Test void theHomeScreenShowsCategoriesAndButtonsAndTheGuideOnce() {
        // Each string is a slot number and its label as the start prints the open menu, for
        // example "38: Trading Guide".
        String out = s.run("Paul /exchange"); for (String slot : new String[] {"10: ORES", "11: SPICE", "12: BUILDING", "13: EQUIPMENT", "14: FARMING", "15: MISC", "29: Buy / All Items", "31: Sell Held Item", "33: My Listings", "40: Planet: all", "38: Trading Guide", "49: Close"}) assertTrue(out.contains(slot), slot);
        // Splitting with limit -1 keeps trailing empty pieces, so the piece count minus one is the
        // number of times the phrase appears; the guide must show it exactly once. A player who is
        // not an operator sees no administration button.
        assertFalse(out.contains("Exchange Administration")); assertEquals(1, s.run("Paul click 38").split("Website demo offers cannot be purchased", -1).length - 1);
        // Once Paul is an operator, the button appears at slot 42.
        s.run("op Paul"); assertTrue(s.run("Paul /exchange help").contains("42: Exchange Administration"));
        // The console cannot open a menu, so it gets a text hint instead.
        assertTrue(s.run("console /exchange").contains("console: Open the CHOAM exchange in-game with /exchange."));
    }
    @Test void sellingListsTheHeldStackAndRefusesBadInput() throws Exception {
        // Ten diamonds minus the four listed leaves 6 held.
        s.run("give Paul DIAMOND 10"); assertTrue(s.run("Paul /exchange sell 4 25").contains("Listed 4 DIAMOND at 25 Solaris each.")); assertEquals(6, held("Paul", Material.DIAMOND));
        // The listing is filed under ores and under arrakis, where Paul joined.
        assertEquals("4", value("SELECT quantity FROM choam_listings WHERE material = 'DIAMOND' AND category = 'ores' AND origin = 'arrakis'"));
        // Asking to list 7 while holding 6 is refused, and a word in place of the amount fails
        // parsing.
        assertTrue(s.run("Paul /exchange sell 7 25").contains("Hold at least that many items in your main hand.")); assertTrue(s.run("Paul /exchange sell four 25").contains("Enter a valid amount, price and listing ID."));
        assertTrue(s.run("Paul /exchange sell 0 25").contains("at least 1")); assertTrue(s.run("Paul /exchange sell 1 0").contains("above 0"));
        // Tags the stack in Paul's main hand with the dunerealms:admin_tool byte before trying to
        // sell from it.
        ItemStack held = s.player("Paul").getInventory().getItemInMainHand(); var meta = held.getItemMeta(); meta.getPersistentDataContainer().set(new NamespacedKey("dunerealms", "admin_tool"), PersistentDataType.BYTE, (byte) 1); held.setItemMeta(meta);
        // The refusal takes nothing: Paul still holds 6 diamonds and the table keeps only the
        // earlier row.
        assertTrue(s.run("Paul /exchange sell 1 5").contains("Administrative tools cannot be listed.")); assertEquals(6, held("Paul", Material.DIAMOND)); assertEquals("1", value("SELECT count(*) FROM choam_listings"));
    }
    @Test void browsingFiltersByCategoryAndPlanetAndPagesAfter28() {
        // 29 one-item listings, numbered #1 to #29, fill one page of 28 and put one on the next
        // page.
        s.run("give Paul DIAMOND 29"); for (int i = 0; i < 29; i++) s.run("Paul /exchange sell 1 5");
        // Slot 29 on the home screen opens the all-items view. Page 1 starts at slot 10 with #1,
        // has Next at 53, and does not show #29.
        String out = s.run("Jess /exchange", "Jess click 29"); assertTrue(out.contains("Jess menu: CHOAM | all · 1") && out.contains("53: Next") && out.contains("10: #1 DIAMOND") && !out.contains("#29 "));
        // Page 2 holds only #29, offers Previous at 45 and has no Next.
        out = s.run("Jess click 53"); assertTrue(out.contains("CHOAM | all · 2") && out.contains("10: #29 DIAMOND") && out.contains("45: Previous") && !out.contains("53: Next"));
        // An orange dye carrying the dunerealms:item tag set to spice counts as spice here.
        ItemStack spice = new ItemStack(Material.ORANGE_DYE); var meta = spice.getItemMeta(); meta.getPersistentDataContainer().set(new NamespacedKey("dunerealms", "item"), PersistentDataType.STRING, "spice"); spice.setItemMeta(meta);
        // Paul is granted 100 to pay for the trip to caladan. He then lists the sword as #30 and,
        // after the dye replaces slot 0, the spice as #31, so both come from caladan.
        s.run("console /duneess admin solari Paul 100", "Paul /duneess travel caladan", "give Paul DIAMOND_SWORD 1", "Paul /exchange sell 1 90"); s.player("Paul").getInventory().setItem(0, spice); s.run("Paul /exchange sell 1 7");
        // The SPICE category shows #31 first. EQUIPMENT shows nothing because the sword is filed
        // under ores, as the assertion message says.
        assertTrue(s.run("Jess /exchange", "Jess click 11").contains("10: #31 ")); out = s.run("Jess /exchange", "Jess click 13"); assertTrue(out.contains("No matching listings"), "DIAMOND_SWORD files under ores");
        // After slot 40, clicking slot 14 leaves only #30 and #31, the two listed after the trip
        // to caladan, and slot 12 stays empty.
        s.run("Jess /exchange", "Jess click 40"); out = s.run("Jess click 14"); assertTrue(out.contains("10: #30 DIAMOND_SWORD") && out.contains("11: #31 ") && !out.contains("12: "));
    }
    @Test void buyingMovesSolarisAndOneItemAndRefusesWhatItMust() throws Exception {
        // Paul lists 4 diamonds at 25 each, and Jess starts with 30.
        s.run("give Paul DIAMOND 10", "Paul /exchange sell 4 25", "console /duneess admin solari Jess 30");
        // buy only opens a confirmation screen; the purchase happens on the click at slot 30.
        assertTrue(s.run("Jess /exchange buy 1").contains("30: Confirm Purchase")); assertTrue(s.run("Jess click 30").contains("Purchased one item for 25 Solaris."));
        // One item moves: Jess has 30 − 25 = 5, Paul has 0 + 25 = 25, and the listing falls from 4
        // to 3.
        assertEquals(1, held("Jess", Material.DIAMOND)); assertEquals("5", balance("Jess")); assertEquals("25", balance("Paul")); assertEquals("3", value("SELECT quantity FROM choam_listings"));
        // With 5 left, Jess cannot pay 25.
        assertTrue(s.run("Jess /exchange buy 1", "Jess click 30").contains("You need 25 Solaris for this purchase.")); s.run("console /duneess admin solari Paul 100");
        assertTrue(s.run("Paul /exchange buy 1", "Paul click 30").contains("You cannot buy your own listing.")); assertTrue(s.run("Jess /exchange buy 9").contains("Listing #9 does not exist."));
        // 2304 stone is 36 full stacks of 64, which fills every storage slot, so Leto has no room
        // for the diamond.
        s.run("give Leto STONE 2304", "console /duneess admin solari Leto 100"); assertTrue(s.run("Leto /exchange buy 1", "Leto click 30").contains("Make room in your inventory first."));
        // Flagging every listing as a demo makes it impossible to buy; Irulan runs the balance
        // command first, as Paul and Jess do in start.
        sql("UPDATE choam_listings SET demo = TRUE"); s.run("Irulan /duneess balance", "console /duneess admin solari Irulan 100"); assertTrue(s.run("Irulan /exchange buy 1", "Irulan click 30").contains("Website demo offers cannot be purchased."));
        // None of the refused purchases moved Solaris or items: every balance and the quantity of
        // 3 stay as they were after the first purchase.
        assertEquals("5", balance("Jess")); assertEquals("125", balance("Paul")); assertEquals("100", balance("Leto")); assertEquals("100", balance("Irulan")); assertEquals("3", value("SELECT quantity FROM choam_listings"));
    }
    @Test void onlyTheSellerCancelsAndGetsTheUnsoldItemsBackAndMineAndAdminListThem() {
        // mine lists only the caller's listings: Paul sees #1 and Jess sees none.
        s.run("give Paul DIAMOND 10", "Paul /exchange sell 4 25"); assertTrue(s.run("Paul /exchange mine").contains("My Listings · 1") && s.run("Paul /exchange mine").contains("#1 DIAMOND")); assertTrue(s.run("Jess /exchange mine").contains("No matching listings"));
        assertTrue(s.run("Jess /exchange cancel 1").contains("You can reclaim only your own listings.")); assertTrue(s.run("Jess /exchange admin").contains("Operators only."));
        // As an operator, Jess gets the database status from slot 24 of the admin screen and every
        // listing from slot 20.
        s.run("op Jess"); assertTrue(s.run("Jess /exchange admin", "Jess click 24").contains("Shared CHOAM database connected.")); assertTrue(s.run("Jess /exchange admin", "Jess click 20").contains("10: #1 DIAMOND"));
        // Cancelling needs the confirm click at 30 and returns all 4 unsold diamonds, bringing
        // Paul back to 10.
        assertTrue(s.run("Paul /exchange cancel 1", "Paul click 30").contains("Listing cancelled. Unsold items returned.")); assertEquals(10, held("Paul", Material.DIAMOND)); assertTrue(s.run("Paul /exchange mine").contains("No matching listings"));
    }
    @Test void withNoSharedDatabaseNothingIsTakenAndAFailedOperationReconnects() throws Exception {
        // With its table dropped, the first call reports the database unavailable; the second must
        // work again, which shows the plugin recovers after the failed operation.
        sql("DROP TABLE choam_listings"); assertTrue(s.run("Paul /exchange mine").contains("The market database is unavailable.")); assertTrue(s.run("Paul /exchange mine").contains("No matching listings"));
        // Deleting the DuneCore config and starting a new session in the same folder leaves the
        // plugin with no database settings.
        s.close(); new File(dir, "plugins/DuneCore/config.yml").delete(); s = new Session(dir);
        // Selling is refused and nothing is taken: all 10 diamonds stay held.
        s.run("give Paul DIAMOND 10"); assertTrue(s.run("Paul /exchange sell 4 25").contains("CHOAM is not connected.")); assertEquals(10, held("Paul", Material.DIAMOND));
    }
}
