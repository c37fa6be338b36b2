/*
 * Stores CHOAM listings in PostgreSQL and carries out browsing, listing, buying and cancelling
 * against them. Every method opens its own connection through the Connector. buy and cancel turn
 * auto-commit off, lock the listing through find with FOR UPDATE, and roll back on any SQL or
 * runtime failure before rethrowing. Rule breaks such as a missing listing or too few Solaris
 * surface as IllegalArgumentException with a message, so they trigger the rollback too.
 */
package com.example.duneess;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * CHOAM listings in the shared PostgreSQL database. Purchases move Solaris in the balances table
 * that DuneEconomy keeps in shared mode, in the same transaction as the listing change.
 */
final class ExchangeStore {
    /**
     * The order here must match the indexes that listing reads, 1 for id through 9 for payload.
     */
    private static final String COLUMNS = "id, seller, seller_name, origin, material, display_name, quantity, price, payload";
    /**
     * A listing; price is for ONE item and payload is one serialized item, Base64-encoded.
     */
    record Listing(long id, UUID seller, String sellerName, String origin, String material, String displayName, int quantity, BigDecimal price, String payload) {}
    @FunctionalInterface interface Connector { Connection connect() throws SQLException; }

    private final Connector connector;

    ExchangeStore(Connector connector) { this.connector = connector; }

