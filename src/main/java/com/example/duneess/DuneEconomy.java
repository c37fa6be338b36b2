/*
 * Keeps Solaris balances behind the Vault Economy interface, choosing storage once on first use: a
 * PostgreSQL table when the driver loads and the table can be created, otherwise a properties file
 * in the plug-in folder. Every read goes through balance and every write through change, and both
 * branch on sharedDatabaseReady each time. Local mode rewrites the whole file after each change,
 * while shared mode opens a fresh connection per call. The static withdraw and deposit take a
 * caller's connection, so ExchangeStore can run them inside its own transaction.
 */
package com.example.duneess;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;
import java.util.UUID;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;
import net.milkbowl.vault.economy.EconomyResponse.ResponseType;

import org.bukkit.OfflinePlayer;

/**
 * Solaris balances per player UUID. In shared mode they live in the network's PostgreSQL table
 * BALANCES, which the CHOAM exchange also moves Solaris in; otherwise in a file kept by this
 * server alone.
 */
final class DuneEconomy implements Economy {
    /**
     * Package-visible because purchases reach this table through the static withdraw and deposit;
     * the CHECK created below keeps every stored balance at or above zero.
     */
    static final String BALANCES = "dune_solaris_balances";
    /**
     * local maps a UUID string to a plain decimal string such as 30 or 12.5, and is also the lock
     * for every local read and write, so the read-modify-write in change cannot interleave with
     * another.
     */
    private final DuneEss plugin; private final File file; private final Properties local = new Properties();
    /**
     * Null until first use: shared mode is set up once DuneEss holds this economy, because
     * connectEconomyDatabase asks sharedDatabaseReady before it connects.
     */
    private Boolean shared;

    DuneEconomy(DuneEss plugin) {
        this.plugin = plugin; file = new File(plugin.getDataFolder(), "balances.properties");
        // A missing or unreadable file leaves local empty, so every balance reads as 0 until the
        // next save overwrites the file.
        if (file.isFile()) try (var in = new FileReader(file)) { local.load(in); } catch (IOException ex) { plugin.getLogger().warning("Could not read Solaris balances: " + ex.getMessage()); }
    }
    /**
     * Shared mode needs the PostgreSQL driver and a connection that creates the balances table;
     * when either fails the economy stays local for this run.
     */
    synchronized boolean sharedDatabaseReady() {
        if (shared == null) {
            // Set to true before connecting, so that if the connect call asks this method again on
            // the same thread, the reentrant lock lets it through and it answers true instead of
            // repeating setup; only a failure below makes it false, for the rest of the run.
            shared = true;
            try { Class.forName("org.postgresql.Driver"); try (Connection c = plugin.connectEconomyDatabase(); var s = c.createStatement()) { s.execute("CREATE TABLE IF NOT EXISTS " + BALANCES + " (player_uuid UUID PRIMARY KEY, balance NUMERIC NOT NULL DEFAULT 0 CHECK (balance >= 0))"); } plugin.getLogger().info("Solaris balances are kept in the shared database."); }
            catch (ClassNotFoundException | SQLException ex) { shared = false; plugin.getLogger().info("Solaris balances are kept on this server: " + ex.getMessage()); }
        }
        return shared;
    }

    @Override public boolean createPlayerAccount(OfflinePlayer player) {
        // Both modes report a duplicate as false: locally through the key check, and in shared
        // mode because ON CONFLICT DO NOTHING makes executeUpdate return 0.
        if (!sharedDatabaseReady()) { synchronized (local) { if (local.containsKey(player.getUniqueId().toString())) return false; local.setProperty(player.getUniqueId().toString(), "0"); save(); return true; } }
        try (Connection c = plugin.connectEconomyDatabase(); PreparedStatement s = c.prepareStatement("INSERT INTO " + BALANCES + " (player_uuid) VALUES (?) ON CONFLICT DO NOTHING")) { s.setObject(1, player.getUniqueId()); return s.executeUpdate() > 0; }
        catch (SQLException ex) { plugin.getLogger().warning("Could not create a Solaris account: " + ex.getMessage()); return false; }
    }
    @Override public double getBalance(OfflinePlayer player) { return current(player.getUniqueId()); }
    /**
     * A read failure counts as a balance of 0, so has then holds only for amounts of 0 or less.
     */
    @Override public boolean has(OfflinePlayer player, double amount) { return getBalance(player) >= amount; }
    @Override public EconomyResponse withdrawPlayer(OfflinePlayer player, double amount) { return change(player.getUniqueId(), amount, true); }
    @Override public EconomyResponse depositPlayer(OfflinePlayer player, double amount) { return change(player.getUniqueId(), amount, false); }
    /**
     * Rounds to two places, then drops trailing zeros: 12.5 becomes 12.50 and then 12.5, while 100
     * becomes 100.00, then 1E+2, which toPlainString prints as 100.
     */
    @Override public String format(double amount) { return BigDecimal.valueOf(amount).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString() + " Solaris"; }

