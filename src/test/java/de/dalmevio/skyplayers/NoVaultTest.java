/*
 * Checks that the plugin switches itself off when the server has no Vault services. It captures
 * what the "Minecraft" logger records during enabling, then checks the disabled state, that the
 * plugin's command is unknown to a joining player, and that no player object exists for that
 * player.
 */
package de.dalmevio.skyplayers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.dalmevio.skyplayers.api.PlayerObjectAPI;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

/**
 * Enabling without Vault, in a JVM of its own: SkyPlayers keeps the Vault services it found in static fields
 */
class NoVaultTest {

    @Test
    void withoutVaultThePluginDisablesItself() throws Exception {
        List<String> logged = new ArrayList<>();
        Handler handler = new Handler() {
            public void publish(LogRecord record) {
                logged.add(record.getMessage());
            }

            public void flush() {
            }

            public void close() {
            }
        };
        Logger logger = Logger.getLogger("Minecraft");
        // The handler is attached only for the start, so later log records are not collected.
        logger.addHandler(handler);
        Server server = TestServer.start("", false);
        logger.removeHandler(handler);
        assertTrue(logged.contains("Disabled due to no Vault dependency found!"));
        assertFalse(SkyPlayers.PLUGIN.isEnabled());
        Player alice = server.join("Alice", null);
        server.dispatchCommand(alice, "stats");
        // The only message is the server's unknown-command reply, so none of the plugin's code
        // answered.
        assertEquals(Arrays.asList("Unknown command. Type \"/help\" for help."), alice.getMessages());
        assertNull(PlayerObjectAPI.getPlayer(alice));
    }
}