    /**
     * Rows that the website writes carry demo = true and cannot be bought.
     */
    void initialize() throws SQLException { try (Connection c = connector.connect(); var s = c.createStatement()) { s.execute("CREATE TABLE IF NOT EXISTS choam_listings (id BIGSERIAL PRIMARY KEY, seller UUID NOT NULL, seller_name TEXT NOT NULL, origin TEXT NOT NULL, category TEXT NOT NULL, material TEXT NOT NULL, display_name TEXT, quantity INT NOT NULL CHECK (quantity >= 0), price NUMERIC NOT NULL CHECK (price > 0), payload TEXT, demo BOOLEAN NOT NULL DEFAULT FALSE, created_at TIMESTAMPTZ NOT NULL DEFAULT now())"); } }
    /**
     * Amount 0 fails, and so does a price of 0.00, whose signum is 0; a null price throws
     * NullPointerException.
     */
    static void validate(int amount, BigDecimal price) {
        if (amount < 1) throw new IllegalArgumentException("Enter an amount of at least 1.");
        if (price.signum() <= 0) throw new IllegalArgumentException("Enter a price above 0 Solaris for ONE item.");
    }
    /**
     * Oldest first, 28 a page plus one more row when a further page exists. "all" matches every
     * category or planet, and a null seller every seller.
     */
    List<Listing> browse(String category, String planet, UUID seller, int page) throws SQLException {
        // Each filter value is bound twice so that the all sentinel can switch its clause off.
        // Page 0 reads from offset 0 and page 2 from offset 56; rows with quantity 0 never appear.
        try (Connection c = connector.connect(); PreparedStatement s = c.prepareStatement("SELECT " + COLUMNS + " FROM choam_listings WHERE quantity > 0 AND (? = 'all' OR category = ?) AND (? = 'all' OR origin = ?)" + (seller == null ? "" : " AND seller = ?") + " ORDER BY id LIMIT 29 OFFSET ?")) {
            // i counts placeholders, so the optional seller moves the offset from position 5 to 6.
            int i = 1; s.setString(i++, category); s.setString(i++, category); s.setString(i++, planet); s.setString(i++, planet); if (seller != null) s.setObject(i++, seller); s.setInt(i, page * 28);
            List<Listing> rows = new ArrayList<>(); try (ResultSet r = s.executeQuery()) { while (r.next()) rows.add(listing(r)); } return rows;
        }
    }
    /**
     * Reads without a lock on a connection of its own, so the row may change before a later buy or
     * cancel.
     */
    Listing find(long id) throws SQLException { try (Connection c = connector.connect()) { return find(c, id, ""); } }
    void list(UUID seller, String sellerName, String origin, String category, String material, int amount, BigDecimal price, String payload, String displayName) throws SQLException {
        // demo keeps its default false, so listings made here can be bought.
        try (Connection c = connector.connect(); PreparedStatement s = c.prepareStatement("INSERT INTO choam_listings (seller, seller_name, origin, category, material, quantity, price, payload, display_name) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)")) {
            s.setObject(1, seller); s.setString(2, sellerName); s.setString(3, origin); s.setString(4, category); s.setString(5, material); s.setInt(6, amount); s.setBigDecimal(7, price); s.setString(8, payload); s.setString(9, displayName); s.executeUpdate();
        }
    }
    /**
     * Buys ONE item: the price moves from the buyer's balance to the seller's and the quantity
     * drops by one, all or nothing.
     */
    Listing buy(UUID buyer, long id) throws SQLException {
        try (Connection c = connector.connect()) {
            // Auto-commit off makes the lock, charge, payout and quantity change below a single
            // transaction.
            c.setAutoCommit(false);
            try {
                // The lock holds until commit or rollback, so a second buyer of the same listing
                // waits and then reads the lowered quantity; with quantity 1 it gets the sold-out
                // error.
                Listing row = find(c, id, " FOR UPDATE");
                if (row.seller().equals(buyer)) throw new IllegalArgumentException("You cannot buy your own listing.");
                if (row.quantity() < 1) throw new IllegalArgumentException("Listing #" + id + " is sold out.");
                try (PreparedStatement s = c.prepareStatement("SELECT demo FROM choam_listings WHERE id = ?")) { s.setLong(1, id); try (ResultSet r = s.executeQuery()) { if (r.next() && r.getBoolean(1)) throw new IllegalArgumentException("Website demo offers cannot be purchased."); } }
                // Runs on this transaction's connection, so any later failure also undoes the
                // charge.
                if (DuneEconomy.withdraw(c, buyer, row.price()) == null) throw new IllegalArgumentException("You need " + row.price() + " Solaris for this purchase.");
                // Creates the seller's balance row if there is none yet.
                DuneEconomy.deposit(c, row.seller(), row.price());
                try (PreparedStatement s = c.prepareStatement("UPDATE choam_listings SET quantity = quantity - 1 WHERE id = ?")) { s.setLong(1, id); s.executeUpdate(); }
                // The returned quantity is the locked value minus one, matching the row just
                // updated.
                c.commit(); return new Listing(row.id(), row.seller(), row.sellerName(), row.origin(), row.material(), row.displayName(), row.quantity() - 1, row.price(), row.payload());
            } catch (SQLException | RuntimeException ex) { c.rollback(); throw ex; }
        }
    }
    /**
     * Only the seller may cancel; the listing is removed and returned with the quantity left.
     */
    Listing cancel(UUID seller, long id) throws SQLException {
        try (Connection c = connector.connect()) {
            c.setAutoCommit(false);
            try {
                // The lock keeps a concurrent purchase from changing the row between the owner
                // check and the delete.
                Listing row = find(c, id, " FOR UPDATE");
                if (!row.seller().equals(seller)) throw new IllegalArgumentException("You can cancel only your own listings.");
                try (PreparedStatement s = c.prepareStatement("DELETE FROM choam_listings WHERE id = ?")) { s.setLong(1, id); s.executeUpdate(); }
                // The row returned was read before the delete, so its quantity is what was still
                // unsold.
                c.commit(); return row;
            } catch (SQLException | RuntimeException ex) { c.rollback(); throw ex; }
        }
    }
    private static Listing find(Connection c, long id, String lock) throws SQLException {
        // lock is either empty or FOR UPDATE; a missing id throws IllegalArgumentException, which
        // the callers' catch still rolls back.
        try (PreparedStatement s = c.prepareStatement("SELECT " + COLUMNS + " FROM choam_listings WHERE id = ?" + lock)) { s.setLong(1, id); try (ResultSet r = s.executeQuery()) { if (!r.next()) throw new IllegalArgumentException("Listing #" + id + " does not exist."); return listing(r); } }
    }
    /**
     * Reads by position in COLUMNS order, fetching the seller column directly as a UUID.
     */
    private static Listing listing(ResultSet r) throws SQLException { return new Listing(r.getLong(1), r.getObject(2, UUID.class), r.getString(3), r.getString(4), r.getString(5), r.getString(6), r.getInt(7), r.getBigDecimal(8), r.getString(9)); }
}