    private double current(UUID id) { try { return balance(id).doubleValue(); } catch (SQLException ex) { plugin.getLogger().warning("Could not read a Solaris balance: " + ex.getMessage()); return 0; } }
    private BigDecimal balance(UUID id) throws SQLException {
        if (!sharedDatabaseReady()) synchronized (local) { return new BigDecimal(local.getProperty(id.toString(), "0")); }
        // A player with no row reads as zero rather than failing.
        try (Connection c = plugin.connectEconomyDatabase(); PreparedStatement s = c.prepareStatement("SELECT balance FROM " + BALANCES + " WHERE player_uuid = ?")) { s.setObject(1, id); try (ResultSet r = s.executeQuery()) { return r.next() ? r.getBigDecimal(1) : BigDecimal.ZERO; } }
    }
    /**
     * A withdrawal above the balance or a negative amount fails and leaves the balance as it was.
     */
    private EconomyResponse change(UUID id, double amount, boolean withdraw) {
        if (amount < 0) return new EconomyResponse(0, current(id), ResponseType.FAILURE, "Cannot " + (withdraw ? "withdraw" : "deposit") + " negative Solaris.");
        BigDecimal value = BigDecimal.valueOf(amount), now;
        try {
            // The would-be balance is stored only when not negative: 50 minus 80 gives -30,
            // nothing is saved, and the check below reports failure with the unchanged 50.
            if (!sharedDatabaseReady()) synchronized (local) { now = withdraw ? balance(id).subtract(value) : balance(id).add(value); if (now.signum() >= 0) { local.setProperty(id.toString(), now.toPlainString()); save(); } }
            else try (Connection c = plugin.connectEconomyDatabase()) { now = withdraw ? withdraw(c, id, value) : deposit(c, id, value); }
        } catch (SQLException ex) { plugin.getLogger().warning("Solaris transaction failed: " + ex.getMessage()); return new EconomyResponse(0, 0, ResponseType.FAILURE, "The Solaris economy is unavailable."); }
        // now is null only when the shared withdraw updated no row, which covers both a too-small
        // balance and a player with no row at all.
        return now == null || now.signum() < 0 ? new EconomyResponse(0, current(id), ResponseType.FAILURE, "Insufficient Solaris.") : new EconomyResponse(amount, now.doubleValue(), ResponseType.SUCCESS, null);
    }
    /**
     * Takes amount from the shared balance in one statement, so two withdrawals cannot spend the
     * same Solaris. Returns the new balance, or null when the balance is too small.
     */
    static BigDecimal withdraw(Connection c, UUID id, BigDecimal amount) throws SQLException {
        // The amount is bound twice, once to subtract and once for the guard; no matching row
        // means no RETURNING row and so null.
        try (PreparedStatement s = c.prepareStatement("UPDATE " + BALANCES + " SET balance = balance - ? WHERE player_uuid = ? AND balance >= ? RETURNING balance")) { s.setBigDecimal(1, amount); s.setObject(2, id); s.setBigDecimal(3, amount); try (ResultSet r = s.executeQuery()) { return r.next() ? r.getBigDecimal(1) : null; } }
    }
    static BigDecimal deposit(Connection c, UUID id, BigDecimal amount) throws SQLException {
        // An upsert: a new player gets a row holding the amount and an existing one gets it added,
        // e.g. 76 plus 1000 returns 1076; either way one row comes back, so r.next() is not
        // checked.
        try (PreparedStatement s = c.prepareStatement("INSERT INTO " + BALANCES + " (player_uuid, balance) VALUES (?, ?) ON CONFLICT (player_uuid) DO UPDATE SET balance = " + BALANCES + ".balance + EXCLUDED.balance RETURNING balance")) { s.setObject(1, id); s.setBigDecimal(2, amount); try (ResultSet r = s.executeQuery()) { r.next(); return r.getBigDecimal(1); } }
    }
    /**
     * A write failure is only logged, so the in-memory balance keeps the change while the file
     * keeps its old content.
     */
    private void save() { file.getParentFile().mkdirs(); try (var out = new FileWriter(file)) { local.store(out, "Solaris balances by player UUID"); } catch (IOException ex) { plugin.getLogger().warning("Could not save Solaris balances: " + ex.getMessage()); } }
}
