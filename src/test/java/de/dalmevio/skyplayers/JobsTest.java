/*
 * Runs every job of the plugin end to end. Each test starts a fresh server folder and an empty
 * playerdata table through TestServer, joins players, advances ticks and dispatches commands, then
 * checks what players see in the sidebar, the tab list and chat, along with the database rows and
 * the static API maps. The static helpers read the sidebar and the last message of a player, and
 * stop() shuts down whatever server the test left running. Tick counts matter: the sidebar is not
 * there after 59 ticks but is there after 80, so most tests tick 80 before reading it.
 */
package de.dalmevio.skyplayers;

import static de.dalmevio.skyplayers.TestServer.query;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.dalmevio.skyplayers.api.PlayerObjectAPI;
import de.dalmevio.skyplayers.api.ScoreboardAPI;
import de.dalmevio.skyplayers.api.TabListAPI;
import de.dalmevio.skyplayers.events.PlayerDataUpdateEvent;
import de.dalmevio.skyplayers.manager.PlayerManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Server;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import standin.Console;

/**
 * Each job of the plugin, through the stand-in server as it loads the plugin
 */
class JobsTest {

    /**
     * Counts the open database connections of user 'dev', the user TestServer connects as. query()
     * holds its own connection while counting, so it adds one to both readings, and the two
     * readings match only if every other connection opened in between was closed.
     */
    static final String CONNECTIONS = "SELECT COUNT(*) FROM information_schema.PROCESSLIST WHERE USER = 'dev'";

    /**
     * Set by each test, so that stop() can reach the server the test used last.
     */
    Server server;

    @AfterEach
    void stop() {
        // Some tests stop the server themselves: gprestart ends it, and
        // offlineModeAndOnlyTabNeedNoDatabase shuts its first server down before starting another.
        if (server != null && server.isRunning()) {
            server.shutdown();
        }
    }

    /** The sidebar the player sees, without colours: the title, then the rows */
    static List<String> rows(Player player) {
        // Console.sidebar gives the title first and then the rows. Stripping also removes the hex
        // code that build() appends to keep equal rows apart: row 2 is stored as "Kills: 0§2",
        // which strips to "Kills: 0". An empty "%n" row strips to "".
        List<String> rows = new ArrayList<>();
        for (String row : Console.sidebar(player)) {
            rows.add(ChatColor.stripColor(row));
        }
        return rows;
    }

    /**
     * Needs at least one message, or get(-1) throws.
     */
    static String last(Player player) {
        return player.getMessages().get(player.getMessages().size() - 1);
    }

    /**
     * Dispatched as the player, so that player's permissions and the per-player cooldown apply.
     */
    void run(Player player, String command) {
        server.dispatchCommand(player, command);
    }

    @Test
    void enableWritesTheConfigsAndTheTableAndKeepsEditedValues() throws Exception {
        // The config holds only mysql.host, so every other default has to come from the plugin
        // itself.
        server = TestServer.start("", true);
        assertTrue(TestServer.read("config.yml").startsWith("# SkyPlayers\n# Developed and written by\n"));
        assertTrue(TestServer.read("config.yml").contains("mysql:\n  # MySQL settings\n  host: 127.0.0.1\n  port: 3306\n  database: dev\n"));
        assertTrue(TestServer.read("scoreboard.yml").contains("\nrefresh: 30\n"));
        assertTrue(TestServer.read("lang.yml").contains("lang:\n  restart-message-header: '%50n&4&lSERER RESTART'\n"));
        // The plugin creates the table, because start() dropped it.
        assertEquals("playerdata", query("SHOW TABLES LIKE 'playerdata'"));

        // The edit is made while the server is stopped, and the restart keeps the same folder.
        // This shows that the plugin reads the edited file and keeps the edited value rather than
        // writing the default back.
        server.shutdown();
        TestServer.edit("scoreboard.yml", "&9&lExampleNetwork", "&2Edited");
        server = TestServer.restart(true);
        assertTrue(TestServer.read("scoreboard.yml").contains("title: '&2Edited'\n"));
        Player alice = server.join("Alice", null);
        server.tick(80);
        // The unstripped title: "&2Edited" translated to "§2Edited".
        assertEquals("§2Edited", Console.sidebar(alice).get(0));
    }

