/*
 * Wraps a PreparedStatement built from a given connection so parameters can be bound through
 * chained setters and then run. The call order is: construct, set parameters by their 1-based
 * index, then call executeQuery or execute. Every method catches SQLException, prints the stack
 * trace and carries on. Failures therefore show only as a null ResultSet or a false result, and a
 * failed prepare leaves statement null for the later calls.
 */
package de.dalmevio.skyplayers.mysql;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.UUID;

public class QueryBuilder {

    PreparedStatement statement;
    String query;
    ArrayList<String> args = new ArrayList<>();

    public QueryBuilder(Connection con, String query) {
        this.query = query;
        try {
            this.statement = con.prepareStatement(query);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when the query fails, so callers must check before reading rows.
     */
    public ResultSet executeQuery() {
        ResultSet rs = null;
        try {
            rs = this.statement.executeQuery();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return rs;
    }

    /**
     * JDBC's execute() returns true only when the first result is a ResultSet, so a successful
     * UPDATE or INSERT also yields false; the value cannot tell success from failure.
     */
    public Boolean execute() {
        Boolean isExecuted = false;
        try {
            isExecuted = this.statement.execute();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return isExecuted;
    }

    /**
     * The Integer arguments are unboxed, so a null value throws NullPointerException, which the
     * SQLException catch does not stop.
     */
    public QueryBuilder setInt(Integer i, Integer integer) {
        try {
            this.statement.setInt(i, integer);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return this;
    }

    public QueryBuilder setFloat(Integer i, Float f) {
        try {
            this.statement.setFloat(i, f);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return this;
    }

    public QueryBuilder setDouble(Integer i, Double d) {
        try {
            this.statement.setDouble(i, d);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return this;
    }

    public QueryBuilder setBoolean(Integer i, Boolean b) {
        try {
            this.statement.setBoolean(i, b);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return this;
    }

    public QueryBuilder setTimestamp(Integer i, Timestamp stamp) {
        try {
            this.statement.setTimestamp(i, stamp);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return this;
    }

    public QueryBuilder setString(Integer i, String string) {
        try {
            this.statement.setString(i, string);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return this;
    }

    /**
     * Parsing through UUID first rejects malformed input, which is caught so nothing is bound, and
     * stores 32 lowercase hex digits without dashes: "123E4567-E89B-12D3-A456-426614174000"
     * becomes "123e4567e89b12d3a456426614174000".
     */
    public QueryBuilder setUUID(Integer i, String uuid) {
        try {
            this.statement.setString(i, UUID.fromString(uuid).toString().replace("-", ""));
        } catch (SQLException | IllegalArgumentException e) {
            e.printStackTrace();
        }
        return this;
    }

    /**
     * Produces the same dashless form as the String overload, so both overloads match the same
     * stored values.
     */
    public QueryBuilder setUUID(Integer i, UUID uuid){
        try{
            this.statement.setString(i, uuid.toString().replace("-", ""));
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return this;
    }

}
