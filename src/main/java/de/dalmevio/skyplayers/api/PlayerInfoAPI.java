/*
 * Reads a ranked list from the playerdata table. It builds a SELECT of playername plus the
 * requested columns, sorted descending by one column and capped by a limit, then copies the result
 * into a string matrix. Each call opens its own connection and closes it afterwards.
 */
package de.dalmevio.skyplayers.api;

import de.dalmevio.skyplayers.mysql.MySQL;
import de.dalmevio.skyplayers.mysql.QueryBuilder;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

public class PlayerInfoAPI {

    /**
     * Result is rows by columns, with column 0 the player name and the rest following the order of
     * fields; empty field names are skipped. Returns null on SQLException. Both order and fields
     * are placed into the SQL text exactly as given.
     */
    public static String[][] getTopPlayers(Integer limit, String order, String... fields) {
        MySQL.open();
        StringBuilder sqlfields = new StringBuilder();
        sqlfields.append("playername");
        for(String s : fields) {
            if(!s.equals("")) {
                sqlfields.append(", " + s);
            }
        }

        ResultSet rs = new QueryBuilder(MySQL.getConnection(), "SELECT " + sqlfields.toString() + " FROM `playerdata` ORDER BY " + order + " DESC LIMIT " + Integer.toString(limit) + ";").executeQuery();
        try {
            int rowSize = 0;
            try{
                // Row count comes from jumping to the last row. If the cursor cannot scroll, the
                // exception is swallowed, rowSize stays 0 and the method returns an empty array.
                rs.last();
                rowSize = rs.getRow();
                rs.beforeFirst();
            } catch(Exception e) { }
            ResultSetMetaData rsmd = rs.getMetaData();
            int columnSize = rsmd.getColumnCount();

            String[][] arr = new String[rowSize][columnSize];
            int i = 0;
            while(rs.next()) {
                if (i >= rowSize) { break; }
                for(int j=0; j < columnSize; j++) {
                    arr[i][j] =  rs.getString(j + 1);
                }
                i++;
            }
            rs.close();
            MySQL.close();
            return arr;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        MySQL.close();
        return null;
    }
}