    @Test
    void joinShowsSidebarAndTabListAndQuitForgetsThePlayer() throws Exception {
        // The owner group carries "@1", which update() pads to the team name "00001Bob". A name
        // that starts with digits sorts before "Alice", and the expected tab list puts Bob first.
        server = TestServer.start("tablist:\n  group-colors:\n  - owner:&4:@1\n  - admin:&c\n", true);
        Player alice = server.join("Alice", "admin");
        Player bob = server.join("Bob", "owner");
        // The uuid column holds the UUID without dashes, and a join sets last_played.
        assertEquals("Alice", query("SELECT playername FROM playerdata WHERE last_played > 0 AND uuid = '"
                + alice.getUniqueId().toString().replace("-", "") + "'"));
        server.tick(59);
        assertTrue(Console.sidebar(alice).isEmpty());
        server.tick(21);
        // "%customvar1" and "%prestige" stay as literal text because nothing has set them yet.
        // Each "" is a "%n" row.
        assertEquals(Arrays.asList("ExampleNetwork", "", "Kills: 0", "Deaths: 0", "KDR: 0.0", "", "Money: 0.00$", "", "Chunk: %customvar1", "", "Prestige: %prestige"), rows(alice));
        assertEquals(Arrays.asList("§4Bob%uservar_pvpmode", "§cAlice%uservar_pvpmode"), Console.tabList(alice));
        // Every board builds its teams from the shared TabListAPI.tablistTeam, so both players see
        // the same list.
        assertEquals(Console.tabList(alice), Console.tabList(bob));

        // Bobby joins before Bob quits. This checks that quitting removes only Bob's exact keys
        // and not the keys that merely start with "Bob".
        server.join("Bobby", null);
        server.quit(bob);
        assertFalse(TabListAPI.tablistTeam.containsKey("Bob"));
        assertFalse(TabListAPI.tablistGlobalVars.containsKey("%uservar_groupcolor_Bob"));
        assertTrue(TabListAPI.tablistGlobalVars.containsKey("%uservar_groupcolor_Bobby"));
        assertNull(PlayerObjectAPI.getPlayer("Bob"));
    }

    /**
     * Cancels every PlayerDataUpdateEvent. It is registered only after the first deaths, so those
     * deaths still count.
     */
    public static class CancelUpdates implements Listener {
        @EventHandler
        public void onUpdate(PlayerDataUpdateEvent e) {
            e.setCancelled(true);
        }
    }

    @Test
    void deathCountsForVictimAndKillerUnlessTheUpdateIsCancelled() throws Exception {
        server = TestServer.start("", true);
        Player alice = server.join("Alice", null);
        Player bob = server.join("Bob", null);
        server.tick(80);
        // die(victim, killer): Alice kills Bob, then Alice dies with no killer. That gives Alice 1
        // kill and 1 death (KDR 1/1 = 1.0), and Bob 0 kills and 1 death.
        server.die(bob, alice);
        server.die(alice, null);
        assertEquals("1", query("SELECT kills FROM playerdata WHERE playername = 'Alice'"));
        assertEquals("1", query("SELECT deaths FROM playerdata WHERE playername = 'Alice'"));
        assertEquals("1", query("SELECT deaths FROM playerdata WHERE playername = 'Bob'"));
        assertEquals("0", query("SELECT kills FROM playerdata WHERE playername = 'Bob'"));
        // No ticks pass after the deaths, so the sidebar must be updated by the death itself.
        assertTrue(rows(alice).containsAll(Arrays.asList("Kills: 1", "Deaths: 1", "KDR: 1.0")));
        assertTrue(rows(bob).contains("Deaths: 1"));

        server.getPluginManager().registerEvents(new CancelUpdates(), SkyPlayers.PLUGIN);
        server.die(bob, alice);
        assertEquals("1", query("SELECT kills FROM playerdata WHERE playername = 'Alice'"));
        assertEquals("1", query("SELECT deaths FROM playerdata WHERE playername = 'Bob'"));
        assertTrue(rows(alice).contains("Kills: 1"));
    }

