package de.dalmevio.skyplayers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Comparator;

import org.bukkit.Server;

/**
 * Starts the stand-in server of stubs/ with SkyPlayers loaded from its plugin.yml, against the MariaDB on 127.0.0.1
 */
class TestServer {

    static final File FOLDER = new File("target/test-server");

    /** A new server folder whose config.yml points mysql.host at 127.0.0.1, an empty database, and the plugin enabled */
    static Server start(String config, boolean vault) throws Exception {
        if (FOLDER.exists()) {
            // Sorted in reverse so each file is deleted before its folder. File.delete cannot
            // remove a folder that is not empty; it only returns false.
            Files.walk(FOLDER.toPath()).sorted(Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(File::delete);
        }
        new File(FOLDER, "plugins/SkyPlayers").mkdirs();
        // The test's config is appended after the host line, so an indented line such as "  port:
        // 1" lands in the mysql section.
        Files.write(file("config.yml").toPath(), ("mysql:\n  host: 127.0.0.1\n" + config).getBytes(StandardCharsets.UTF_8));
        // Each start begins without the table, and enabling the plugin creates it again.
        sql("DROP TABLE IF EXISTS `playerdata`");
        return restart(vault);
    }

    /** A server on the same folder, as after a restart; without vault, no Vault services */
    static Server restart(boolean vault) throws Exception {
        // Neither the folder nor the database is touched here, so files and rows from before carry
        // over.
        Server server = new Server(FOLDER, vault);
        server.load(TestServer.class.getClassLoader());
        return server;
    }

    static void edit(String name, String from, String to) throws Exception {
        // Replaces every occurrence. When nothing matches, the file is written back unchanged and
        // no error is raised.
        Files.write(file(name).toPath(), read(name).replace(from, to).getBytes(StandardCharsets.UTF_8));
    }

    static File file(String name) {
        return new File(FOLDER, "plugins/SkyPlayers/" + name);
    }

    static String read(String name) throws Exception {
        return new String(Files.readAllBytes(file(name).toPath()), StandardCharsets.UTF_8);
    }

    static Connection connect() throws SQLException {
        return DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/dev", "dev", "changeme");
    }

    static void sql(String update) throws SQLException {
        try (Connection connection = connect()) {
            connection.createStatement().execute(update);
        }
    }

    /** The first column of the first row, or null */
    static String query(String select) throws SQLException {
        try (Connection connection = connect()) {
            ResultSet rs = connection.createStatement().executeQuery(select);
            // Null when there is no row, as for a table that does not exist.
            return rs.next() ? rs.getString(1) : null;
        }
    }
}
