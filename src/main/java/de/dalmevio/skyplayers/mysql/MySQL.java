/*
 * Keeps one JDBC connection in static fields. The constructor splits a single string on "@:@" into
 * URL, user and password, open() connects with those values, and getConnection() and close() act
 * on that connection. Because every field is static, each new instance replaces the settings for
 * all callers, and the constructor must run before open().
 */
package de.dalmevio.skyplayers.mysql;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.bukkit.Bukkit;

public class MySQL {

    private static String connectionstring;
    private static String user;
    private static String password;

    private static Connection connection;

    public MySQL(String con) {
        // The string needs at least two "@:@" separators, or index 1 or 2 throws
        // ArrayIndexOutOfBoundsException; for example "a@:@b@:@c" gives URL "a", user "b" and
        // password "c".
        connectionstring = con.split("@:@")[0];
        user = con.split("@:@")[1];
        password = con.split("@:@")[2];

    }

    public static boolean open() {

        try {
            // On failure the previous connection value stays in place and false is returned, so
            // callers must check the result.
            connection = DriverManager.getConnection(connectionstring, user, password);
            return true;
        } catch (SQLException e) {
            Bukkit.getLogger().info("MySQL Connection failed!");
            e.printStackTrace();
            return false;
        }

    }

    public static void close() {

        try {
            connection.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    public static Connection getConnection() {
        return connection;
    }

}