    @Test
    void statsShowsOwnOtherAndTopTenWithACooldown() throws Exception {
        server = TestServer.start("", true);
        String connections = query(CONNECTIONS);
        Player alice = server.join("Alice", null);
        Player bob = server.join("Bob", null);
        Player carol = server.join("Carol", null);
        Player dave = server.join("Dave", null);
        // Alice ends with 2 kills and 1 death (KDR 2.0). Bob ends with 1 kill and 2 deaths (KDR
        // 0.5).
        server.die(bob, alice);
        server.die(bob, alice);
        server.die(alice, bob);

        run(alice, "stats");
        assertEquals("§f|=== §6§lSky Statistik §f===| \n \n§fDeine Kills: §a2\n§fDeine Deaths: §c1\n§fDeine KDR: §e2.0", last(alice));
        // The lowercase "alice" still finds Alice, and the header shows the stored spelling.
        run(bob, "stats alice");
        assertEquals("§f|=== §6§lSky Statistik für Alice §f===| \n \n§fAlice's Kills: §a2\n§fAlice's Deaths: §c1\n§fAlice's KDR: §e2.0", last(bob));
        run(carol, "stats top");
        // One header plus the four players. Alice (2.0) ranks above Bob (0.5). Carol and Dave,
        // with no kills and no deaths, show a KDR of "0" rather than "0.0".
        assertEquals(5, carol.getMessages().size());
        assertTrue(carol.getMessages().get(1).startsWith("§fAlice\n├§aKills: §f2\n├§cDeaths: §f1\n└§eKDR: §f2.0"));
        assertTrue(carol.getMessages().get(2).startsWith("§fBob\n├§aKills: §f1\n├§cDeaths: §f2\n└§eKDR: §f0.5"));
        assertTrue(carol.getMessages().get(3).contains("└§eKDR: §f0 "));
        // No player named Nobody has joined, so the command answers with the error.
        run(dave, "stats Nobody");
        assertEquals("§cFehler! Dieser Spieler ist nicht auf dem Server!", last(dave));
        // Alice's second /stats comes right after her first, so the cooldown refuses it. Each of
        // the other players ran the command only once.
        run(alice, "stats");
        assertEquals("§cDu darfst diesen Befehl nicht so schnell hintereinander ausführen!", last(alice));

        // from the console; a player with kills and no deaths ranks by the kills
        server.die(carol, dave);
        List<String> console = new ArrayList<>();
        // The console sender has no messages list, so sendMessage is overridden to collect what it
        // is sent.
        server.dispatchCommand(new ConsoleCommandSender() {
            @Override
            public void sendMessage(String message) {
                console.add(message);
            }
        }, "stats top");
        assertTrue(console.get(2).startsWith("§fDave\n├§aKills: §f1\n├§cDeaths: §f0\n└§eKDR: §f1.0"));
        // An equal count means the stats commands closed every connection they opened.
        assertEquals(connections, query(CONNECTIONS));
    }

    @Test
    void scoreboardSwitchesTheSidebarAndRemembersTheChoice() throws Exception {
        server = TestServer.start("", true);
        Player alice = server.join("Alice", null);
        Player bob = server.join("Bob", null);
        Player carol = server.join("Carol", null);
        Player dave = server.join("Dave", null);
        Player erin = server.join("Erin", null);
        // Dave's and Erin's flags are set in the table after they joined. Their sidebars stay
        // hidden at tick 80 and Erin's "off" reports the flag as already off, so the plugin goes
        // by the stored flag.
        TestServer.sql("UPDATE playerdata SET scoreboard = 0 WHERE playername IN ('Dave', 'Erin')");
        server.tick(80);

        run(alice, "scoreboard off");
        assertEquals("§aDu hast dein Scoreboard ausgeschalten!", last(alice));
        // A death rebuilds the sidebar, and the rebuild must not bring back a sidebar the player
        // switched off.
        server.die(alice, null);
        assertTrue(Console.sidebar(alice).isEmpty());
        run(bob, "scoreboard on");
        assertEquals("§cDein Scoreboard ist schon angeschalten!", last(bob));
        // With no argument the command toggles, here from on to off.
        run(carol, "scoreboard");
        assertEquals("§aDu hast dein Scoreboard ausgeschalten!", last(carol));
        assertTrue(Console.sidebar(carol).isEmpty());
        assertTrue(Console.sidebar(dave).isEmpty());
        run(dave, "scoreboard on");
        assertEquals("§aDu hast dein Scoreboard angeschalten!", last(dave));
        // Switching on shows the sidebar at once, without waiting for ticks.
        assertTrue(rows(dave).contains("Kills: 0"));
        run(erin, "scoreboard off");
        assertEquals("§cDein Scoreboard ist schon ausgeschalten!", last(erin));

        // Carol rejoins, and her stored choice of 0 still hides her sidebar.
        server.quit(carol);
        carol = server.join("Carol", null);
        server.tick(80);
        assertTrue(Console.sidebar(carol).isEmpty());
        assertEquals("0", query("SELECT scoreboard FROM playerdata WHERE playername = 'Carol'"));
    }

