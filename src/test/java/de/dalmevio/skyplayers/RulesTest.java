/*
 * Enables the plugin once for the whole class in offline mode, which needs no playerdata table. It
 * then checks Language output and QueryBuilder.setUUID directly, without players or ticks.
 */
package de.dalmevio.skyplayers;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.dalmevio.skyplayers.mysql.QueryBuilder;
import de.dalmevio.skyplayers.utils.Language;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.UUID;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The rules that the jobs rest on: the language messages and the UUIDs stored without dashes
 */
class RulesTest {

    @BeforeAll
    static void enable() throws Exception {
        // The returned server is not kept, and only the loaded Language entries and the database
        // are used.
        TestServer.start("offline-mode: true\n", true);
    }

    @Test
    void languageParsesNewLinesColoursAndPlurals() {
        assertEquals("§f|=== §6§lTop 10 Statistik §f===| \n \n", Language.COMMAND_STATS_TOP_TEN_HEADER.toString());
        // "<Sekunde:Sekunden>" picks the first form for 1 and also for 0, and the second form for
        // 2. If the value is not a number, the raw choice text stays, as with "bald".
        assertEquals("\n§cDer Server startet in 1 Sekunde neu!", Language.RESTART_MESSAGE_COUNTDOWN.replaceVar("%t", "1").toString());
        assertEquals("\n§cDer Server startet in 0 Sekunde neu!", Language.RESTART_MESSAGE_COUNTDOWN.replaceVar("%t", "0").toString());
        assertEquals("\n§cDer Server startet in 2 Sekunden neu!", Language.RESTART_MESSAGE_COUNTDOWN.replaceVar("%t", "2").toString());
        assertEquals("\n§cDer Server startet in bald <Sekunde:Sekunden> neu!", Language.RESTART_MESSAGE_COUNTDOWN.replaceVar("%t", "bald").toString());
        // replaceVarAll replaces every "%p", while the other variables stay as literal text.
        assertEquals("§f|=== §6§lSky Statistik für Bob §f===| \n \n§fBob's Kills: §a%kills\n§fBob's Deaths: §c%deaths\n§fBob's KDR: §e%kdr",
                Language.COMMAND_STATS_OTHER.replaceVarAll("%p", "Bob").toString());
    }

    @Test
    void setUUIDStoresTheUUIDWithoutDashes() throws Exception {
        UUID uuid = UUID.randomUUID();
        try (Connection connection = TestServer.connect()) {
            // setUUID takes either a UUID or its string form. The query echoes both parameters, so
            // each must come back without dashes.
            ResultSet rs = new QueryBuilder(connection, "SELECT ?, ?;").setUUID(1, uuid).setUUID(2, uuid.toString()).executeQuery();
            rs.next();
            assertEquals(uuid.toString().replace("-", ""), rs.getString(1));
            assertEquals(uuid.toString().replace("-", ""), rs.getString(2));
        }
    }
}
