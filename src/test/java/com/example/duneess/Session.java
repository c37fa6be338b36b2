/*
 * Wraps a Start over a folder so tests can type lines and get back only what those lines printed,
 * captured in an in-memory UTF-8 buffer. It also reaches players and the Vault economy through
 * Bukkit. core writes the DuneCore config that points the plugin at the test database, and it must
 * run before the constructor, which enables the plugin.
 */
package com.example.duneess;

import example.Start;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * The start of stubs/, driven by typed lines as a person would, with its printed output kept.
 */
final class Session implements AutoCloseable {
    /**
     * Each setting comes from an environment variable with a local fallback; the same values reach
     * the plugin through database() and the tests' own connections.
     */
    static final String URL = System.getenv().getOrDefault("DUNE_TEST_JDBC_URL", "jdbc:postgresql://localhost:5432/duneess_test");
    static final String USER = System.getenv().getOrDefault("DUNE_TEST_DB_USER", "duneess"), PASSWORD = System.getenv().getOrDefault("DUNE_TEST_DB_PASSWORD", "duneess");
    private final ByteArrayOutputStream out = new ByteArrayOutputStream(); final Start start;

    /**
     * The PrintStream flushes on each println, and run reads its UTF-8 output back from out.
     */
    Session(File folder) { start = new Start(folder, new PrintStream(out, true, StandardCharsets.UTF_8)); }
    /**
     * Runs the lines and returns what they printed.
     */
    String run(String... lines) { out.reset(); for (String line : lines) start.line(line); return out.toString(StandardCharsets.UTF_8); }
    Player player(String name) { return Bukkit.getPlayerExact(name); }
    /**
     * Looks up whichever Economy is registered with the services manager.
     */
    Economy economy() { return Bukkit.getServer().getServicesManager().load(Economy.class); }
    @Override public void close() { start.stop(); }
    /**
     * Creates plugins/DuneCore if it is missing and overwrites config.yml with the given text.
     */
    static void core(File folder, String yaml) throws IOException { File file = new File(folder, "plugins/DuneCore/config.yml"); file.getParentFile().mkdirs(); Files.writeString(file.toPath(), yaml); }
    /**
     * Builds YAML that enables the database and indents the URL, user and password two spaces
     * under database.
     */
    static String database() { return "database:\n  enabled: true\n  jdbc-url: " + URL + "\n  username: " + USER + "\n  password: " + PASSWORD + "\n"; }
}