    @Test
    void skyplayersReloadsAndShowsTheTabListOnlyWithPermission() throws Exception {
        server = TestServer.start("", true);
        Player gina = server.join("Gina", "admin");
        Player hank = server.join("Hank", null);
        server.tick(80);
        // Every subcommand is refused without a permission.
        for (String command : Arrays.asList("reload", "showteams", "showvars", "reloadtab")) {
            run(hank, "skyplayers " + command);
            assertEquals("§cError! You dont have permissions to use this command.", last(hank));
        }

        gina.addPermission("skyplayers.reload");
        gina.addPermission("skyplayers.debug");
        run(gina, "skyplayers showteams");
        // The team's prefix keeps the raw "@10" marker; only PlayerBoard.update() strips it into
        // the team name.
        assertTrue(gina.getMessages().contains("Gina - Prefix: @10&c - Suffix:%uservar_pvpmode"));
        run(gina, "skyplayers showvars");
        assertTrue(gina.getMessages().contains("%uservar_groupcolor_Gina: @10&c"));

        // Files edited on disk take effect only through "skyplayers reload".
        TestServer.edit("config.yml", "admin:&c", "admin:&e");
        TestServer.edit("lang.yml", "Deine Kills", "Your kills");
        run(gina, "skyplayers reload");
        assertEquals("§aYou have sucessfully reloaded the config.", last(gina));
        run(gina, "skyplayers reloadtab");
        // Hank was the last player re-added.
        assertEquals("§aAdded Hank", last(gina));
        // The tab list needs ticks before it shows the reloaded colour "&e".
        server.tick(30);
        assertEquals("§eGina%uservar_pvpmode", Console.tabList(hank).get(0));
        run(gina, "stats");
        assertTrue(last(gina).contains("§fYour kills: §a0"));
        // the messages live in the Language enum for the whole JVM: back to the default for the other tests
        TestServer.edit("lang.yml", "Your kills", "Deine Kills");
        run(gina, "skyplayers reload");
    }

    @Test
    void gprestartCountsDownAndStopsTheServer() throws Exception {
        server = TestServer.start("", true);
        Player alice = server.join("Alice", null);
        // Without skyplayers.restart the command does nothing at all. There is no message and no
        // shutdown even after 100 ticks.
        run(alice, "gprestart 3");
        server.tick(100);
        assertTrue(server.isRunning());
        assertTrue(alice.getMessages().isEmpty());

        alice.addPermission("skyplayers.restart");
        // A countdown of 3 seconds fits in 100 ticks. The broadcast ends with the final message,
        // and 1 takes the singular "Sekunde".
        run(alice, "gprestart 3");
        server.tick(100);
        assertFalse(server.isRunning());
        String broadcast = String.join("\n", alice.getMessages());
        assertTrue(broadcast.contains("§4§lSERER RESTART"));
        assertTrue(broadcast.contains("§cDer Server startet in 3 Sekunden neu!"));
        assertTrue(broadcast.contains("§cDer Server startet in 1 Sekunde neu!"));
        assertTrue(broadcast.endsWith("§c§lDer Server startet nun neu!"));
    }

    @Test
    void moneyReachesTheSidebarAfterRefreshMoney() throws Exception {
        server = TestServer.start("", true);
        Player alice = server.join("Alice", null);
        server.tick(80);
        // The balance is changed after the first display. The sidebar still shows the old value
        // 900 ticks later and the new one within 100 ticks after that, so money is refreshed on a
        // slower cycle than the other rows. Economy.format renders 12.5 as "12.50$".
        server.getEconomy().setBalance("Alice", 12.5);
        server.tick(900);
        assertTrue(rows(alice).contains("Money: 0.00$"));
        server.tick(100);
        assertTrue(rows(alice).contains("Money: 12.50$"));
    }

    @Test
    void sidebarRefreshesAndTabListTakesGlobalAndPlayerVars() throws Exception {
        server = TestServer.start("", true);
        // The edits go through the console reload before anyone joins, so the first boards already
        // use "%online", "%rank" and " %pvp".
        TestServer.edit("scoreboard.yml", "&4&lPrestige: &f%prestige", "Online: %online");
        TestServer.edit("scoreboard.yml", "tablist-prefix: '%uservar_groupcolor'", "tablist-prefix: '%rank'");
        TestServer.edit("scoreboard.yml", "tablist-suffix: '%uservar_pvpmode'", "tablist-suffix: ' %pvp'");
        server.dispatchCommand(server.getConsoleSender(), "skyplayers reload");
        Player alice = server.join("Alice", null);
        Player bob = server.join("Bob", null);
        server.tick(80);
        assertTrue(rows(alice).contains("Online: 2"));

        // Bob quits and "customvar1" is set, yet the rows keep their old values 500 ticks later
        // and change only by 600 ticks.
        server.quit(bob);
        ScoreboardAPI.addGlobalVar("customvar1", "Spawn");
        server.tick(500);
        assertTrue(rows(alice).contains("Online: 2"));
        server.tick(100);
        assertTrue(rows(alice).containsAll(Arrays.asList("Chunk: Spawn", "Online: 1")));

        TabListAPI.addGlobalVar("%rank", "&6VIP");
        // The player var "pvp" fills the suffix " %pvp" for Alice alone. addPlayerToTablist is
        // called so that her entry picks up the new vars.
        TabListAPI.addPlayerVar(alice, "pvp", "&cPvP");
        TabListAPI.addPlayerToTablist(alice);
        server.tick(30);
        assertEquals(Arrays.asList("§6VIPAlice §cPvP"), Console.tabList(alice));
    }

    @Test
    void offlineModeAndOnlyTabNeedNoDatabase() throws Exception {
        // The lines are appended under "mysql:", so the port becomes 1, where no database answers.
        // Offline mode then creates no table and leaves "%kills" unresolved.
        server = TestServer.start("  port: 1\noffline-mode: true\n", true);
        assertNull(query("SHOW TABLES LIKE 'playerdata'"));
        Player alice = server.join("Alice", null);
        server.tick(80);
        assertTrue(rows(alice).contains("Kills: %kills"));
        // Alice joined with no group and still gets the colour "&a".
        assertEquals(Arrays.asList("§aAlice%uservar_pvpmode"), Console.tabList(alice));
        // Stopped by hand because the field is about to be reassigned and stop() only sees the
        // last server.
        server.quit(alice);
        server.shutdown();

        server = TestServer.start("  port: 1\nonly-tab: true\n", true);
        Player bob = server.join("Bob", null);
        server.tick(80);
        // With only-tab, send() returns before it registers the sidebar, but the tab list still
        // works.
        assertTrue(Console.sidebar(bob).isEmpty());
        assertEquals(Arrays.asList("§aBob%uservar_pvpmode"), Console.tabList(bob));
    }

    @Test
    void apiFindsPlayersAndStoresTheirFlags() throws Exception {
        server = TestServer.start("", true);
        Player alice = server.join("Alice", null);
        PlayerManager pM = PlayerObjectAPI.getPlayer(alice.getUniqueId());
        // Lookup by UUID and lookup by name return the same object.
        assertSame(pM, PlayerObjectAPI.getPlayer("Alice"));
        pM.setPVPStatus(false);
        pM.setPVPTimer(true);
        pM.setCombatlogged(true);
        pM.setScoreboard(false);

        // A new PlayerManager loads from the table, which shows that each setter above wrote
        // through to the database.
        PlayerManager stored = new PlayerManager(alice.getUniqueId());
        assertEquals("Alice", stored.getName());
        assertFalse(stored.getPVPStatus());
        assertTrue(stored.hasPVPTimer());
        assertTrue(stored.getCombatlogged());
        assertFalse(stored.hasScoreboard());
        assertNotNull(stored.getFirstPlayed());
        assertNotNull(stored.getLastPlayed());
    }
}
